/*
 * Counts down before a coin reward video and reports completion through a callback. The panel
 * shows a message, "x100" next to a coin icon, and a Cancel button. It slides in from the top and
 * calls activate() when the animation ends. While Active, act() subtracts each frame's delta from
 * five seconds and shows the floored remainder. At or below zero it fires the callback once,
 * clears it and dismisses without animation. Cancel moves the countdown to 100 before sliding out,
 * so the reward cannot fire during the close.
 */
package app.dialogs;

import app.board.CountLabel;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.ui.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

public class VideoCoinDialog extends BaseDialog {
    /**
     * Seconds still to wait, as a double starting at 5, so small frame deltas are not lost.
     */
    private double secondsLeft = 5;
    private CountLabel countdownLabel;
    /**
     * Nulled right after it runs, so a later frame cannot fire it a second time.
     */
    BoardEvents.BoardCallback onComplete;

    public VideoCoinDialog(BoardEvents.BoardCallback callback){
        this.onComplete = callback;
    }
    @Override
    public void act(float delta){
        super.act(delta);
        // Frames before activation, including the whole slide-in, are skipped, because showIn
        // calls activate() only when that animation ends.
        if(state != DialogState.Active) return;
        secondsLeft -= delta;

        // Once the callback is gone, this branch is a no-op: the label is not updated and nothing
        // dismisses again.
        if (secondsLeft <= 0){
            if(onComplete != null){
                onComplete.onComplete();
                onComplete = null;
                // Closes immediately, without the slide-out that Cancel uses.
                dismiss();
                return;

            }
        }else{
            // The text shows floor(secondsLeft): with 2.9 left it reads "2...", so the last second
            // displays "0...".
            countdownLabel.setText(LanguageManager.getInstance().getString("video_start_in")+(int)Math.floor(secondsLeft) + "...");
        }
    }
    @Override
    protected void showIn() {
        UiFactory.slideInFromTop(container,Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void hideWithTransition(RunnableAction onDismissed) {
        if(container != null){
            UiFactory.slideOutToTop(container,onDismissed);
        }else{
            dismiss();
        }
    }


    @Override
    protected void buildLayout(){
        super.buildLayout();

        final Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
        box.setSize(450,322);
        box.setPosition((640 - box.getWidth()) / 2,262);
        container.addActor(box);


        CountLabel message = new CountLabel(String.format(LanguageManager.getInstance().getString("get_free_coins_watch_reward"),"Fruit Wonderland"),"dialog_text");
        message.setWidth(box.getWidth()-50);
        message.setPosition(box.getX()+25,box.getY()+210);
        message.setAlignment(Align.center);
        message.setWrap(true);
        message.setFontScale(LanguageManager.getInstance().getScale("rate_dialog_content"));
        container.addActor(message);

        // The amount is a fixed text, independent of what the callback actually grants.
        CountLabel amountLabel = new CountLabel("x100","button");
        amountLabel.setPosition(box.getX()+180,box.getY()+110);
        container.addActor(amountLabel);

        // The coin is drawn at a fixed 57 x 55, unlike the booster dialog's icon.
        Actor imgCoin = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"),57,55);
        // The coin sits 8 px past the end of the amount label, at the same y.
        imgCoin.setPosition(amountLabel.getX()+amountLabel.getWidth()+8,amountLabel.getY());
        container.addActor(imgCoin);

        final TouchCell cancelButton = UiFactory.createScaledButton(LanguageManager.getInstance().getString("cancel"),LanguageManager.getInstance().getScale("ask_exit_rate_now"));
        // The button is centred on the box and straddles its bottom edge, with its centre 10
        // above.
        cancelButton.setPosition(box.getX()+(box.getWidth()-cancelButton.getWidth())/2,box.getY()-cancelButton.getHeight()/2+10);
        container.addActor(cancelButton);

        cancelButton.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // push the countdown far out so the reward does not fire while closing
                secondsLeft = 100;
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        // act() relies on this label existing before activation. Until then it reads "5.0..."
        // because the double is concatenated directly.
        countdownLabel = new CountLabel(LanguageManager.getInstance().getString("video_start_in")+ secondsLeft + "...","dialog_text");
        countdownLabel.setPosition(box.getX()+20,box.getY()+50);
        // The label is 410 wide (450 - 40), offset 20 from the box's left edge, so it runs up to
        // 20 px short of the right edge.
        countdownLabel.setWidth(box.getWidth()-40);
        countdownLabel.setAlignment(Align.center);
        countdownLabel.setFontScale(0.6f);
        container.addActor(countdownLabel);


    }
}
