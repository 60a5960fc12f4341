/*
 * A Label tinted white, whose font FontManager supplies from a region key together with the
 * starting text. The origin is centred so that scaling grows from the middle, and the region key
 * is stored in a field.
 */
package app.board;

import app.ui.FontManager;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;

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
        setOrigin(Align.center);
        this.regionName = region;
    }
}
