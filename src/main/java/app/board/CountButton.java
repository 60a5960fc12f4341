package app.board;

import app.game.assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Booster button with a count badge. A zero count or the hidden state swaps in the "_dis" textures
 * for iconName.
 */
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
        coinBackground = new SpriteImage(Assets.getDialogScreenAtlas().l("bg_number_coin"));
        coinBackground.z0(Touchable.disabled);
        // The badge starts 5 pixels inside the right edge, so the width is widened below to
        // include it.
        coinBackground.s0(L() - 5, 0);
        M0(coinBackground);

        // === Count Label ===
        countLabel = new CountLabel(count + "", "booster");
        countLabel.S0(0.55f);
        countLabel.x0(coinBackground.L(), coinBackground.A());
        countLabel.s0(coinBackground.M(), coinBackground.O() + 2);
        countLabel.Q0(1);
        M0(countLabel);

        // === Layout Adjust ===
        if (coinBackground.M() + coinBackground.L() > image.L()) {
            C0(coinBackground.M() + coinBackground.L());
            image.D0((L() - image.L()) / 2f);
        } else {
            C0(image.L());
        }

        o0(image.A());
        q0(1);
    }

    // === Pulse Animation ===
    public void pulse2() {
        image.l(
                Actions.i(
                        Actions.G(
                                Actions.C(1.3f, 1, 0.8f, Interpolation.x),
                                Actions.e(0.05f),
                                Actions.C(1, 1.3f, 0.8f, Interpolation.x)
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
        image.p();
        image.l(Actions.B(1, 1, 0.2f));
    }

    // === Set Hidden / Visible State ===
    public void setHidden(boolean hidden) {
        this.hidden = hidden;

        // setCount runs first to refresh textures; the visibility lines after it then win, so a
        // hidden button never shows its label.
        setCount(count);

        if (this.hidden) {
            coinBackground.B0(false);
            countLabel.B0(false);
        } else {
            coinBackground.B0(true);
            countLabel.B0(count > 0);
        }
    }

    // === Set Count and Update Visuals ===
    public void setCount(int count) {
        this.count = count;
        countLabel.V0(this.count + "");

        // Without an icon name only the label text changes, and textures are left as they are.
        if (iconName.equals("")) return;

        // --- Handle Zero Count State ---
        if (this.count == 0) {
            countLabel.B0(false);
            image.R0(Assets.getDialogScreenAtlas().l(iconName + "_dis"));
            coinBackground.R0(Assets.getDialogScreenAtlas().l("bg_number_coin_dis"));
            image.D0((L() - image.L()) / 2f);
            return;
        }

        // --- Handle Normal State ---
        countLabel.B0(true);

        // Hidden with a positive count keeps the normal badge but uses a disabled icon.
        if (hidden) {
            image.R0(Assets.getDialogScreenAtlas().l(iconName + "_dis"));
        } else {
            image.R0(Assets.getDialogScreenAtlas().l(iconName));
        }

        coinBackground.R0(Assets.getDialogScreenAtlas().l("bg_number_coin"));
    }

    // === Configuration ===
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
