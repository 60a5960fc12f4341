/*
 * Builds a booster button whose icon carries a small count badge at its lower right, and keeps the
 * icon and badge sprites in step with the count. buildLayout places the badge and its label once.
 * setCount and setHidden then switch between the normal sprites and those with the "_dis" suffix,
 * and show the number only when it is above zero. setIconName has to be called before setCount for
 * any sprite to change, because an empty icon name stops setCount right after the text update.
 */
package app.board;

import app.game.assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class CountButton extends TouchCell {

    // === Fields ===
    private int count = 0;
    private int limit;
    private float baseScale = 1.0f;
    private String iconName = "";
    private boolean hidden = false;
    private CountLabel countLabel;
    float displayScale = 1.0f;
    SpriteImage coinBackground;

    // === Constructor ===
    public CountButton(TextureRegion region) {
        super(region);
        buildLayout(region);
    }

    // === Layout Builder ===
    private void buildLayout(TextureRegion region) {
        // === Coin Background ===
        coinBackground = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("bg_number_coin"));
        coinBackground.setTouchable(Touchable.disabled);
        // The badge starts 5 units inside the right edge of the size set by the superclass, so it
        // can reach past that edge; the check below handles that case.
        coinBackground.setPosition(getWidth() - 5, 0);
        addActor(coinBackground);

        // === Count Label ===
        countLabel = new CountLabel(count + "", "booster");
        countLabel.setFontScale(0.55f);
        countLabel.setSize(coinBackground.getWidth(), coinBackground.getHeight());
        countLabel.setPosition(coinBackground.getX(), coinBackground.getY() + 2);
        // 1 is Align.center.
        countLabel.setAlignment(1);
        addActor(countLabel);

        // === Layout Adjust ===
        if (coinBackground.getX() + coinBackground.getWidth() > image.getWidth()) {
            setWidth(coinBackground.getX() + coinBackground.getWidth());
            image.setX((getWidth() - image.getWidth()) / 2f);
        } else {
            setWidth(image.getWidth());
        }

        setHeight(image.getHeight());
        setOrigin(Align.center);
    }

    // === Pulse Animation ===
    public void pulseImage() {
        // Loops without end: the image stretches to 1.3 across, pauses 0.05 s, then goes to 1.3 in
        // height, each step taking 0.8 s; bounce clears it.
        image.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.3f, 1, 0.8f, Interpolation.sine),
                                Actions.delay(0.05f),
                                Actions.scaleTo(1, 1.3f, 0.8f, Interpolation.sine)
                        )
                )
        );
    }

    // === Count ===
    public int getCount() {
        return count;
    }

    // === Bounce Animation ===
    public void bounce() {
        // Clearing first stops any pulse loop before the image eases back to normal scale over 0.2
        // s.
        image.clearActions();
        image.addAction(Actions.scaleTo(1, 1, 0.2f));
    }

    // === Set Hidden / Visible State ===
    public void setHidden(boolean hidden) {
        this.hidden = hidden;

        // setCount runs first to refresh the sprites for the new hidden flag; the visibility set
        // below then overrides what setCount chose for the badge and label.
        setCount(count);

        if (this.hidden) {
            coinBackground.setVisible(false);
            countLabel.setVisible(false);
        } else {
            coinBackground.setVisible(true);
            countLabel.setVisible(count > 0);
        }
    }

    // === Set Count and Update Visuals ===
    public void setCount(int count) {
        this.count = count;
        countLabel.setText(this.count + "");

        if (iconName.equals("")) return;

        // --- Handle Zero Count State ---
        if (this.count == 0) {
            countLabel.setVisible(false);
            image.setSprite(Assets.getDialogScreenAtlas().findRegion(iconName + "_dis"));
            coinBackground.setSprite(Assets.getDialogScreenAtlas().findRegion("bg_number_coin_dis"));
            image.setX((getWidth() - image.getWidth()) / 2f);
            return;
        }

        // --- Handle Normal State ---
        countLabel.setVisible(true);

        if (hidden) {
            image.setSprite(Assets.getDialogScreenAtlas().findRegion(iconName + "_dis"));
        } else {
            image.setSprite(Assets.getDialogScreenAtlas().findRegion(iconName));
        }

        coinBackground.setSprite(Assets.getDialogScreenAtlas().findRegion("bg_number_coin"));
    }

    // === Configuration ===
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
