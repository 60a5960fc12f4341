package app.dialogs;

import app.board.CountLabel;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.ui.LanguageManager;
import app.ui.SceneManager;
import b4.Actor;
import c4.Actions;
import com.cyrira.fruitwonderland.GameApp;
import y2.Gdx;

/**
 * Asks the player to confirm opening the hard-mode map. Yes opens the hard
 * mode scene; no dismisses the dialog. Both notify the listener.
 */
public class HardMapDialog extends BaseDialog {

    private BoardEvents.AdListener listener;
    private String text;
    private float textScale;

    /**
     * onConfirm receives b() after Yes and a() after No. It may be null; both calls are guarded.
     */
    public HardMapDialog(String bodyText, float scale, BoardEvents.AdListener onConfirm) {
        this.listener = onConfirm;
        this.text = bodyText;
        this.textScale = scale;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Actor box = new TextureImage(Assets.getDialogScreenAtlas().l("box_mission"));
        box.x0(450.0F, 350.0F);
        box.s0((640.0F - box.L()) / 2.0F, 150.0F);
        this.container.M0(box);

        Actor titleBg = new TextureImage(Assets.getDialogScreenAtlas().l("bg_title_mission"));
        titleBg.s0(box.M() + (box.L() - titleBg.L()) / 2.0F, box.O() + box.A() - 85.0F);
        this.container.M0(titleBg);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("hard_map"), "fntTitle");
        title.C0(titleBg.L() - 37.0F);
        title.S0(LanguageManager.getInstance().getScale("hard_map_description_win_title"));
        title.s0(titleBg.M() + 23.0F, titleBg.O() + 20.0F);
        title.Q0(1);
        this.container.M0(title);

        String bodyText = this.text;
        CountLabel body = new CountLabel(bodyText, "dialog_text");
        body.C0(box.L() - 70.0F);
        // Width box.L() - 70 with a 35 x offset leaves 35 on each side; the height leaves 50 of
        // the box uncovered.
        body.o0(box.A() - 50.0F);
        body.S0(this.textScale);
        body.X0(true);
        body.s0(box.M() + 35.0F, box.O() + 15.0F);
        body.Q0(8);
        this.container.M0(body);

        TouchCell yesBtn = UiFactory.createLevelButton(LanguageManager.getInstance()
                .getString("yes"));
        // Buttons hang a third of their height below the box. No sits 80 in from the right to
        // mirror Yes's 80 from the left.
        yesBtn.s0(box.M() + 80.0F, box.O() - yesBtn.A() / 3.0F);
        this.container.M0(yesBtn);
        yesBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                // Runs on each Yes tap while saveData.G() is false, logging the hardmap event each
                // time.
                if (!HardMapDialog.this.saveData.G()) {
                    HardMapDialog.this.saveData.X();
                    ((GameApp) Gdx.app.p()).I("my_game", "challenge", "hardmap");
                }

                ((GameApp) Gdx.app.p()).l().changeScene(SceneManager.SceneType.LEVEL_HARD);
                if (HardMapDialog.this.listener != null) {
                    HardMapDialog.this.listener.b();
                }
            }
        }));

        TouchCell noBtn = UiFactory.createLevelButton(LanguageManager.getInstance()
                .getString("no"));
        noBtn.s0(box.M() + box.L() - noBtn.L() - 80.0F, yesBtn.O());
        this.container.M0(noBtn);
        noBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                HardMapDialog.this.hideWithTransition(Actions.x(new Runnable() {
                    @Override
                    public void run() {
                        // No dismisses first, then calls a(), both only after the hide transition
                        // ends.
                        HardMapDialog.this.dismiss();
                        if (HardMapDialog.this.listener != null) {
                            HardMapDialog.this.listener.a();
                        }
                    }
                }));
            }
        }));
    }
}
