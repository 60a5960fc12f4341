/*
 * Shows a row of tiles that slides left without end inside a clipped area, above a background
 * strip. One more tile is built than there are columns, and the strip is sized to columnCount *
 * 70. The extra tile fills the right end while the row moves one 70-unit step over moveDistance
 * seconds; after each step, moveTo snaps the row back to x 0.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ScrollingTileStrip extends ClippedGroup {

    // === Constructor ===
    public ScrollingTileStrip(TextureRegion tileRegion,
                              TextureRegion backgroundRegion,
                              float moveDistance,
                              int columnCount,
                              float freeSpace) {
        build(tileRegion, backgroundRegion, moveDistance, columnCount, freeSpace);
    }

    // === Build Scrolling Strip ===
    private void build(TextureRegion tileRegion,
                       TextureRegion backgroundRegion,
                       float moveDistance,
                       int columnCount,
                       float freeSpace) {

        // --- Scale ---
        float scale = 0.7777778f;
        // At 7/9 scale, a 90-pixel tile becomes 70 wide, the same as the step size.
        float tileWidth = tileRegion.getRegionWidth() * scale;
        float tileHeight = tileRegion.getRegionHeight() * scale;

        // --- Background Image ---
        addActor(new TextureImage(backgroundRegion, (columnCount + 1) * 70, freeSpace - tileHeight));

        // --- Tile Group ---
        Group tileGroup = new Group();
        addActor(tileGroup);

        // The loop runs columnCount + 1 times, placing tiles edge to edge at i * tileWidth.
        for (int i = 0; i <= columnCount; i++) {
            SpriteImage sprite = new SpriteImage(tileRegion, tileWidth, tileHeight);
            sprite.setPosition(i * tileWidth, 0);
            tileGroup.addActor(sprite);
        }

        float totalWidth = tileWidth * (columnCount + 1);
        tileGroup.setSize(totalWidth, tileHeight);
        // The row sits on top of the background, which fills the freeSpace - tileHeight below it;
        // moveTo reads the y set here only once, when the action is built.
        tileGroup.setPosition(0, freeSpace - tileHeight);

        // --- Self Size ---
        setSize(columnCount * 70, freeSpace);

        // --- Scroll Action ---
        tileGroup.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.moveBy(-70, 0, moveDistance),
                                Actions.moveTo(0, tileGroup.getY())
                        )
                )
        );
    }
}
