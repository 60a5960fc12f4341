package app.dialogs;

import app.board.CountLabel;
import app.board.SpriteImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.ui.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Panel inviting the player to watch a rewarded video for 5 free moves.
 * Tapping the embedded free button notifies the tap listener.
 */
public class FreeMoveDialog extends Group {

    private BoardEvents.BoardCallback tapListener;
    BaseDialog.DialogState phase = BaseDialog.DialogState.None;

    public FreeMoveDialog() {
        buildLayout();
    }

    private void buildLayout() {
        TextureAtlas.AtlasRegion bgRegion = Assets.getDialogScreenAtlas().findRegion("free_coin_bg");
        Actor background = new SpriteImage(bgRegion);
        background.setPosition(0.0F, 0.0F);
        background.setSize(496.0F, 180.0F);
        // Background is purely decorative; disable touch events so taps reach
        // the buttons.
        background.setTouchable(Touchable.disabled);
        addActor(background);
        setSize(background.getWidth(), background.getHeight());

        // Instruction text and "5" move icon.
        CountLabel text = new CountLabel(LanguageManager.getInstance().getString("get_free_move_watch_reward"),
                "dialog_text");
        text.setWidth(background.getWidth() - 20.0F);
        text.setWrap(true);
        text.setFontScale(LanguageManager.getInstance().getScale("free_5_move_mission_dlg"));
        text.setAlignment(Align.center);
        text.setPosition(10.0F, 103.0F);
        addActor(text);

        Actor move5 = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("text_5_move"));
        move5.setPosition(40.0F, 34.0F);
        addActor(move5);

        // Free button with an animated icon; notifies the tap listener when tapped.
        TouchCell freeBtn = UiFactory.createFreeButton();
        freeBtn.setPosition(300.0F, 25.0F);
        addActor(freeBtn);
        freeBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the tap does nothing. The panel never hides itself.
                if (FreeMoveDialog.this.tapListener != null) {
                    FreeMoveDialog.this.tapListener.onComplete();
                }
            }
        }));

        Actor giftIcon = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("win_item2"));
        giftIcon.setOrigin(Align.center);
        giftIcon.addAction(Actions.forever(Actions.rotateBy(10.0F, 0.15F)));
        giftIcon.setPosition(freeBtn.getX() + (freeBtn.getWidth() - giftIcon.getWidth()) / 2.0F, freeBtn
                .getY() + (freeBtn.getHeight() - giftIcon.getHeight()) / 2.0F + 9.0F);
        giftIcon.setScale(0.8F);
        // The icon is placed relative to the text, not the button it is centred on.
        addActorBefore(text, giftIcon);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Start the entrance animation only once.
        if (this.phase == BaseDialog.DialogState.None && hasParent()) {
            this.phase = BaseDialog.DialogState.Init;
            // The phase changes before the slide starts, so later updates never start it again.
            slideIn();
        }
    }

    /** Animates the entire panel horizontally to the center of the screen. */
    protected void slideIn() {
        // Does nothing while getStage() is null. The target x is (getStage().getWidth() - getWidth()) / 2 with y unchanged;
        // 640 and 496 give 72.
        if (getStage() != null) {
            addAction(Actions.sequence(
                    Actions.moveTo((getStage().getWidth() - getWidth()) / 2.0F, getY(), 0.4F)));
        }
    }

    public void show() {
        // Does nothing while getStage() is null, so show must follow attaching the panel.
        if (getStage() != null) {
            UiFactory.slideOutRight(this, Actions.run(new Runnable() {
                @Override
                public void run() {
                }
            }));
        }
    }

    public void setTapListener(BoardEvents.BoardCallback listener) {
        this.tapListener = listener;
    }
}
