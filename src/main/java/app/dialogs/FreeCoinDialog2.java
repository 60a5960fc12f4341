/*
 * Shows a small popup at a caller-given position with a background image, a character sprite and a
 * wrapped, centred message. It ignores touches. showIn fades the container in and activates the
 * dialog when the fade ends. hideWithTransition fades the container out. startAutoClose asks for a
 * nested dismiss after three seconds, and onNestedDismiss then runs the callback given to
 * setCallback.
 */
package app.dialogs;

import app.board.CountLabel;
import app.board.SpriteImage;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents.BoardCallback;
import app.ui.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class FreeCoinDialog2 extends BaseDialog {
    private BoardCallback callback;
    String message;
    float posX,posY;
    public FreeCoinDialog2(String message, float posX,float posY) {
        this.message = message;
        this.posX = posX;
        this.posY = posY;
        // Touchable.disabled keeps this actor and its children out of hit detection, so taps reach
        // whatever lies beneath the popup.
        setTouchable(Touchable.disabled);
    }
    @Override
    protected void showIn() {
        UiFactory.fadeInAndShow(this.container, Actions.run(new Runnable() {
            @Override
            public void run() {
                FreeCoinDialog2.this.activate();
            }
        }));
    }

    @Override
    protected void hideWithTransition(RunnableAction cb) {
        // With no container there is nothing to fade, so the dialog is removed at once and cb is
        // not run on this path.
        if (this.container != null) {
            UiFactory.fadeOut(this.container, cb);
        } else {
            this.remove();
        }
    }
    @Override
    protected void buildLayout() {
        disableBlur();
        super.buildLayout();
        container.setPosition(posX, posY);
        Actor bg = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("free_coin_bg"));
        // Positions are in container space; the 50-unit shift leaves room on the left for the
        // sprite at x -12 to overlap the background's edge.
        bg.setPosition(50, 0);
        container.addActor(bg);

        Actor baby = UiFactory.createSpriteNodeFromPak("baby2",  "baby2");
        baby.setPosition(-12, -5);
        baby.setZIndex(12);
        container.addActor(baby);

        CountLabel txt = new CountLabel(message, "dialog_text");
        // The text box is inset 15 on each side and 10 vertically; a 300-wide background gives a
        // 270-wide label starting at x 65.
        txt.setWidth(bg.getWidth() - 30);
        txt.setHeight(bg.getHeight() - 20);
        txt.setPosition(bg.getX() + 15, 10);
        txt.setAlignment(Align.center);
        txt.setFontScale(LanguageManager.getInstance().getScale("tooltip"));
        txt.setWrap(true);
        container.addActor(txt);
    }
    @Override
    protected void onNestedDismiss() {
        // Runs the callback once; clearing it stops a later nested dismiss from firing it again.
        if (this.callback != null) {
            this.callback.onComplete();
            this.callback = null;
        }
    }

    public void startAutoClose() {
        // The dismiss request fires 3 seconds after this call; calling this method more than once
        // queues more than one request.
        addAction(sequence(Actions.delay(3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                dismissNested();

            }
        })));
    }

    public void setCallback(BoardCallback callback) {
        this.callback = callback;
    }
}
