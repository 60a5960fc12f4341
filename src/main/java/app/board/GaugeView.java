package app.board;

import i3.TextureRegion;

/**
 * The gauge starts full, with value at 100.
 */
public class GaugeView extends b4.Group {
    private SpriteImage fillImage;
    private float value = 100.0F;

    public GaugeView(TextureRegion region) {
        fillImage = new SpriteImage(new TextureRegion(region));
        M0(fillImage);
        x0(region.c(), region.b());
        q0(1);
    }

    public void resetValue(float fraction) {
        p();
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
        // For example, 40 with L() at 200 gives a width of 80.
        float width = (value / 100.0F) * L();
        fillImage.getSprite().q(w3.g_2.p(width));
        fillImage.C0(width);
    }
}
