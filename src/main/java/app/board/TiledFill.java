/*
 * Covers a target area with copies of one region laid in a grid from the lower-left corner, then
 * limits drawing to that area.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Generic tiled background renderer.
 */
public class TiledFill extends Group {
    public TiledFill(TextureRegion tile, float targetWidth, float targetHeight) {
        float w = tile.getRegionWidth();
        float h = tile.getRegionHeight();
        // Rounds the count up so the grid reaches the edge; e.g. width 100 with 30-wide tiles
        // gives 3, then 4 because 90 < 100.
        int cols = (int) (targetWidth / w);
        if (cols * w < targetWidth) cols++;
        int rows = (int) (targetHeight / h);
        if (rows * h < targetHeight) rows++;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Actor t = new TextureImage(tile);
                t.setPosition(c * w, r * h);
                addActor(t);
            }
        }
        setSize(targetWidth, targetHeight);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flushing before the clip keeps already batched sprites from being clipped; flushing
        // after pushes the tiles out before the clip ends.
        batch.flush();
        // Tiles overhanging the target size are clipped away.
        if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
            super.draw(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }
}
