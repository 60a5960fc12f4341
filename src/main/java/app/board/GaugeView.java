package app.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

/**
 * The gauge starts full, with value at 100.
 */
public class GaugeView extends Group {
    private SpriteImage fillImage;
    private float value = 100.0F;

    public GaugeView(TextureRegion region) {
        fillImage = new SpriteImage(new TextureRegion(region));
        addActor(fillImage);
        setSize(region.getRegionWidth(), region.getRegionHeight());
        setOrigin(Align.center);
    }

    public void resetValue(float fraction) {
        clearActions();
        setValue(fraction);
    }

    // Takes a percentage, clamped to 0..100, and crops the fill image to that share of the width.
    public void setValue(float fraction) {
        // Out-of-range input is clamped: -5 gives an empty fill and 150 a full one. NaN fails both
        // comparisons and is stored as it is.
        if (fraction > 100.0F) {
            fraction = 100.0F;
        } else if (fraction < 0.0F) {
            fraction = 0.0F;
        }

        value = fraction;
        // For example, 40 with getWidth() at 200 gives a width of 80.
        float width = (value / 100.0F) * getWidth();
        fillImage.getSprite().setRegionWidth(MathUtils.round(width));
        fillImage.setWidth(width);
    }
}
