package app.dialogs;

import app.board.CountLabel;
import app.board.SpriteImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.ui.LanguageManager;
import b4.Actor;
import b4.Group;
import b4.Touchable;
import c4.Actions;
import i3.TextureRegion;

/**
 * Banner offering 100 free coins. Tapping the embedded reward button
 * notifies the close listener.
 */
public class FreeCoinDialog extends Group {

    private BoardEvents.BoardCallback closeListener;
    BaseDialog.DialogState phase = BaseDialog.DialogState.None;

    public FreeCoinDialog() {
        buildLayout();
    }

    private void buildLayout() {
        TextureRegion bgRegion = Assets.getDialogScreenAtlas().l("free_coin_bg");
        Actor background = new SpriteImage(bgRegion);
        background.s0(0.0F, 0.0F);
        // Background should not consume touch events itself.
        background.z0(Touchable.disabled);
        M0(background);
        x0(bgRegion.c(), bgRegion.b());

        // Coin icon and 100 caption.
        Actor coinIcon = new SpriteImage(Assets.getDialogScreenAtlas().l("coin"), 60.0F, 60.0F);
        coinIcon.s0(25.0F, (background.A() - coinIcon.A()) / 2.0F);
        M0(coinIcon);

        CountLabel coinCount = new CountLabel("100", "dialog_text");
        coinCount.S0(0.8F);
        coinCount.Q0(8);
        // The "100" caption sits 58 right of the icon and the free label 10 right of it, so the
        // two do not overlap.
        coinCount.s0(coinIcon.M() + coinIcon.L() + 58.0F, coinIcon.O() + 24.0F);
        M0(coinCount);

        CountLabel freeLabel = new CountLabel(LanguageManager.getInstance().getString("free_coins"), "dialog_text");
        freeLabel.S0(LanguageManager.getInstance().getScale("free_coins"));
        freeLabel.Q0(8);
        freeLabel.s0(coinIcon.M() + coinIcon.L() + 10.0F, coinIcon.O() - 10.0F);
        M0(freeLabel);

        // Reward button on the right side of the banner.
        TouchCell rewardButton = UiFactory.createFreeButton();
        rewardButton.s0(307.0F, 25.0F);
        rewardButton.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the tap does nothing. The banner never hides or removes
                // itself.
                if (FreeCoinDialog.this.closeListener != null) {
                    FreeCoinDialog.this.closeListener.a();
                }
            }
        }));
        M0(rewardButton);

        // Animated icon layered over the reward button.
        Actor giftIcon = new SpriteImage(Assets.getMainIconEffectAtlas().l("win_item2"));
        giftIcon.q0(1);
        giftIcon.l(Actions.i(Actions.t(10.0F, 0.15F)));
        giftIcon.s0(rewardButton.M() + (rewardButton.L() - giftIcon.L()) / 2.0F,
                rewardButton.O() + (rewardButton.A() - giftIcon.A()) / 2.0F + 9.0F);
        giftIcon.v0(0.8F);
        P0(rewardButton, giftIcon);
    }

    @Override
    public void k(float delta) {
        super.k(delta);
        // The phase moves from None to Init once, on the first update where R() returns true.
        // Unlike FreeMoveDialog, nothing else starts here.
        if (this.phase == BaseDialog.DialogState.None && R()) {
            this.phase = BaseDialog.DialogState.Init;
        }
    }

    /**
     * The completion runnable is empty, so nothing follows the slide. Unlike FreeMoveDialog.show,
     * there is no null check on I().
     */
    public void show() {
        UiFactory.slideOutRight(this, Actions.x(new Runnable() {
            @Override
            public void run() {
            }
        }));
    }

    public void setCloseListener(BoardEvents.BoardCallback listener) {
        this.closeListener = listener;
    }
}
