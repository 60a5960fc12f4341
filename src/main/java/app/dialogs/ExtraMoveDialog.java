/*
 * Builds the out-of-moves dialog: buildLayout records the run-out in save data, lays out the panel
 * and wires the player's choices. The video and coin paths report 5 moves through the reward
 * listener's onMovesGranted, with a stage point under the tapped button, and then hide and dismiss
 * the dialog. The No button and a nested dismiss report onDeclined instead. A shop panel inside
 * the dialog sells coins; each completed purchase plays the dropCoins burst, which refreshes the
 * shared coin counter once the last coin lands. The counter field is assigned in buildLayout, so
 * dropCoins and the button handlers depend on buildLayout having run.
 */
package app.dialogs;

import app.board.CoinPanel;
import app.board.CountLabel;
import app.board.ShopPanel;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.game.level.Clock;
import app.game.level.LevelInfo;
import app.ui.AudioManager;
import app.ui.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;

/**
 * Out-of-moves dialog. The player can either watch a video ad for extra moves,
 * pay 150 coins, decline, or buy coins via the shop panel.
 */
public class ExtraMoveDialog extends BaseDialog {

    /**
     * Balance display created in buildLayout. The coin button and the end of a coin burst both
     * redraw it from saveData.getCoins() after the stored balance changes.
     */
    private CoinPanel coinCounter;
    /**
     * Its level number keys the extra_move_ and _Fail counters in save data, and its mode gives
     * the numeric prefix of the fail key.
     */
    private LevelInfo level;
    private LevelInfo.MissionType missionType;
    /**
     * Receives onMovesGranted(5, x, y) from the video and coin paths, and onDeclined() from the No
     * button and onNestedDismiss.
     */
    private BoardEvents.RewardListener callback;
    private boolean ready;
    private boolean active;

    /**
     * The button handlers call rewardListener without a null check; only onNestedDismiss guards against
     * null.
     */
    public ExtraMoveDialog(LevelInfo levelInfo,
                           ArrayList<String> names,
                           ArrayList<Integer> values,
                           LevelInfo.MissionType missionType,
                           BoardEvents.RewardListener rewardListener) {
        this.level = levelInfo;
        this.missionType = missionType;
        this.callback = rewardListener;
        this.ready = true;
        this.active = true;
    }

    /** Plays a small burst of coins flying from around the screen center to the given position. */
    private void dropCoins(final float targetX, final float targetY) {
        // Every actor of the burst goes into this one group, so a single remove() clears the whole
        // effect.
        final Group layer = new Group();
        addActor(layer);

        // The full-stage blur is added first, so it is the layer's one non-coin child, drawn
        // beneath the coins.
        Actor blur = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("blur"));
        blur.setSize(getStage().getWidth(), getStage().getHeight());
        layer.addActor(blur);

        float startX = getStage().getWidth() / 2.0F;
        float startY = getStage().getHeight() / 2.0F;
        // Each of the 10 coins starts on a grid with 50-unit steps around the stage center.
        // random(-3, 3) includes both ends, so on a 640-wide stage x runs from 170 to 470.
        for (int i = 0; i < 10; i++) {
            final SpriteImage coin = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"));
            coin.setOrigin(Align.center);
            coin.setScale(0.1F);
            coin.setPosition(MathUtils.random(-3, 3) * 50 + startX,
                    MathUtils.random(-3, 3) * 50 + startY);
            layer.addActor(coin);
            // Each coin grows from 0.1 to 1.2 with a bounce over 0.5 s, waits 0.5 s, then flies to
            // the target in 0.4 s, about 1.4 s in all.
            coin.addAction(Actions.sequence(
                    Actions.scaleTo(1.2F, 1.2F, 0.5F, Interpolation.bounceIn),
                    Actions.delay(0.5F),
                    Actions.moveTo(targetX, targetY, 0.4F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            coin.remove();
                            ExtraMoveDialog.this.audioManager.getEffect(AudioManager.EffectType.GetCoin);
                            // This coin has already been removed, so a child count of 1 means only
                            // the blur is left and every coin has landed. Only then is the layer
                            // dropped and the counter redrawn from the saved balance.
                            if (layer.getChildren().size == 1) {
                                layer.remove();
                                ExtraMoveDialog.this.coinCounter.setCoinCount(ExtraMoveDialog.this.saveData.getCoins());
                            }
                        }
                    })));
        }
    }

    @Override
    protected void buildLayout() {
        // Runs the base layout before any actor is added to container below.
        super.buildLayout();
        ((GameApp) Gdx.app.getApplicationListener()).logDialog("ExtraMoveDlg");
        audioManager.getEffect(AudioManager.EffectType.OutOfMoveBuyMore);

        // Track how many times the player has run out of moves in this level.
        int extraMoves = this.saveData.getInteger("extra_move_" + this.level.level);
        // Save keys are built by concatenation. For example, mode code 2 and level 15 give
        // "2_Fail15" and "extra_move_15".
        int modeCode = LevelInfo.LevelMode.toCode(this.level.mode);
        // Only the first run-out on a level counts as a fail. extraMoves is 0 then, so the _Fail
        // counter goes up by one from 0 when absent, and challenge mode also records a challenge
        // fail. Later run-outs on the same level only raise extra_move_.
        if (extraMoves == 0) {
            int failCount = this.saveData.getInteger(modeCode + "_Fail" + this.level.level, 0) + 1;
            this.saveData.putInteger(modeCode + "_Fail" + this.level.level, failCount);
            if (this.saveData.isChallengeMode()) {
                this.saveData.addChallengeFail(this.level.level);
            }
        }
        // The counter is raised and flushed each time the layout is built, before the player picks
        // anything.
        this.saveData.putInteger("extra_move_" + this.level.level, extraMoves + 1);
        this.saveData.flush();

        // Dialog background panel.
        Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
        box.setSize(450.0F, 322.0F);
        // Centers the panel in the 640-wide layout: (640 - 450) / 2 = 95, with the panel's bottom
        // at y 450.
        box.setPosition((640.0F - box.getWidth()) / 2.0F, 450);
        this.container.addActor(box);

        Actor titleBg = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title_mission"));
        titleBg.setPosition(box.getX() + (box.getWidth() - titleBg.getWidth()) / 2.0F, box.getY() + box.getHeight() - 85.0F);
        this.container.addActor(titleBg);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("dlg_out_of_move"), "fntTitle");
        title.setWidth(titleBg.getWidth() - 10.0F);
        title.setFontScale(LanguageManager.getInstance().getScale("title_ask_challenge"));
        title.setPosition(titleBg.getX() + 5.0F, titleBg.getY() + 20.0F);
        title.setAlignment(Align.center);
        this.container.addActor(title);

        Actor model = new TextureImage(Assets.getDialogScreenAtlas().findRegion("model_out_of_move"));
        model.setPosition(titleBg.getX() + (titleBg.getWidth() - model.getWidth()) / 2.0F - 20.0F, titleBg.getY() + 15.0F);
        // Inserted before the box, so the character is drawn behind the panel.
        this.container.addActorBefore(box, model);

        CountLabel askLabel = new CountLabel(LanguageManager.getInstance().getString("ask_extra_move"), "dialog_text");
        askLabel.setSize(box.getWidth() - 60.0F, 270.0F);
        askLabel.setAlignment(Align.center);
        askLabel.setWrap(true);
        askLabel.setPosition(box.getX() + 30.0F, box.getY() + 55.0F);
        askLabel.setFontScale(LanguageManager.getInstance().getScale("game_over_content"));
        this.container.addActor(askLabel);

        Actor move5 = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("text_5_move"));
        move5.setPosition(box.getX() + (box.getWidth() - move5.getWidth()) / 2.0F, box.getY() + 75.0F);
        this.container.addActor(move5);

        // Created here so the button handlers and the shop callback below can redraw it. It is
        // positioned further down, once the character's position is known.
        this.coinCounter = new CoinPanel();
        // Rewarded video button in the middle.
        final TouchCell videoBtn = UiFactory.createFreeButton();
        // Sits 15 units left of center. It straddles the box's bottom edge: half its height hangs
        // below box.getY(), raised by 10.
        videoBtn.setPosition((640.0F - videoBtn.getWidth()) / 2.0F - 15.0F, box.getY() - videoBtn.getHeight() / 2.0F + 10.0F);
        // Moves are granted only from the ad listener's onRewarded(); onAdClosed() is empty, so that path grants
        // nothing.
        videoBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "extra_move", "video");
                ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_ads", "video_reward", "extra_move");
                ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new BoardEvents.AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onRewarded() {
                        // An invisible actor receives no touches, so hiding the button blocks
                        // another video request while the hide transition runs.
                        videoBtn.setVisible(false);
                        // The button's bottom-center, converted to stage coordinates, is the point
                        // handed to onMovesGranted.
                        Vector2 point = videoBtn.localToStageCoordinates(new Vector2(videoBtn.getWidth() / 2.0F, 0.0F));
                        ExtraMoveDialog.this.callback.onMovesGranted(5, point.x, point.y);
                        ExtraMoveDialog.this.audioManager.getEffect(AudioManager.EffectType.MakeSpecialLong);
                        ExtraMoveDialog.this.hideWithTransition(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                Clock clock = ExtraMoveDialog.this.saveData;
                                // After the hide finishes, the stored video_reward_count is
                                // lowered by one and flushed, then the dialog is dismissed.
                                clock.putInteger("video_reward_count", clock.getInteger("video_reward_count") - 1);
                                ExtraMoveDialog.this.saveData.flush();
                                ExtraMoveDialog.this.dismiss();
                            }
                        }));
                    }
                });
            }
        }));
        this.container.addActor(videoBtn);

        // Coin-move button to the right of the video button.
        final TouchCell coinBtn = UiFactory.createCoinCountButton(150);
        coinBtn.setPosition(videoBtn.getX() + videoBtn.getWidth() + 20.0F, videoBtn.getY());
        this.container.addActor(coinBtn);
        coinBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // With fewer than 150 coins the tap does nothing at all. The shop panel below is
                // the way to top up.
                if (ExtraMoveDialog.this.saveData.getCoins() >= 150) {
                    // Paid once: the button takes no further tap while the label and the hide run.
                    coinBtn.setTouchable(Touchable.disabled);
                    ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "extra_move", "coin");
                    ExtraMoveDialog.this.audioManager.getEffect(AudioManager.EffectType.GetCoin);
                    // The balance drops by 150 and the spent total rises by 150, then both are
                    // flushed before the counter is redrawn. For example, 420 coins become 270.
                    ExtraMoveDialog.this.saveData.addCoins(-150);
                    ExtraMoveDialog.this.saveData.addSpentCoins(150);
                    ExtraMoveDialog.this.saveData.flush();
                    ExtraMoveDialog.this.coinCounter.setCoinCount(ExtraMoveDialog.this.saveData.getCoins());

                    // Float a "-150 coins" label upward, then grant the extra moves.
                    final CountLabel costLabel = new CountLabel("-150 " + LanguageManager.getInstance().getString("coins"),
                            "dialog_text");
                    costLabel.setFontScale(0.9F);
                    costLabel.setPosition(coinBtn.getX(), coinBtn.getY());
                    ExtraMoveDialog.this.container.addActor(costLabel);
                    // The label starts transparent at the button's position. It fades in over 0.1
                    // s while rising 100 units over 0.4 s, then fades out in 0.1 s. The moves are
                    // granted only after that, about 0.5 s after the tap.
                    costLabel.setColor(1.0F, 1.0F, 1.0F, 0.0F);
                    costLabel.addAction(Actions.sequence(
                            Actions.parallel(Actions.alpha(1.0F, 0.1F), Actions.moveBy(0.0F, 100.0F, 0.4F)),
                            Actions.alpha(0.0F, 0.1F),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    costLabel.remove();
                                    // The grant point is the coin button's bottom-center in stage
                                    // coordinates, matching the video path.
                                    Vector2 point = coinBtn.localToStageCoordinates(new Vector2(coinBtn.getWidth() / 2.0F, 0.0F));
                                    ExtraMoveDialog.this.callback.onMovesGranted(5, point.x, point.y);
                                    ExtraMoveDialog.this.hideWithTransition(Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            ExtraMoveDialog.this.dismiss();
                                        }
                                    }));
                                }
                            })));
                }
            }
        }));

        // "No" button - decline extra moves.
        TouchCell noBtn = UiFactory.createSmallLevelButton(LanguageManager.getInstance().getString("no"));
        // Placed 20 units left of the video button, on the coin button's row, mirroring the coin
        // button's 20-unit gap on the right.
        noBtn.setPosition(videoBtn.getX() - noBtn.getWidth() - 20.0F, coinBtn.getY());
        noBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "extra_move", "no");
                ExtraMoveDialog.this.hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs only after the hide finishes. It is the same onDeclined() that
                        // onNestedDismiss calls.
                        ExtraMoveDialog.this.callback.onDeclined();
                        ExtraMoveDialog.this.dismiss();
                    }
                }));
            }
        }));
        this.container.addActor(noBtn);

        // Coin balance display at the right edge.
        Actor coinPanel = this.coinCounter;
        // Right-aligned to the 640-wide layout. Its top edge sits 20 units below the character's
        // top edge.
        coinPanel.setPosition(640.0F - coinPanel.getWidth(), model.getY() + model.getHeight() - this.coinCounter.getHeight() - 20.0F);
        // Inserted before the character, so the balance is drawn beneath it.
        this.container.addActorBefore(model, coinPanel);

        // Shop panel for buying coin packs directly from this dialog.
        ShopPanel shop = new ShopPanel(false);
        shop.setPosition((640.0F - shop.getWidth()) / 2.0F - 20.0F, 40.0F);
        // Every completed purchase plays the coin burst toward the counter's bottom-left corner in
        // stage coordinates. The counter shows the new balance only when that burst ends.
        shop.setPurchaseListener(new BoardEvents.BoardCallback() {
            @Override
            public void onComplete() {
                Vector2 point = ExtraMoveDialog.this.coinCounter.localToStageCoordinates(new Vector2(0.0F, 0.0F));
                ExtraMoveDialog.this.dropCoins(point.x, point.y);
            }
        });
        this.container.addActor(shop);

        Actor coinBg = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin_bg2"));
        // Sits on the shop's top edge, overlapping it by 20 units.
        coinBg.setPosition((640.0F - coinBg.getWidth()) / 2.0F, shop.getY() + shop.getHeight() - 20.0F);
        this.container.addActor(coinBg);

        CountLabel buyCoin = new CountLabel(LanguageManager.getInstance().getString("buy_coin"), "dialog_text");
        buyCoin.setFontScale(LanguageManager.getInstance().getScale("title_buy_coin"));
        buyCoin.setWidth(coinBg.getWidth());
        buyCoin.setAlignment(Align.center);
        buyCoin.setPosition(coinBg.getX(), coinBg.getY() + 10.0F);
        this.container.addActor(buyCoin);

        Actor boxPause = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_pause"));
        // The frame is 100 wider and 50 taller than the shop and is shifted 25 left and 30 down.
        // That leaves 25 of padding on the left, 75 on the right, 30 below and 20 above. It is
        // inserted before the shop, so it is drawn behind it.
        boxPause.setSize(shop.getWidth() + 100.0F, shop.getHeight() + 50.0F);
        boxPause.setPosition(shop.getX() - 25.0F, shop.getY() - 30.0F);
        this.container.addActorBefore(shop, boxPause);

        Actor iapRole = new TextureImage(Assets.getDialogScreenAtlas().findRegion("role_iap"));
        iapRole.setPosition(box.getX() + 40.0F, box.getY() - iapRole.getHeight() + 10.0F);
        this.container.addActorBefore(box, iapRole);

        // Mirrored duplicate of the IAP decoration on the right side.
        TextureRegion iapRegion = new TextureRegion(Assets.getDialogScreenAtlas().findRegion("role_iap"));
        // Flips a new region built from the atlas region. The region used for the left-hand figure
        // stays unflipped.
        iapRegion.flip(true, false);
        Actor iapFlipped = new TextureImage(iapRegion);
        // Mirrors the left figure: 40 units in from the box's right edge, at the same height.
        iapFlipped.setPosition(box.getX() + box.getWidth() - iapFlipped.getWidth() - 40.0F, iapRole.getY());
        this.container.addActorBefore(box, iapFlipped);
    }

    @Override
    protected void onNestedDismiss() {
        // Notifies through the same onDeclined() used by the No button.
        if (this.callback != null) {
            // Reports only the decline; no moves are granted on this path.
            this.callback.onDeclined();
        }
    }
}
