package app.dialogs;

import app.board.CountLabel;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.ui.LanguageManager;
import app.ui.SceneManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.Gdx;

/**
 * Asks the player to confirm opening the hard-mode map. Yes opens the hard
 * mode scene; no dismisses the dialog. Both notify the listener.
 */
public class HardMapDialog extends BaseDialog {

    private BoardEvents.AdListener listener;
    private String text;
    private float textScale;

    /**
     * onConfirm receives onRewarded() after Yes and onAdClosed() after No. It may be null; both calls are guarded.
     */
    public HardMapDialog(String bodyText, float scale, BoardEvents.AdListener onConfirm) {
        this.listener = onConfirm;
        this.text = bodyText;
        this.textScale = scale;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
        box.setSize(450.0F, 350.0F);
        box.setPosition((640.0F - box.getWidth()) / 2.0F, 150.0F);
        this.container.addActor(box);

        Actor titleBg = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title_mission"));
        titleBg.setPosition(box.getX() + (box.getWidth() - titleBg.getWidth()) / 2.0F, box.getY() + box.getHeight() - 85.0F);
        this.container.addActor(titleBg);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("hard_map"), "fntTitle");
        title.setWidth(titleBg.getWidth() - 37.0F);
        title.setFontScale(LanguageManager.getInstance().getScale("hard_map_description_win_title"));
        title.setPosition(titleBg.getX() + 23.0F, titleBg.getY() + 20.0F);
        title.setAlignment(Align.center);
        this.container.addActor(title);

        CountLabel body = new CountLabel(this.text, "dialog_text");
        body.setWidth(box.getWidth() - 70.0F);
        // Width box.getWidth() - 70 with a 35 x offset leaves 35 on each side; the height leaves 50 of
        // the box uncovered.
        body.setHeight(box.getHeight() - 50.0F);
        body.setFontScale(this.textScale);
        body.setWrap(true);
        body.setPosition(box.getX() + 35.0F, box.getY() + 15.0F);
        body.setAlignment(Align.left);
        this.container.addActor(body);

        TouchCell yesBtn = UiFactory.createLevelButton(LanguageManager.getInstance()
                .getString("yes"));
        // Buttons hang a third of their height below the box. No sits 80 in from the right to
        // mirror Yes's 80 from the left.
        yesBtn.setPosition(box.getX() + 80.0F, box.getY() - yesBtn.getHeight() / 3.0F);
        this.container.addActor(yesBtn);
        yesBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Runs on each Yes tap while saveData.isHardUnlocked() is false, logging the hardmap event each
                // time.
                if (!HardMapDialog.this.saveData.isHardUnlocked()) {
                    HardMapDialog.this.saveData.unlockHardMap();
                    ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "challenge", "hardmap");
                }

                ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL_HARD);
                if (HardMapDialog.this.listener != null) {
                    HardMapDialog.this.listener.onRewarded();
                }
            }
        }));

        TouchCell noBtn = UiFactory.createLevelButton(LanguageManager.getInstance()
                .getString("no"));
        noBtn.setPosition(box.getX() + box.getWidth() - noBtn.getWidth() - 80.0F, yesBtn.getY());
        this.container.addActor(noBtn);
        noBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                HardMapDialog.this.hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // No dismisses first, then calls onAdClosed(), both only after the hide transition
                        // ends.
                        HardMapDialog.this.dismiss();
                        if (HardMapDialog.this.listener != null) {
                            HardMapDialog.this.listener.onAdClosed();
                        }
                    }
                }));
            }
        }));
    }
}
