/*
 * Lays out a banner whose middle is tiled with repeated copies of a region between fixed left and
 * right end pieces.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Renders a banner repeating the center tile horizontally.
 */
public class RepeatBanner extends Group {
    public RepeatBanner(TextureRegion left, TextureRegion middle, TextureRegion right, float targetWidth, float height) {
        layout(left, middle, right, targetWidth, height, 2);
    }

    private void layout(TextureRegion left, TextureRegion middle, TextureRegion right, float targetWidth, float height, int overlap) {
        // An overlap of 2 widens the fill by 2 and starts it 1 unit early, tucking it under both
        // end pieces, which draw on top; e.g. 300 wide with 40-pixel ends gives a fill 222 wide at
        // x 39.
        Actor fill = new TiledFill(middle, targetWidth - left.getRegionWidth() - right.getRegionWidth() + overlap, height);
        fill.setPosition(left.getRegionWidth() - overlap / 2, 0.0f);
        addActor(fill);

        Actor leftImage = new TextureImage(left);
        addActor(leftImage);

        Actor rightImage = new TextureImage(right);
        rightImage.setPosition(targetWidth - right.getRegionWidth(), 0.0f);
        addActor(rightImage);

        setSize(targetWidth, height);
    }
}
