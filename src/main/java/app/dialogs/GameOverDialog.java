package app.dialogs;

import app.board.CountLabel;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;
import app.board2.GameScreen2;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.game.level.LevelInfo;
import app.ui.AudioManager;
import app.ui.LanguageManager;
import app.ui.SceneManager;
import b4.Actor;
import c4.Actions;
import com.cyrira.fruitwonderland.GameApp;
import w3.MathUtils;
import y2.Gdx;

/**
 * Dialog shown when the player fails a level. Offers retry / quit /
 * use a free booster video, and a "pass level" upsell after repeated failures.
 */
public class GameOverDialog extends BaseDialog {

    private GameScreen2 gameScreen;

    /**
     * buildLayout uses gameScreen unguarded; only onPrepare checks it for null.
     */
    public GameOverDialog(GameScreen2 gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    protected void activate() {
        super.activate();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        ((GameApp) Gdx.app.p()).H("GameOverDlg");
        this.gameScreen.j0();
        this.textStore.getEffect(AudioManager.EffectType.GameOverBg);
        this.textStore.getEffect(AudioManager.EffectType.MatchFail);

        // Main dialog panel; everything else is layered on top of it.
        Actor box = new TextureImage(Assets.getDialogScreenAtlas().l("box_mission"));
        box.x0(450.0F, 321.0F);
        box.s0((640.0F - box.L()) / 2.0F, 405.0F);
        container.M0(box);

        // Fail model graphic anchored above the panel.
        Actor failModel = new TextureImage(Assets.getDialogScreenAtlas().l("level_failse_model"));
        failModel.s0(-10.0F, box.O() + box.A() - 150.0F);
        container.M0(failModel);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("dlg_title_you_fail"), "fntTitle");
        title.C0(640.0F);
        title.s0(0.0F, failModel.O() + 130.0F);
        title.Q0(1);
        container.M0(title);

        CountLabel retry = new CountLabel(LanguageManager.getInstance().getString("game_over_retry"), "dialog_text");
        retry.C0(box.L() - 50.0F);
        retry.X0(true);
        retry.S0(LanguageManager.getInstance().getScale("game_over_content"));
        retry.s0(box.M() + 25.0F, box.O() + 110.0F);
        retry.Q0(1);
        container.M0(retry);

        // Track fail and pass-level counters for the current level.
        final LevelInfo level = gameScreen.getLevelData();
        final int modeCode = LevelInfo.LevelMode.toCode(level.mode);
        // Same "<mode>_Fail<level>" key as ExtraMoveDialog, so both dialogs add to one counter.
        final int future = this.saveData.j(modeCode + "_Fail" + level.level, 0);
        int failCount = future + 1;
        this.saveData.I(modeCode + "_Fail" + level.level, failCount);
        // Bumped here but written only after the upsell check below, which may clamp it to 4.
        int passCount = this.saveData.i(modeCode + "_PassLevel" + level.level) + 1;

        if (this.saveData.B() && this.saveData.y(level.level)) {
            SwitchModeDialog switchDialog = new SwitchModeDialog(level);
            switchDialog.setOnConfirm(new BoardEvents.BoardCallback() {
                @Override
                public void a() {
                    GameOverDialog.this.hideWithTransition(Actions.x(new Runnable() {
                        @Override
                        public void run() {
                            GameOverDialog.this.dismiss();
                            GameOverDialog.this.gameScreen.setupLevel();
                        }
                    }));
                }
            });
            // Added to this dialog itself, not to the container like the other parts.
            M0(switchDialog);
        }

        // After 4+ fails on this level, offer to skip ahead.
        if (modeCode == 2 && !this.saveData.D(modeCode, level.level + 1) && passCount >= 4
                && level.level < this.saveData.o(modeCode)) {
            PassLevelDialog passDialog = new PassLevelDialog(gameScreen);
            passDialog.s0((640.0F - passDialog.L()) / 2.0F, 190.0F);
            this.container.M0(passDialog);
            passDialog.setOnPassConfirmed(new BoardEvents.BoardCallback() {
                @Override
                public void a() {
                    GameOverDialog.this.textStore.getEffect(AudioManager.EffectType.GetCoin);
                    int slot = GameOverDialog.this.saveData.h();
                    // The level is re-read at confirm time. Level + 1 goes to the slot, the mode
                    // progress and the IsNextLevel flag, all saved before hiding.
                    LevelInfo next = GameOverDialog.this.gameScreen.getLevelData();
                    ((GameApp) Gdx.app.p()).N(slot, next.level + 1);
                    GameOverDialog.this.saveData.a(slot, next.level + 1);
                    GameOverDialog.this.saveData.P(LevelInfo.LevelMode.toCode(next.mode), next.level + 1);
                    GameOverDialog.this.saveData.H("IsNextLevel", true);
                    GameOverDialog.this.saveData.c();
                    GameOverDialog.this.hideWithTransition(Actions.x(new Runnable() {
                        @Override
                        public void run() {
                            GameOverDialog.this.dismiss();
                            GameOverDialog.this.gameScreen.setupLevel();
                        }
                    }));
                }
            });
            // Clamped once the offer shows. The saved value stays at 4, the next fail reads 5, and
            // the offer keeps appearing while the other conditions hold.
            passCount = 4;
        }
        saveData.I(modeCode + "_PassLevel" + level.level, passCount);
        this.saveData.c();

        // Pick a random booster to offer via rewarded ad.
        int pick = MathUtils.n(1, 3);
        String label = null;
        final TouchCell bonusBtn;
        switch (pick) {
            case 1: label = "bomb"; break;
            case 2: label = "collect_fruit"; break;
            case 3: label = "thunder"; break;
        }
        bonusBtn = UiFactory.createVideoButton(label);
        bonusBtn.s0((640.0F - bonusBtn.L()) / 2.0F - 15.0F, box.O() - bonusBtn.A() / 2.0F);
        this.container.M0(bonusBtn);
        bonusBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.p()).I("my_ads", "video_reward", "game_over_booster");
                ((GameApp) Gdx.app.p()).z(new BoardEvents.AdListener() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {
                        bonusBtn.B0(false);
                        gameScreen.useBooster(pick);
                    }
                });
            }
        }));

        TouchCell noBtn = UiFactory.createSmallLevelButton(LanguageManager.getInstance().getString("no"));
        noBtn.s0(bonusBtn.M() - noBtn.L() - 13.0F, bonusBtn.O());
        this.container.M0(noBtn);
        noBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                GameOverDialog.this.hideWithTransition(Actions.x(new Runnable() {
                    @Override
                    public void run() {
                        GameOverDialog.this.dismiss();
                        ((GameApp) Gdx.app.p()).l().changeScene(SceneManager.SceneType.LEVEL);
                    }
                }));
            }
        }));
        TouchCell replayBtn = UiFactory.createIconButton(Assets.getDialogScreenAtlas().l("replay_icon"), LanguageManager.getInstance()
                .getString("yes"), 1.0F, 140.0F);
        replayBtn.s0(bonusBtn.M() + bonusBtn.L() + 13.0F, noBtn.O());
        this.container.M0(replayBtn);
        replayBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                GameOverDialog.this.hideWithTransition(Actions.x(new Runnable() {
                    @Override
                    public void run() {
                        GameOverDialog.this.dismiss();
                        ((GameApp) Gdx.app.p()).A(LevelInfo.LevelMode.toCode(level.mode));
                        gameScreen.setupLevel();
                    }
                }));
            }
        }));

        // Animated icon layered over the replay button.
        Actor replayIcon = new SpriteImage(Assets.getMainIconEffectAtlas().l("win_item2"));
        replayIcon.q0(1);
        replayIcon.l(Actions.i(Actions.t(10.0F, 0.15F)));
        replayIcon.s0(replayBtn.M() + (replayBtn.L() - replayIcon.L()) / 2.0F,
                replayBtn.O() + (replayBtn.A() - replayIcon.A()) / 2.0F);
        replayIcon.v0(0.8F);
        this.container.P0(replayBtn, replayIcon);
    }

    @Override
    protected void onPrepare() {
        // Nothing happens when gameScreen is null.
        if (this.gameScreen != null) {
            ((GameApp) Gdx.app.p()).l().changeScene(SceneManager.SceneType.LEVEL);
        }
    }
}
