/*
 * Shows a rate-the-game prompt that records a first-launch timestamp in saved data as soon as it
 * is constructed. The layout is a panel with a title banner, a wrapped message and two buttons. It
 * slides in from the top and calls activate() only when that animation ends. Either button logs
 * its choice to the app, slides the panel back out and dismisses it. The "rate now" button then
 * also asks the app to open rating, after the dismissal.
 */
package app.dialogs;

import app.board.CountLabel;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.ui.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.Gdx;

public class RateDialog extends BaseDialog {

    @Override
    protected void showIn() {
        // activate() is passed as the completion action, so it runs only after the slide-in
        // animation has finished.
        UiFactory.slideInFromTop(container,Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void hideWithTransition(RunnableAction onDismissed) {
        // With no container there is nothing to animate, so the dialog is dismissed at once and
        // onDismissed is never run in that branch.
        if(container != null){
            UiFactory.slideOutToTop(container,onDismissed);
        }else{
            dismiss();
        }
    }

    public RateDialog(){
        // Each construction stores the current time in milliseconds under date_firstlaunch, and
        // flush writes it out immediately.
        saveData.putLong("date_firstlaunch",System.currentTimeMillis());
        saveData.flush();
    }
    @Override
    protected void buildLayout(){
        super.buildLayout();
        ((GameApp) Gdx.app.getApplicationListener()).logDialog("RateDlg");

        Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
        box.setSize(450,322);
        // Centres the 450-wide box on a 640-wide layout: (640 - 450) / 2 = 95, with its bottom
        // edge at y = 262.
        box.setPosition((640 - box.getWidth()) / 2,262);
        container.addActor(box);
        Actor imgTitle = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title_mission"));
        // The banner is centred over the box, and its bottom sits 85 below the box top: 262 + 322
        // - 85 = 499.
        imgTitle.setPosition(box.getX() + (box.getWidth() - imgTitle.getWidth())/2,box.getY()+box.getHeight() - 85);
        container.addActor(imgTitle);



        Actor model = new TextureImage(Assets.getDialogScreenAtlas().findRegion("model_mission"));
        model.setPosition(imgTitle.getX()-10,imgTitle.getY()+15);
        // Inserting right after box puts the model in front of the box but behind the title
        // banner, which was added earlier and now follows it in draw order.
        container.addActorAfter(box,model);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("dlg_title_rate_game"),"fntTitle");
        title.setWidth(imgTitle.getWidth()-10);
        title.setFontScale(LanguageManager.getInstance().getScale("title_ask_challenge"));
        title.setPosition(imgTitle.getX()+5,imgTitle.getY()+20);
        title.setAlignment(Align.center);
        container.addActor(title);
        // The localized rate_us text is used as a format pattern, and the game title is
        // substituted as its only argument.
        CountLabel message = new CountLabel(String.format(LanguageManager.getInstance().getString("rate_us"),"Fruit Wonderland"),"dialog_text");
        // The message fills the box inset by 25 on each side, spanning y = box+50 up to box+232
        // (322 - 140 = 182 high), which keeps it clear of the banner.
        message.setSize(box.getWidth()-50,box.getHeight()-140);
        message.setPosition(box.getX()+25,box.getY()+50);
        message.setAlignment(Align.center);
        message.setWrap(true);
        message.setFontScale(LanguageManager.getInstance().getScale("rate_dialog_content"));
        container.addActor(message);

        final TouchCell yesButton = UiFactory.createScaledButton(LanguageManager.getInstance().getString("rate_now"),LanguageManager.getInstance().getScale("ask_exit_rate_now"));
        // The button's vertical centre sits 10 above the box bottom, so it straddles the lower
        // edge.
        yesButton.setPosition(box.getX()+240,box.getY()-yesButton.getHeight()/2+10);
        container.addActor(yesButton);

        yesButton.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game","rate_dialog","yes");
                // The event is logged before the slide-out starts, so it is recorded even though
                // the rating call waits for the animation.
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // dismiss() comes before rateApp(), and both run only once the slide-out
                        // completes.
                        dismiss();
                        ((GameApp) Gdx.app.getApplicationListener()).rateApp();
                    }
                }));
            }
        }));

        final TouchCell cancelButton = UiFactory.createLevelButtonScaled(LanguageManager.getInstance().getString("later"),LanguageManager.getInstance().getScale("short_button"));
        // Reusing the yes button's y keeps both buttons on one row, even though they come from
        // different factory methods.
        cancelButton.setPosition(box.getX()+50,yesButton.getY());
        container.addActor(cancelButton);

        cancelButton.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game","rate_dialog","no");
                // This path closes without calling rateApp().
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));
    }
}
