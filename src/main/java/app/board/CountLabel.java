package app.board;

import app.ui.FontManager;
import d4.Label;
import h3.Color;

/**
 * The font comes from FontManager for the given region name and text, and the colour is opaque
 * white.
 */
public class CountLabel extends Label {
    private String regionName = "";
    private boolean flag = false;

    public CountLabel(String text, String region) {
        super(
                text,
                new Label.LabelStyle(
                        FontManager.getInstance().getFont(region, text),
                        new Color(1f, 1f, 1f, 1f)
                )
        );
        q0(1);
        this.regionName = region;
    }
}
