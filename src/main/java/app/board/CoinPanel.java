package app.board;

import app.dialogs.PurchaseCoinDialog;
import app.game.level.BoardEvents;
import app.game.level.Clock;
import b4.Group;
import b4.InputEvent;
import b4.InputListener;
import b4.Touchable;
import com.cyrira.fruitwonderland.GameApp;
import app.game.assets.Assets;

public class CoinPanel extends Group {
    private SpriteImage plusButton;
    private CountLabel counterLabel;
    private int coinCount = 0;

    public CoinPanel() {
        buildPanel();
    }

    public void buildPanel() {
        b4.Actor bg = new SpriteImage(Assets.getUiAtlas().l("coin_bg2"));
        bg.q0(1);
        bg.s0(3.0F, 1.0F);
        Touchable s = Touchable.disabled;
        bg.z0(s);
        M0(bg);
        x0(bg.L(), bg.A());

        b4.Actor coinIcon = new SpriteImage(Assets.getUiAtlas().l("coin"));
        coinIcon.q0(1);
        coinIcon.v0(0.6F);
        coinIcon.z0(s);
        coinIcon.s0(40.0F, 1.0F);
        M0(coinIcon);

        // Coins are read once here. Later values arrive through setCoinCount or the shop callback
        // below.
        final Clock clock = ((GameApp) y2.i_2.a.p()).getClock();
        coinCount = clock.getCoins();

        counterLabel = new CountLabel(coinCount + "", "dialog_text");
        counterLabel.S0(0.7F);
        counterLabel.z0(s);
        counterLabel.s0(
                coinIcon.M() + coinIcon.L() - 7.0F,
                8.0F
        );
        M0(counterLabel);

        plusButton = new SpriteImage(Assets.getUiAtlas().l("coin_plus"));
        plusButton.q0(1);
        plusButton.z0(s);
        plusButton.v0(1.1F);
        plusButton.s0(L() - plusButton.L() - 20.0F, 13.0F);
        M0(plusButton);

        // A touch opens the coin shop; the count is refreshed when it reports back.
        m(new InputListener() {
            // Every touch that reaches this listener opens a fresh PurchaseCoinDialog, and the
            // method returns true each time.
            @Override
            public boolean i(InputEvent event, float x, float y, int pointer, int button) {
                PurchaseCoinDialog dialog = new PurchaseCoinDialog();
                CoinPanel.this.I().U(dialog);
                dialog.setCallback(new BoardEvents.BoardCallback() {
                    @Override
                    public void onComplete() {
                        // This reads the clock directly, so coinCount keeps its old value on this
                        // path until setCoinCount is called.
                        CoinPanel.this.counterLabel.W0(clock.getCoins());
                    }
                });
                return true;
            }
        });
    }

    public void setCoinCount(int val) {
        coinCount = val;
        counterLabel.V0(coinCount + "");
    }

    public void disablePlus() {
        z0(Touchable.disabled);
        b4.Actor button = plusButton;
        if (button != null) {
            button.B0(false);
        }
    }
}
