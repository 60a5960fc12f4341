/*
 * Asks the player whether to leave challenge mode and go back to normal mode. Building the layout
 * first saves the given level as the last level. Yes clears the saved challenge flag, fades out,
 * dismisses, and then runs the onConfirm callback if one was set. No only fades out and dismisses.
 */
package app.dialogs;

import app.board.CountLabel;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents.BoardCallback;
import app.game.level.LevelInfo;
import app.ui.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.Gdx;

public class SwitchModeDialog extends BaseDialog {

    private LevelInfo level;
    private BoardCallback onConfirm;
    public SwitchModeDialog(LevelInfo level) {
        this.level = level;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        ((GameApp) Gdx.app.getApplicationListener()).logDialog("SwitchBackToNormalMode");
        // Saved as soon as the layout is built, before any choice, so the last level changes even
        // when the player picks No.
        saveData.setLastLevel(level.level);
        saveData.flush();
        float boxY = 250;

        Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
        box.setSize(450, 350);
        // Centred in a 640-unit width: (640 - 450) / 2 = 95, with the box spanning y 250 to 600.
        box.setPosition((640 - box.getWidth()) / 2, boxY);
        container.addActor(box);

        // The title strip starts 85 below the box top: 250 + 350 - 85 = 515.
        float bgTitleY = boxY + box.getHeight() - 85;
        Actor bgTitle = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title_mission"));
        bgTitle.setPosition(box.getX() + (box.getWidth() - bgTitle.getWidth()) / 2, bgTitleY);
        container.addActor(bgTitle);

        CountLabel msgTitle = new CountLabel(LanguageManager.getInstance().getString("challenge_mode"), "fntTitle");
        msgTitle.setWidth(bgTitle.getWidth() - 10);
        msgTitle.setFontScale(LanguageManager.getInstance().getScale("title_ask_challenge"));
        msgTitle.setPosition(bgTitle.getX() + 5, bgTitle.getY() + 20);
        msgTitle.setAlignment(Align.center);
        container.addActor(msgTitle);

        CountLabel msg = new CountLabel(LanguageManager.getInstance().getString("switch_normal_mode_description"), "dialog_text");
        // The message area is inset 35 on each side (380 wide) and starts 50 above the box bottom,
        // leaving room for the buttons and title.
        msg.setSize(box.getWidth() - 70, box.getHeight() - 140);
        msg.setPosition(box.getX() + 35, box.getY() + 50);
        msg.setFontScale(LanguageManager.getInstance().getScale("rate_dialog_content"));
        msg.setWrap(true);
        msg.setAlignment(Align.left);
        container.addActor(msg);
        TouchCell btnYes = UiFactory.createLevelButton(LanguageManager.getInstance().getString("yes"));
        float xBtn = box.getX() + 80;
        // One third of each button hangs below the box bottom; a 90-high button lands at y 220.
        float yBtn = box.getY() - btnYes.getHeight() / 3;
        btnYes.setPosition(xBtn, yBtn);
        container.addActor(btnYes);
        btnYes.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The mode flag is cleared and flushed before the fade, so the choice is stored
                // even if the dialog never finishes hiding.
                saveData.setChallengeMode(false);
                saveData.flush();
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // onConfirm runs only on Yes, and only after the dialog has been
                        // dismissed.
                        if (onConfirm != null)
                            onConfirm.onComplete();
                    }
                }));
            }
        }));
        TouchCell btnNo = UiFactory.createLevelButton(LanguageManager.getInstance().getString("no"));
        // No mirrors Yes, sitting 80 in from the right edge at the same height.
        btnNo.setPosition(box.getX() + box.getWidth() - btnNo.getWidth() - 80, btnYes.getY());
        container.addActor(btnNo);
        btnNo.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));
    }

    public void setOnConfirm(BoardCallback onConfirm) {
        this.onConfirm = onConfirm;
    }
}
