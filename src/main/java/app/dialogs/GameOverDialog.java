/*
 * Builds the level-failed dialog for a GameScreen2 and records the failure in save data.
 * buildLayout raises the per-level fail and pass-level counters. It may add a mode-switch dialog
 * in challenge mode, or a pass-level offer after repeated fails. It then wires three buttons: a
 * rewarded video for a randomly chosen booster, No, which changes to the level scene, and Yes,
 * which restarts the level. The nested dialogs' confirm callbacks and the Yes button all hide the
 * dialog, dismiss it and call gameScreen.setupLevel().
 */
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
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;

/**
 * Dialog shown when the player fails a level. Offers retry / quit /
 * use a free booster video, and a "pass level" upsell after repeated failures.
 */
public class GameOverDialog extends BaseDialog {

    /**
     * Supplies the level data and receives setupLevel() and useBooster() from the handlers built
     * in buildLayout.
     */
    private GameScreen2 gameScreen;

    /**
     * buildLayout uses gameScreen unguarded; only onNestedDismiss checks it for null.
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
        ((GameApp) Gdx.app.getApplicationListener()).logDialog("GameOverDlg");
        this.gameScreen.getHeight();
        this.audioManager.getEffect(AudioManager.EffectType.GameOverBg);
        this.audioManager.getEffect(AudioManager.EffectType.MatchFail);

        // Main dialog panel; everything else is layered on top of it.
        Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
        box.setSize(450.0F, 321.0F);
        // (640 - 450) / 2 = 95 centers the panel, with its bottom at y 405.
        box.setPosition((640.0F - box.getWidth()) / 2.0F, 405.0F);
        container.addActor(box);

        // Fail model graphic anchored above the panel.
        Actor failModel = new TextureImage(Assets.getDialogScreenAtlas().findRegion("level_failse_model"));
        // The fail graphic starts 10 units left of the layout's edge, with its bottom 150 below
        // the panel's top.
        failModel.setPosition(-10.0F, box.getY() + box.getHeight() - 150.0F);
        container.addActor(failModel);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("dlg_title_you_fail"), "fntTitle");
        title.setWidth(640.0F);
        // The title spans the full 640 width, centered, 130 units above the fail graphic's bottom.
        title.setPosition(0.0F, failModel.getY() + 130.0F);
        title.setAlignment(Align.center);
        container.addActor(title);

        CountLabel retry = new CountLabel(LanguageManager.getInstance().getString("game_over_retry"), "dialog_text");
        retry.setWidth(box.getWidth() - 50.0F);
        retry.setWrap(true);
        retry.setFontScale(LanguageManager.getInstance().getScale("game_over_content"));
        retry.setPosition(box.getX() + 25.0F, box.getY() + 110.0F);
        retry.setAlignment(Align.center);
        container.addActor(retry);

        // Track fail and pass-level counters for the current level.
        final LevelInfo level = gameScreen.getLevelData();
        final int modeCode = LevelInfo.LevelMode.toCode(level.mode);
        // The key is the mode code, then "_Fail", then the level. For example, mode 2 and level 8
        // give "2_Fail8". A missing value counts as 0, so the first fail stores 1.
        final int prevFails = this.saveData.getInteger(modeCode + "_Fail" + level.level, 0);
        int failCount = prevFails + 1;
        this.saveData.putInteger(modeCode + "_Fail" + level.level, failCount);
        // passCount is the stored _PassLevel value plus one. It is saved only after the pass-level
        // check below, which may clamp it.
        int passCount = this.saveData.getInteger(modeCode + "_PassLevel" + level.level) + 1;

        // Because of the short-circuit &&, addChallengeFail runs only in challenge mode. The
        // switch dialog appears only when that call returns true.
        if (this.saveData.isChallengeMode() && this.saveData.addChallengeFail(level.level)) {
            SwitchModeDialog switchDialog = new SwitchModeDialog(level);
            switchDialog.setOnConfirm(new BoardEvents.BoardCallback() {
                @Override
                public void onComplete() {
                    // Hides, dismisses and then calls setupLevel(), in that order.
                    GameOverDialog.this.hideWithTransition(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameOverDialog.this.dismiss();
                            GameOverDialog.this.gameScreen.setupLevel();
                        }
                    }));
                }
            });
            addActor(switchDialog);
        }

        // After 4+ fails on this level, offer to skip ahead.
        if (modeCode == 2 && !this.saveData.isUnlocked(modeCode, level.level + 1) && passCount >= 4
                && level.level < this.saveData.getLevelCount(modeCode)) {
            PassLevelDialog passDialog = new PassLevelDialog(gameScreen);
            passDialog.setPosition((640.0F - passDialog.getWidth()) / 2.0F, 190.0F);
            this.container.addActor(passDialog);
            passDialog.setOnPassConfirmed(new BoardEvents.BoardCallback() {
                @Override
                public void onComplete() {
                    GameOverDialog.this.audioManager.getEffect(AudioManager.EffectType.GetCoin);
                    // Unlocks and selects level + 1 in the current chapter slot and sets
                    // IsNextLevel. The flush comes before the hide starts, so these values are
                    // saved before setupLevel() runs.
                    int slot = GameOverDialog.this.saveData.getCurrentChapter();
                    LevelInfo next = GameOverDialog.this.gameScreen.getLevelData();
                    ((GameApp) Gdx.app.getApplicationListener()).updateLastLevel(slot, next.level + 1);
                    GameOverDialog.this.saveData.unlockLevel(slot, next.level + 1);
                    GameOverDialog.this.saveData.setCurrentLevel(LevelInfo.LevelMode.toCode(next.mode), next.level + 1);
                    GameOverDialog.this.saveData.putBoolean("IsNextLevel", true);
                    GameOverDialog.this.saveData.flush();
                    GameOverDialog.this.hideWithTransition(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameOverDialog.this.dismiss();
                            GameOverDialog.this.gameScreen.setupLevel();
                        }
                    }));
                }
            });
            // Clamps the saved value at 4 while the offer is shown. The next fail then computes 5
            // and the offer appears again.
            passCount = 4;
        }
        saveData.putInteger(modeCode + "_PassLevel" + level.level, passCount);
        this.saveData.flush();

        // Pick a random booster to offer via rewarded ad.
        int pick = MathUtils.random(1, 3);
        String iconName = null;
        final TouchCell bonusBtn;
        switch (pick) {
            case 1: iconName = "bomb"; break;
            case 2: iconName = "collect_fruit"; break;
            case 3: iconName = "thunder"; break;
        }
        bonusBtn = UiFactory.createVideoButton(iconName);
        // Sits 15 units left of center, vertically centered on the panel's bottom edge.
        bonusBtn.setPosition((640.0F - bonusBtn.getWidth()) / 2.0F - 15.0F, box.getY() - bonusBtn.getHeight() / 2.0F);
        this.container.addActor(bonusBtn);
        bonusBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_ads", "video_reward", "game_over_booster");
                ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new BoardEvents.AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onRewarded() {
                        // Only the button is hidden; the dialog stays open, so No and Yes remain
                        // available after the booster is used.
                        bonusBtn.setVisible(false);
                        gameScreen.useBooster(pick);
                    }
                });
            }
        }));

        TouchCell noBtn = UiFactory.createSmallLevelButton(LanguageManager.getInstance().getString("no"));
        // The No button sits 13 units left of the booster button, and Yes sits 13 units right of
        // it, on the same row.
        noBtn.setPosition(bonusBtn.getX() - noBtn.getWidth() - 13.0F, bonusBtn.getY());
        this.container.addActor(noBtn);
        noBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                GameOverDialog.this.hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses first, then switches to the level scene.
                        GameOverDialog.this.dismiss();
                        ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
                    }
                }));
            }
        }));
        TouchCell replayBtn = UiFactory.createIconButton(Assets.getDialogScreenAtlas().findRegion("replay_icon"), LanguageManager.getInstance()
                .getString("yes"), 1.0F, 140.0F);
        replayBtn.setPosition(bonusBtn.getX() + bonusBtn.getWidth() + 13.0F, noBtn.getY());
        this.container.addActor(replayBtn);
        replayBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                GameOverDialog.this.hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The level start is reported before setupLevel() rebuilds the board for
                        // the same level.
                        GameOverDialog.this.dismiss();
                        ((GameApp) Gdx.app.getApplicationListener()).reportLevelStart(LevelInfo.LevelMode.toCode(level.mode));
                        gameScreen.setupLevel();
                    }
                }));
            }
        }));

        // Animated icon layered over the replay button.
        Actor replayIcon = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("win_item2"));
        replayIcon.setOrigin(Align.center);
        replayIcon.addAction(Actions.forever(Actions.rotateBy(10.0F, 0.15F)));
        replayIcon.setPosition(replayBtn.getX() + (replayBtn.getWidth() - replayIcon.getWidth()) / 2.0F,
                replayBtn.getY() + (replayBtn.getHeight() - replayIcon.getHeight()) / 2.0F);
        replayIcon.setScale(0.8F);
        // Inserted before the Yes button, so the spinning icon is drawn behind it.
        this.container.addActorBefore(replayBtn, replayIcon);
    }

    @Override
    protected void onNestedDismiss() {
        // Leaves for the level scene, the same way the No button does, but only when a screen was
        // supplied.
        if (this.gameScreen != null) {
            ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
        }
    }
}
