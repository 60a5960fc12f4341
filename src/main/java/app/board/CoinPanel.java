/*
 * Builds a coin badge from a background, a scaled coin icon, a count label and a plus image. Every
 * child has touch disabled, so hits land on the group itself. The starting count is read from the
 * application's Clock when the panel is built, and setCoinCount replaces the text later. A touch
 * opens a PurchaseCoinDialog on the panel's stage, and when the dialog reports completion the
 * Clock's coins are read back into the label. disablePlus turns off touch for the whole panel and
 * hides the plus image.
 */
package app.board;

import app.dialogs.PurchaseCoinDialog;
import app.game.level.BoardEvents;
import app.game.level.Clock;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;
import app.game.assets.Assets;

public class CoinPanel extends Group {
    private SpriteImage plusButton;
    private CountLabel counterLabel;
    /**
     * Written only by buildPanel and setCoinCount; the purchase callback changes the label text
     * but not this field.
     */
    private int coinCount = 0;

    public CoinPanel() {
        buildPanel();
    }

    /**
     * Called by the constructor; each further call adds another full set of children and another
     * touch listener.
     */
    public void buildPanel() {
        Actor bg = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin_bg2"));
        bg.setOrigin(Align.center);
        bg.setPosition(3.0F, 1.0F);
        Touchable s = Touchable.disabled;
        bg.setTouchable(s);
        addActor(bg);
        // The panel takes the background's size, and the plus image's x below is measured from
        // this width, so this has to come first.
        setSize(bg.getWidth(), bg.getHeight());

        Actor coinIcon = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"));
        coinIcon.setOrigin(Align.center);
        coinIcon.setScale(0.6F);
        coinIcon.setTouchable(s);
        coinIcon.setPosition(40.0F, 1.0F);
        addActor(coinIcon);

        // The cast requires the running ApplicationListener to be a GameApp; the Clock is held in
        // a final local so the purchase callback can read it later.
        final Clock clock = ((GameApp) Gdx.app.getApplicationListener()).getClock();
        coinCount = clock.getCoins();

        counterLabel = new CountLabel(coinCount + "", "dialog_text");
        counterLabel.setFontScale(0.7F);
        counterLabel.setTouchable(s);
        // Uses the icon's unscaled width, since setScale leaves getWidth unchanged: with a width
        // of 50 the label's x is 40 + 50 - 7 = 83.
        counterLabel.setPosition(
                coinIcon.getX() + coinIcon.getWidth() - 7.0F,
                8.0F
        );
        addActor(counterLabel);

        plusButton = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin_plus"));
        plusButton.setOrigin(Align.center);
        plusButton.setTouchable(s);
        plusButton.setScale(1.1F);
        // With a panel width of 200 and a plus width of 40, x is 200 - 40 - 20 = 140.
        plusButton.setPosition(getWidth() - plusButton.getWidth() - 20.0F, 13.0F);
        addActor(plusButton);

        // A touch opens the coin shop; the count is refreshed when it reports back.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A new dialog, with its own callback, is created on every touch-down.
                PurchaseCoinDialog dialog = new PurchaseCoinDialog();
                CoinPanel.this.getStage().addActor(dialog);
                dialog.setPurchaseListener(new BoardEvents.BoardCallback() {
                    @Override
                    public void onComplete() {
                        CoinPanel.this.counterLabel.setText(clock.getCoins());
                    }
                });
                // Returning true claims the touch for this listener.
                return true;
            }
        });
    }

    public void setCoinCount(int val) {
        coinCount = val;
        counterLabel.setText(coinCount + "");
    }

    public void disablePlus() {
        // This disables the panel's own listener as well; the plus image is hidden only if
        // buildPanel has already set it.
        setTouchable(Touchable.disabled);
        Actor button = plusButton;
        if (button != null) {
            button.setVisible(false);
        }
    }
}
