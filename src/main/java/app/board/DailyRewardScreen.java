package app.board;

import app.dialogs.FreeCoinDialog2;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.Clock;
import app.ui.AudioManager;
import app.ui.LanguageManager;
import app.ui.SceneManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cyrira.fruitwonderland.GameApp;

import java.util.ArrayList;

/**
 * Daily spin wheel. The first spin is free and each later one costs 70 coins. The result goes into
 * the profile, and a rewarded video can grant it a second time, after which the screen returns
 * home.
 */
public class DailyRewardScreen extends Group {

    // === Fields ===
    boolean active;

    Clock profile;
    String rewardType;
    int rewardAmount;

    TextureAtlas atlas;
    TextureImage blurBackground;
    Image wheel;
    Image arrow;
    TouchCell spinButton;
    TouchCell centerCircle;
    TouchCell hand;
    TouchCell continueButton;
    TouchCell rewardIcon;
    TouchCell nextButton;
    TouchCell bonusButton;
    SpriteImage titleBackground;
    CountLabel titleLabel;
    CoinPanel coinLabel;
    Group rewardPanel;
    SpriteImage hint;
    private AudioManager analytics;
    /**
     * True until the first spin handler finishes; while true, the 70-coin charge is skipped.
     */
    boolean firstClick = true;
    float startY = 0;
    boolean ready = true;
    /**
     * Set when a rewarded video starts; showRewardIcon and the spin's end callback both check it,
     * so the video offer is not rebuilt during or after the ad.
     */
    boolean adWatching = false;
    FreeCoinDialog2 freeCoinDialog;

    // === Constructor ===
    public DailyRewardScreen() {
        GameApp app = (GameApp) Gdx.a.p();
        profile = app.getProfile();
        analytics = app.getAudioManager();
        // Set to false by the ad listener once the second grant is made, which makes
        // showRewardIcon return early.
        active = true;
    }

    // === Show Reward Icon After Spin ===
    private void showRewardIcon() {
        if (!active) return;
        if (adWatching) return;

        continueButton.B0(true);

        String icon;
        String keyName;

        // These keys must match collectReward. ThunderH is stored under the profile key Thunder,
        // and any other type, including Coin, falls back to Coin.
        if (rewardType.equals("Boom")) {
            keyName = "Boom";
            icon = "bomb";
        } else if (rewardType.equals("ThunderV")) {
            keyName = "ThunderV";
            icon = "thunderv";
        } else if (rewardType.equals("ThunderH")) {
            keyName = "Thunder";
            icon = "thunder";
        } else if (rewardType.equals("Hammer")) {
            keyName = "Hammer";
            icon = "collect_fruit";
        } else if (rewardType.equals("Color")) {
            keyName = "Color";
            icon = "harvest";
        } else {
            keyName = "Coin";
            icon = "coin";
        }

        rewardIcon = UiFactory.createVideoLabelButton(icon, "x2", 170);
        // Two buttons share the row with three equal gaps, and the icon takes the left slot. E.g.
        // a width of 800 and buttons 160 wide give gaps of 160, so the icon sits at 160 and
        // continue at 480.
        float posX = (I().m0() - continueButton.L() * 2) / 3f;
        rewardIcon.s0(posX, continueButton.O());
        // keyName rather than rewardType is passed on, so the second grant lands on the same
        // profile key as the first.
        rewardIcon.bindClick(Actions.x(new VideoRewardRunnable(this, keyName)));
        M0(rewardIcon);
    }

    // === Display Reward Result on Screen ===
    private void collectReward() {
        // Any previous panel is dropped first, so repeated results do not stack.
        if (rewardPanel != null) {
            rewardPanel.d0();
            rewardPanel = null;
        }

        rewardPanel = new Group();
        rewardPanel.E0(titleLabel.O() - 20);
        M0(rewardPanel);


        CountLabel label = new CountLabel(
                LanguageManager.getInstance().getString("you_got") + " +" + rewardAmount,
                "fntTitle"
        );
        label.Q0(8);
        label.C0(240);
        label.s0(titleLabel.M() + 10, 22);
        label.S0(LanguageManager.getInstance().getScale("reward_result_title"));
        rewardPanel.M0(label);

        String imageName;
        String boosterKey;


        if (rewardType.equals("Boom")) {
            imageName = "bomb";
            boosterKey = "Boom";
        } else if (rewardType.equals("ThunderV")) {
            imageName = "thunderv";
            boosterKey = "ThunderV";
        } else if (rewardType.equals("ThunderH")) {
            imageName = "thunder";
            boosterKey = "Thunder";
        } else if (rewardType.equals("Color")) {
            imageName = "harvest";
            boosterKey = "Color";
        } else if (rewardType.equals("Hammer")) {
            imageName = "collect_fruit";
            boosterKey = "Hammer";
        } else {
            imageName = "coin";
            boosterKey = "Coin";
        }
        // The profile is updated and saved before the coin label reads the total back.
        int oldValue = profile.getInt(boosterKey);
        profile.putInt(boosterKey, oldValue + rewardAmount);
        profile.save();
        coinLabel.setCoinCount(profile.getCoins());

        SpriteImage icon = new SpriteImage(Assets.getDialogScreenAtlas().l(imageName));
        icon.q0(12);
        icon.D0(label.M() + label.c() + 10);

        if (imageName.equals("coin")) {
            icon.E0(20);
            icon.v0(0.7f);
        } else {
            icon.E0(20);
        }

        rewardPanel.M0(icon);

        hand.K0();
    }

    // === Reward Logic After Spin ===
    private RunnableAction createSpinEndAction(boolean autoSpin) {
        return Actions.x(new Runnable() {
            @Override
            public void run() {
                if (freeCoinDialog != null) {
                    freeCoinDialog.d0();
                    freeCoinDialog = null;
                }

                spinButton.B0(false);

                // Later spins need 70 coins. With fewer, the handler returns before touch is
                // disabled, so the controls still accept taps.
                if (!firstClick) {
                    if (profile.getCoins() < 70) {
                        if (freeCoinDialog != null) {
                            freeCoinDialog.d0();
                            freeCoinDialog = null;
                        }
                        return;
                    }

                    profile.addCoins(-70);
                    profile.save();

                    CountLabel lose = new CountLabel("-7 " + LanguageManager.getInstance().getString("coins"), "dialog_text");
                    lose.S0(0.8f);
                    lose.s0(spinButton.M() + 15, spinButton.O());
                    UiFactory.animateSlideIn(lose, 0.7f, 100);
                    M0(lose);

                    coinLabel.setCoinCount(profile.getCoins());
                }

                // Touch is disabled on both spin controls before spin(), so a second tap cannot
                // start another rotation.
                hand.B0(false);
                centerCircle.z0(Touchable.disabled);
                spinButton.z0(Touchable.disabled);
                wheel.u0(0);
                spin();

                if (hint != null) {
                    hint.B0(false);
                }

                if (firstClick) {
                    spinButton.B0(false);
                }

                // Cleared last, so this handler's first run is the free spin.
                firstClick = false;
            }
        });
    }

    // === Spin Animation Logic ===
    private void spin() {
        wheel.u0(0);
        analytics.getEffect(AudioManager.EffectType.DailyReward);

        String selected = "";
        // Every value here must also appear in rewardWeights; otherwise selected stays empty and
        // rand keeps the raw draw instead of a slice index.
        String[] rewards = {"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom", "20", "30", "Hammer", "20", "30"};
        float rand = MathUtils.n(0, 12);

        // Wheel slice order
        String[] rewardWeights = {"10", "ThunderH", "40", "Color", "30", "Hammer", "20", "Boom"};

        for (int i = 0; i < rewardWeights.length; i++) {
            if (!rewardWeights[i].equals(rewards[(int) rand])) continue;
            selected = rewardWeights[i];
            rand = i;
            break;
        }

        float spins = MathUtils.n(4, 8);
        // Eight slices of 45 degrees each; slice * rand is where the chosen slice begins, e.g. 90
        // degrees for index 2 ("40").
        float slice = (float) 360 / 8;
        float angle = (slice * rand) + MathUtils.l(5, slice - 5);
        // Negative total: whole turns times 360 plus the slice angle, all in the same direction.
        float total = -spins * 360 - angle;

        rewardType = selected;
        rewardAmount = 1;

        // Coin slices carry their amount in the label: "40" becomes 40 of type Coin, while
        // boosters stay at 1.
        if (rewardType.equals("10") || rewardType.equals("20") || rewardType.equals("30") || rewardType.equals("40")) {
            rewardAmount = Integer.parseInt(rewardType);
            rewardType = "Coin";
        }

        wheel.l(
                Actions.G(
                        Actions.u(total, 3f, Interpolation.I),
                        Actions.e(0.5f),
                        Actions.x(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        analytics.getEffect(AudioManager.EffectType.GetCoin);
                                        if (bonusButton == null) {
                                            spinButton.d0();

                                            if (!adWatching) showRewardIcon();
                                        }

                                        titleLabel.B0(false);
                                        // The reward is granted here on every spin; the video only
                                        // adds a second grant.
                                        collectReward();
                                    }
                                }
                        )
                )
        );
    }

    // === Remove Screen and Unload Atlas ===
    @Override
    public boolean d0() {

        // Both exit buttons call d0 before changing scene, so the lucky.pak handling sits here
        // rather than in each handler.
        if (((GameApp) Gdx.a.p()).getAssetManager().Y("lucky.pak")) {
            ((GameApp) Gdx.a.p()).getAssetManager().g0("lucky.pak");
        }
        System.out.println("Lucyk remove");

        return super.d0();
    }

    // === Initialize Daily Reward Screen UI ===
    public void buildScreen() {

        // === Background blur ===
        blurBackground = new TextureImage(Assets.getDialogScreenAtlas().l("blur"));
        blurBackground.s0(0, 0);
        blurBackground.x0(800, 1344);
        M0(blurBackground);

        // === Atlas ===
        atlas = Assets.loadAtlas("lucky" + ".pak");
        analytics.updateMusic(AudioManager.Scene.Menu, true);

        // === Circle with arrow ===
        Image circle = new Image(atlas.l("on_circle"));
        circle.s0((I().m0() - circle.L()) / 2f, 200);
        circle.p0(circle.L() / 2f, circle.A() / 2f);
        M0(circle);

        // This local startY, the circle top plus 20, places the title; the field of the same name
        // is set to the circle's bottom further down.
        float startY = circle.O() + circle.A() + 20f;

        wheel = new Image(atlas.l("bonus"));
        wheel.s0(circle.M() + (circle.L() - wheel.L()) / 2f - 2, circle.O() + (circle.A() - wheel.A()) / 2f + 1);
        wheel.p0(wheel.L() / 2f, wheel.A() / 2f);
        M0(wheel);

        // === Center circle ===
        centerCircle = new TouchCell(atlas.l("center_circle"));
        centerCircle.s0(wheel.M() + (wheel.L() - centerCircle.L()) / 2f, wheel.O() + (wheel.A() - centerCircle.A()) / 2f);
        M0(centerCircle);

        // === Spin button ===
        spinButton = UiFactory.createLevelButtonScaled(
                LanguageManager.getInstance().getString("btn_spin"),
                LanguageManager.getInstance().getScale("spin_button")
        );
        spinButton.s0(wheel.M() + (wheel.L() - spinButton.L()) / 2f, wheel.O() - spinButton.A() - 50f);
        M0(spinButton);

        // === Dailty title ===
        titleBackground = new SpriteImage(atlas.l("title_bg"));
        titleBackground.s0((I().m0() - titleBackground.L()) / 2f, startY + 92f);
        M0(titleBackground);
        titleLabel = new CountLabel(LanguageManager.getInstance().getString("daily_reward"), "fntTitle");
        titleLabel.C0(287);
        titleLabel.s0(titleBackground.M() + 30, titleBackground.O() + 55);
        titleLabel.Q0(1);
        titleLabel.S0(LanguageManager.getInstance().getScale("reward_title"));
        M0(titleLabel);

        // === Hand ===
        hand = new TouchCell(atlas.l("hand"));
        hand.s0(spinButton.M() + (spinButton.L()) / 2 - 5, spinButton.O() + spinButton.A() / 2 - hand.A() - 10);
        hand.z0(Touchable.disabled);
        M0(hand);
        hand.pulse();

        // === Arrow ===
        arrow = new Image(atlas.l("arrow"));
        arrow.s0((I().m0() - arrow.L()) / 2f, circle.O() + circle.A() - arrow.A() - 3);
        M0(arrow);
        this.startY = circle.O();

        // === Click action ===
        RunnableAction spinAction = createSpinEndAction(false);
        spinButton.bindClick(spinAction);
        centerCircle.bindClick(spinAction);

        // === Coin panel ===
        coinLabel = new CoinPanel();
        coinLabel.s0(titleBackground.M() + 30, titleBackground.O() - 80);
        M0(coinLabel);

        nextButton = UiFactory.createBlueSquareButton(Assets.getDialogScreenAtlas().l("next_icon"));
        nextButton.s0(I().m0() - nextButton.L() - 20, coinLabel.O());
        M0(nextButton);
        nextButton.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                d0();

                ((GameApp) Gdx.a.p()).getSceneManager().changeScene(SceneManager.SceneType.HOME);
            }
        }));

        //ContinueTextLabel
        continueButton = UiFactory.createIconButton(
                Assets.getDialogScreenAtlas().l("continue_icon"),
                LanguageManager.getInstance().getString("play"),
                1.0f,
                160f
        );

        // Same three-gap split as showRewardIcon; continue takes the right slot.
        float space = (I().m0() - continueButton.L() * 2) / 3f;
        continueButton.s0(space + space + continueButton.L(), wheel.O() - continueButton.A() - 50f);

        M0(continueButton);
        continueButton.bindClick(Actions.x(new Runnable() {
            @Override
            public void run() {
                d0();
                ((GameApp) Gdx.a.p()).getSceneManager().changeScene(SceneManager.SceneType.HOME);
            }
        }));

        // This B0(false) is reversed by B0(true) in showRewardIcon after a spin.
        continueButton.B0(false);

        // The spin sound is preloaded so the first spin can play it without waiting.
        ArrayList<AudioManager.EffectType> spinSound = new ArrayList<>();
        spinSound.add(AudioManager.EffectType.DailyReward);
        analytics.preloadEffects(spinSound);
    }
}
