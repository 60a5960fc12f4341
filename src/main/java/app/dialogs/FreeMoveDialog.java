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
import i3.TextureAtlas;

/**
 * Panel inviting the player to watch a rewarded video for 5 free moves.
 * Tapping the embedded free button notifies the close listener.
 */
public class FreeMoveDialog extends Group {

    private BoardEvents.BoardCallback closeListener;
    BaseDialog.DialogState phase = BaseDialog.DialogState.None;

    public FreeMoveDialog() {
        buildLayout();
    }

    private void buildLayout() {
        TextureAtlas.AtlasRegion bgRegion = Assets.getDialogScreenAtlas().l("free_coin_bg");
        Actor background = new SpriteImage(bgRegion);
        background.s0(0.0F, 0.0F);
        background.x0(496.0F, 180.0F);
        // Background is purely decorative; disable touch events so taps reach
        // the buttons.
        background.z0(Touchable.disabled);
        M0(background);
        x0(background.L(), background.A());

        // Instruction text and "5" move icon.
        CountLabel text = new CountLabel(LanguageManager.getInstance().getString("get_free_move_watch_reward"),
                "dialog_text");
        text.C0(background.L() - 20.0F);
        text.X0(true);
        text.S0(LanguageManager.getInstance().getScale("free_5_move_mission_dlg"));
        text.Q0(1);
        text.s0(10.0F, 103.0F);
        M0(text);

        Actor move5 = new SpriteImage(Assets.getDialogScreenAtlas().l("text_5_move"));
        move5.s0(40.0F, 34.0F);
        M0(move5);

        // Free button with an animated icon; notifies the close listener when tapped.
        TouchCell freeBtn = UiFactory.createFreeButton();
        freeBtn.s0(300.0F, 25.0F);
        M0(freeBtn);
        freeBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the tap does nothing. The panel never hides itself.
                if (FreeMoveDialog.this.closeListener != null) {
                    FreeMoveDialog.this.closeListener.a();
                }
            }
        }));

        Actor giftIcon = new SpriteImage(Assets.getMainIconEffectAtlas().l("win_item2"));
        giftIcon.q0(1);
        giftIcon.l(Actions.i(Actions.t(10.0F, 0.15F)));
        giftIcon.s0(freeBtn.M() + (freeBtn.L() - giftIcon.L()) / 2.0F, freeBtn
                .O() + (freeBtn.A() - giftIcon.A()) / 2.0F + 9.0F);
        giftIcon.v0(0.8F);
        // The icon is placed relative to the text, not the button it is centred on.
        P0(text, giftIcon);
    }

    @Override
    public void k(float delta) {
        super.k(delta);
        // Start the entrance animation only once.
        if (this.phase == BaseDialog.DialogState.None && R()) {
            this.phase = BaseDialog.DialogState.Init;
            // The phase changes before the fly starts, so later updates never start it again.
            flyRewardIcon();
        }
    }

    /** Animates the entire panel horizontally to the center of the screen. */
    protected void flyRewardIcon() {
        // Does nothing while I() is null. The target x is (I().m0() - L()) / 2 with y unchanged;
        // 640 and 496 give 72.
        if (I() != null) {
            l(Actions.E(
                    Actions.m((I().m0() - L()) / 2.0F, O(), 0.4F)));
        }
    }

    public void show() {
        // Does nothing while I() is null, so show must follow attaching the panel.
        if (I() != null) {
            UiFactory.slideOutRight(this, Actions.x(new Runnable() {
                @Override
                public void run() {
                }
            }));
        }
    }

    public void setCloseListener(BoardEvents.BoardCallback listener) {
        this.closeListener = listener;
    }
}
