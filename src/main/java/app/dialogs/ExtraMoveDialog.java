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
import b4.Actor;
import b4.Group;
import c4.Actions;
import com.cyrira.fruitwonderland.GameApp;
import i3.TextureRegion;
import w3.Interpolation;
import w3.MathUtils;
import w3.Vector2;
import y2.Gdx;

import java.util.ArrayList;

/**
 * Out-of-moves dialog. The player can either watch a video ad for extra moves,
 * pay 150 coins, decline, or buy coins via the shop panel.
 */
public class ExtraMoveDialog extends BaseDialog {

    private CoinPanel coinLabel;
    private LevelInfo level;
    private LevelInfo.MissionType listener;
    private BoardEvents.RewardListener callback;
    private boolean ready;
    private boolean active;

    /**
     * The button handlers call rewardListener without a null check; only onPrepare guards against
     * null.
     */
    public ExtraMoveDialog(LevelInfo levelInfo,
                           ArrayList<String> names,
                           ArrayList<Integer> values,
                           LevelInfo.MissionType missionType,
                           BoardEvents.RewardListener rewardListener) {
        this.level = levelInfo;
        this.listener = missionType;
        this.callback = rewardListener;
        this.ready = true;
        this.active = true;
    }

    /** Plays a small burst of coins flying from around the screen center to the given position. */
    private void dropCoins(final float targetX, final float targetY) {
        // One overlay holds the blur and all ten coins. It is removed as a whole, so the blur
        // stays until the coins are done.
        final Group layer = new Group();
        M0(layer);

        Actor blur = new SpriteImage(Assets.getDialogScreenAtlas().l("blur"));
        blur.x0(I().m0(), I().j0());
        layer.M0(blur);

        float startX = I().m0() / 2.0F;
        float startY = I().j0() / 2.0F;
        // Each coin starts offset from the centre by a whole multiple of 50 on each axis.
        for (int i = 0; i < 10; i++) {
            final SpriteImage coin = new SpriteImage(Assets.getDialogScreenAtlas().l("coin"));
            coin.q0(1);
            coin.v0(0.1F);
            coin.s0(MathUtils.n(-3, 3) * 50 + startX,
                    MathUtils.n(-3, 3) * 50 + startY);
            layer.M0(coin);
            coin.l(Actions.H(
                    Actions.C(1.2F, 1.2F, 0.5F, Interpolation.Q),
                    Actions.e(0.5F),
                    Actions.m(targetX, targetY, 0.4F),
                    Actions.x(new Runnable() {
                        @Override
                        public void run() {
                            coin.d0();
                            ExtraMoveDialog.this.textStore.getEffect(AudioManager.EffectType.GetCoin);
                            // Only when this check passes are the overlay, blur included, removed
                            // and the balance label refreshed from save data.
                            if (layer.Z0().b == 1) {
                                layer.d0();
                                ExtraMoveDialog.this.coinLabel.setCoinCount(ExtraMoveDialog.this.saveData.f());
                            }
                        }
                    })));
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        ((GameApp) Gdx.app.p()).H("ExtraMoveDlg");
        textStore.getEffect(AudioManager.EffectType.OutOfMoveBuyMore);

        // Track how many times the player has run out of moves in this level.
        int extraMoves = this.saveData.i("extra_move_" + this.level.level);
        int modeCode = LevelInfo.LevelMode.toCode(this.level.mode);
        // The fail counter is bumped only on the first opening for this level. Running out of
        // moves again in the same level adds no further fail.
        if (extraMoves == 0) {
            // The key is mode code, "_Fail", then level; mode 2 and level 15 give "2_Fail15".
            // GameOverDialog adds to the same key.
            int failCount = this.saveData.j(modeCode + "_Fail" + this.level.level, 0) + 1;
            this.saveData.I(modeCode + "_Fail" + this.level.level, failCount);
            if (this.saveData.B()) {
                this.saveData.y(this.level.level);
            }
        }
        // Written on every opening, so every later opening for this level skips the fail bump
        // above.
        this.saveData.I("extra_move_" + this.level.level, extraMoves + 1);
        this.saveData.c();

        // Dialog background panel.
        Actor box = new TextureImage(Assets.getDialogScreenAtlas().l("box_mission"));
        box.x0(450.0F, 322.0F);
        // With the box 450 wide this is (640 - 450) / 2 = 95, which centres it on the 640-wide
        // layout used throughout this dialog.
        box.s0((640.0F - box.L()) / 2.0F, 450);
        this.container.M0(box);

        Actor titleBg = new TextureImage(Assets.getDialogScreenAtlas().l("bg_title_mission"));
        titleBg.s0(box.M() + (box.L() - titleBg.L()) / 2.0F, box.O() + box.A() - 85.0F);
        this.container.M0(titleBg);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("dlg_out_of_move"), "fntTitle");
        title.C0(titleBg.L() - 10.0F);
        title.S0(LanguageManager.getInstance().getScale("title_ask_challenge"));
        title.s0(titleBg.M() + 5.0F, titleBg.O() + 20.0F);
        title.Q0(1);
        this.container.M0(title);

        Actor model = new TextureImage(Assets.getDialogScreenAtlas().l("model_out_of_move"));
        model.s0(titleBg.M() + (titleBg.L() - model.L()) / 2.0F - 20.0F, titleBg.O() + 15.0F);
        this.container.P0(box, model);

        CountLabel askLabel = new CountLabel(LanguageManager.getInstance().getString("ask_extra_move"), "dialog_text");
        askLabel.x0(box.L() - 60.0F, 270.0F);
        askLabel.Q0(1);
        askLabel.X0(true);
        askLabel.s0(box.M() + 30.0F, box.O() + 55.0F);
        askLabel.S0(LanguageManager.getInstance().getScale("game_over_content"));
        this.container.M0(askLabel);

        Actor move5 = new SpriteImage(Assets.getDialogScreenAtlas().l("text_5_move"));
        move5.s0(box.M() + (box.L() - move5.L()) / 2.0F, box.O() + 75.0F);
        this.container.M0(move5);

        this.coinLabel = new CoinPanel();
        // Rewarded video button in the middle.
        final TouchCell videoBtn = UiFactory.createFreeButton();
        videoBtn.s0((640.0F - videoBtn.L()) / 2.0F - 15.0F, box.O() - videoBtn.A() / 2.0F + 10.0F);
        // Moves are granted only from the ad listener's b(); a() is empty, so that path grants
        // nothing.
        videoBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.p()).I("my_game", "extra_move", "video");
                ((GameApp) Gdx.app.p()).I("my_ads", "video_reward", "extra_move");
                ((GameApp) Gdx.app.p()).z(new BoardEvents.AdListener() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b() {
                        videoBtn.B0(false);
                        Vector2 point = videoBtn.Y(new Vector2(videoBtn.L() / 2.0F, 0.0F));
                        // The 5 moves are paired with a point taken from the button's bottom
                        // centre (half its width, y 0).
                        ExtraMoveDialog.this.callback.b(5, point.x, point.y);
                        ExtraMoveDialog.this.textStore.getEffect(AudioManager.EffectType.MakeSpecialLong);
                        ExtraMoveDialog.this.hideWithTransition(Actions.x(new Runnable() {
                            @Override
                            public void run() {
                                Clock clock = ExtraMoveDialog.this.saveData;
                                // The video reward count is lowered only after the hide transition
                                // ends, and is saved before the dialog is dismissed.
                                clock.I("video_reward_count", clock.i("video_reward_count") - 1);
                                ExtraMoveDialog.this.saveData.c();
                                ExtraMoveDialog.this.dismiss();
                            }
                        }));
                    }
                });
            }
        }));
        this.container.M0(videoBtn);

        // Coin-move button to the right of the video button.
        final TouchCell coinBtn = UiFactory.createCoinCountButton(150);
        coinBtn.s0(videoBtn.M() + videoBtn.L() + 20.0F, videoBtn.O());
        this.container.M0(coinBtn);
        coinBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                // Below 150 coins the tap does nothing and shows no message.
                if (ExtraMoveDialog.this.saveData.f() >= 150) {
                    ((GameApp) Gdx.app.p()).I("my_game", "extra_move", "coin");
                    ExtraMoveDialog.this.textStore.getEffect(AudioManager.EffectType.GetCoin);
                    // The price of 150 also appears in the button built above and in the "-150"
                    // text below. Change all three together.
                    ExtraMoveDialog.this.saveData.x(-150);
                    ExtraMoveDialog.this.saveData.z(150);
                    ExtraMoveDialog.this.saveData.c();
                    ExtraMoveDialog.this.coinLabel.setCoinCount(ExtraMoveDialog.this.saveData.f());

                    // Float a "-150 coins" label upward, then grant the extra moves.
                    final CountLabel gain = new CountLabel("-150 " + LanguageManager.getInstance().getString("coins"),
                            "dialog_text");
                    gain.S0(0.9F);
                    gain.s0(coinBtn.M(), coinBtn.O());
                    ExtraMoveDialog.this.container.M0(gain);
                    gain.m0(1.0F, 1.0F, 1.0F, 0.0F);
                    // Moves are granted only after the label animation ends, and the dialog starts
                    // hiding after that.
                    gain.l(Actions.G(
                            Actions.p(Actions.c(1.0F, 0.1F), Actions.j(0.0F, 100.0F, 0.4F)),
                            Actions.c(0.0F, 0.1F),
                            Actions.x(new Runnable() {
                                @Override
                                public void run() {
                                    gain.d0();
                                    Vector2 point = coinBtn.Y(new Vector2(coinBtn.L() / 2.0F, 0.0F));
                                    ExtraMoveDialog.this.callback.b(5, point.x, point.y);
                                    ExtraMoveDialog.this.hideWithTransition(Actions.x(new Runnable() {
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
        // Placed 20 left of the video button, mirroring the coin button's 20 gap on the right.
        noBtn.s0(videoBtn.M() - noBtn.L() - 20.0F, coinBtn.O());
        noBtn.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.p()).I("my_game", "extra_move", "no");
                ExtraMoveDialog.this.hideWithTransition(Actions.x(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs only after the hide finishes. It is the same a() that
                        // onPrepare calls.
                        ExtraMoveDialog.this.callback.a();
                        ExtraMoveDialog.this.dismiss();
                    }
                }));
            }
        }));
        this.container.M0(noBtn);

        // Coin balance display at the right edge.
        Actor coinPanel = this.coinLabel;
        coinPanel.s0(640.0F - coinPanel.L(), model.O() + model.A() - this.coinLabel.A() - 20.0F);
        this.container.P0(model, coinPanel);

        // Shop panel for buying coin packs directly from this dialog.
        ShopPanel shop = new ShopPanel(false);
        shop.s0((640.0F - shop.L()) / 2.0F - 20.0F, 40.0F);
        shop.setPurchaseListener(new BoardEvents.BoardCallback() {
            @Override
            public void a() {
                // After a shop purchase, coins fly to the coin panel's origin, and the balance
                // refreshes when the burst completes.
                Vector2 point = ExtraMoveDialog.this.coinLabel.Y(new Vector2(0.0F, 0.0F));
                ExtraMoveDialog.this.dropCoins(point.x, point.y);
            }
        });
        this.container.M0(shop);

        Actor coinBg = new SpriteImage(Assets.getDialogScreenAtlas().l("coin_bg2"));
        coinBg.s0((640.0F - coinBg.L()) / 2.0F, shop.O() + shop.A() - 20.0F);
        this.container.M0(coinBg);

        CountLabel buyCoin = new CountLabel(LanguageManager.getInstance().getString("buy_coin"), "dialog_text");
        buyCoin.S0(LanguageManager.getInstance().getScale("title_buy_coin"));
        buyCoin.C0(coinBg.L());
        buyCoin.Q0(1);
        buyCoin.s0(coinBg.M(), coinBg.O() + 10.0F);
        this.container.M0(buyCoin);

        Actor boxPause = new TextureImage(Assets.getDialogScreenAtlas().l("box_pause"));
        boxPause.x0(shop.L() + 100.0F, shop.A() + 50.0F);
        boxPause.s0(shop.M() - 25.0F, shop.O() - 30.0F);
        this.container.P0(shop, boxPause);

        Actor iapBtn = new TextureImage(Assets.getDialogScreenAtlas().l("role_iap"));
        iapBtn.s0(box.M() + 40.0F, box.O() - iapBtn.A() + 10.0F);
        this.container.P0(box, iapBtn);

        // Mirrored duplicate of the IAP decoration on the right side.
        TextureRegion iapRegion = new TextureRegion(Assets.getDialogScreenAtlas().l("role_iap"));
        iapRegion.a(true, false);
        Actor iapFlipped = new TextureImage(iapRegion);
        // 40 in from the box's right edge, matching the left copy's 40 from the left edge.
        iapFlipped.s0(box.M() + box.L() - iapFlipped.L() - 40.0F, iapBtn.O());
        this.container.P0(box, iapFlipped);
    }

    @Override
    protected void onPrepare() {
        // Notifies through the same a() used by the No button.
        if (this.callback != null) {
            this.callback.a();
        }
    }
}
