/*
 * Runs a short countdown before a reward video and reports completion through a callback given at
 * construction. The panel shows a message, an "x1" amount, a booster icon named by the caller and
 * a Cancel button. It slides in from the top and calls activate() at the end of that animation.
 * Once the state is Active, each frame's delta is subtracted from five seconds and the label shows
 * the whole seconds left. At zero the callback fires once and the dialog dismisses. Cancel instead
 * pushes the countdown out and slides the panel away.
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

public class VideoBoosterDialog extends BaseDialog {
    /**
     * A double, so fractional frame deltas accumulate exactly as they arrive, from a start of 5.
     */
    private double secondsLeft = 5;
    private CountLabel countdownLabel;
    String iconName;
    /**
     * Cleared after it fires, so it runs at most once per dialog.
     */
    BoardEvents.BoardCallback onComplete;
    public VideoBoosterDialog(String iconName,BoardEvents.BoardCallback callback){
        this.iconName = iconName;
        this.onComplete = callback;
    }
    @Override
    public void act(float delta){
        super.act(delta);
        // No time is counted while the state is anything other than Active. showIn calls
        // activate() only after the slide-in, so that animation does not eat into the countdown.
        if(state != DialogState.Active) return;
        secondsLeft -= delta;

        // After the callback has fired, or if none was given, reaching zero does nothing further,
        // and the label keeps its last text.
        if (secondsLeft <= 0){
            if(onComplete != null){
                onComplete.onComplete();
                onComplete = null;
                // This dismisses directly, without the slide-out used by Cancel.
                dismiss();
                return;
            }
        }else{
            // Flooring shows whole seconds: 4.3 left reads "4...", and 0.5 left reads "0...".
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


        CountLabel message = new CountLabel(String.format(LanguageManager.getInstance().getString("get_free_booster_watch_reward"),"Fruit Wonderland"),"dialog_text");
        message.setWidth(box.getWidth()-50);
        message.setPosition(box.getX()+25,box.getY()+210);
        message.setAlignment(Align.center);
        message.setWrap(true);
        message.setFontScale(LanguageManager.getInstance().getScale("rate_dialog_content"));
        container.addActor(message);

        CountLabel amountLabel = new CountLabel("x1","button");
        amountLabel.setPosition(box.getX()+180,box.getY()+110);
        container.addActor(amountLabel);

        // The region comes from the dialog atlas under the icon name passed to the constructor.
        Actor imgBooster = new SpriteImage(Assets.getDialogScreenAtlas().findRegion(iconName));
        // The icon starts 8 px to the right of the "x1" label, on the same baseline.
        imgBooster.setPosition(amountLabel.getX()+amountLabel.getWidth()+8,amountLabel.getY());
        container.addActor(imgBooster);

        final TouchCell cancelButton = UiFactory.createScaledButton(LanguageManager.getInstance().getString("cancel"),LanguageManager.getInstance().getScale("ask_exit_rate_now"));
        // Centred horizontally on the box, with its vertical centre 10 above the box bottom.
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

        // This label is created last, but act() writes to it once the dialog is active. The
        // first text shows the raw double, "5.0...", until the first active update replaces it.
        countdownLabel = new CountLabel(LanguageManager.getInstance().getString("video_start_in")+ secondsLeft + "...","dialog_text");
        countdownLabel.setPosition(box.getX()+20,box.getY()+50);
        // The label is 400 wide (450 - 50), centred from x = box + 20.
        countdownLabel.setWidth(box.getWidth()-50);
        countdownLabel.setAlignment(Align.center);
        countdownLabel.setFontScale(0.6f);
        container.addActor(countdownLabel);


    }
}
