/*
 * Lays out a three-part banner. The left and right regions keep their pixel width at each end, and
 * one image stretched to the remaining width fills the middle.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Renders a banner with fixed-width ends left/right and stretched middle area.
 */
public class FixedBanner extends Group {
    public FixedBanner(TextureRegion left, TextureRegion middle, TextureRegion right, float targetWidth, float height) {
        layout(left, middle, right, targetWidth, height, 0);
    }

    private void layout(TextureRegion left, TextureRegion middle, TextureRegion right, float targetWidth, float height, int overlap) {
        // Middle width is targetWidth minus both end widths; e.g. 300 wide with 40-pixel ends
        // gives a 220-wide stretch at x 40, since overlap is 0 here.
        Actor middleImage = new TextureImage(middle, targetWidth - left.getRegionWidth() - right.getRegionWidth() + overlap, height);
        middleImage.setPosition(left.getRegionWidth() - overlap / 2, 0.0f);
        addActor(middleImage);

        Actor leftImage = new TextureImage(left);
        addActor(leftImage);

        Actor rightImage = new TextureImage(right);
        rightImage.setPosition(targetWidth - right.getRegionWidth(), 0.0f);
        addActor(rightImage);

        setSize(targetWidth, height);
    }
}
