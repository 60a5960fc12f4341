/*
 * Shows the daily reward wheel. Once the group is on a stage, buildScreen lays out the wheel, spin
 * button, title, coin panel and exit buttons, and binds one spin action to both the spin button
 * and the wheel centre. That action calls spin, which draws a weighted reward and rotates the
 * wheel; when the rotation ends it calls showRewardIcon and collectReward, and collectReward adds
 * rewardAmount to the profile under the reward's key. The x2 button made in showRewardIcon hands
 * over to VideoRewardRunnable and RewardAdListener, which read and change this screen's package
 * fields to credit the reward a second time.
 */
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
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

import java.util.ArrayList;

public class DailyRewardScreen extends Group {

    // === Fields ===
    boolean active;

    /**
     * Holds coins and booster counts; each write to it here and in RewardAdListener is followed by
     * flush.
     */
    Clock profile;
    /**
     * Set by spin to a booster name, or to "Coin" for the numeric slices; the if-chains in
     * showRewardIcon and collectReward map it to a profile key and an icon.
     */
    String rewardType;
    /**
     * 1 for a booster, or 10 to 40 for coins.
     */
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
    private AudioManager audio;
    /**
     * The first spin is free; later spins cost 70 coins.
     */
    boolean firstClick = true;
    float startY = 0;
    boolean ready = true;
    /**
     * Set when the x2 video starts; while it is true, showRewardIcon does nothing.
     */
    boolean adWatching = false;
    FreeCoinDialog2 freeCoinDialog;

    // === Constructor ===
    public DailyRewardScreen() {
        // Only services are fetched here; the layout is built in buildScreen, which reads
        // getStage() and so must run after this group is added to a stage.
        GameApp app = (GameApp) Gdx.app.getApplicationListener();
        profile = app.getClock();
        audio = app.getAudioManager();
        active = true;
    }

    // === Show Reward Icon After Spin ===
    private void showRewardIcon() {
        // active turns false once the video reward is granted, and adWatching is true while a
        // video runs, so the x2 offer is not made again.
        if (!active) return;
        if (adWatching) return;

        continueButton.setVisible(true);

        String icon;
        String keyName;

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
        // Both buttons share one row split by three equal gaps: with a stage 800 wide and buttons
        // 200 wide the gap is 133.3, so this button sits at 133.3 and continueButton at 466.7.
        float posX = (getStage().getWidth() - continueButton.getWidth() * 2) / 3f;
        rewardIcon.setPosition(posX, continueButton.getY());
        rewardIcon.bindClick(Actions.run(new VideoRewardRunnable(this, keyName)));
        addActor(rewardIcon);
    }

    // === Display Reward Result on Screen ===
    private void collectReward() {
        // Any earlier result panel is removed first, so only one is shown.
        if (rewardPanel != null) {
            rewardPanel.remove();
            rewardPanel = null;
        }

        rewardPanel = new Group();
        rewardPanel.setY(titleLabel.getY() - 20);
        addActor(rewardPanel);


        // For the 40-coin slice the text is the "you_got" string followed by " +40".
        CountLabel label = new CountLabel(
                LanguageManager.getInstance().getString("you_got") + " +" + rewardAmount,
                "fntTitle"
        );
        // 8 is Align.left.
        label.setAlignment(8);
        label.setWidth(240);
        label.setPosition(titleLabel.getX() + 10, 22);
        label.setFontScale(LanguageManager.getInstance().getScale("reward_result_title"));
        rewardPanel.addActor(label);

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
        // The reward is added to the current profile value and saved at once; the coin panel is
        // then refreshed from getCoins().
        int oldValue = profile.getInteger(boosterKey);
        profile.putInteger(boosterKey, oldValue + rewardAmount);
        profile.flush();
        coinLabel.setCoinCount(profile.getCoins());

        SpriteImage icon = new SpriteImage(Assets.getDialogScreenAtlas().findRegion(imageName));
        icon.setOrigin(Align.bottomLeft);
        // The icon goes 10 units right of the text's preferred width, so it follows the text in
        // any language.
        icon.setX(label.getX() + label.getPrefWidth() + 10);

        // Only the coin sprite is drawn at 0.7 scale; both kinds share y 20.
        if (imageName.equals("coin")) {
            icon.setY(20);
            icon.setScale(0.7f);
        } else {
            icon.setY(20);
        }

        rewardPanel.addActor(icon);

        // Keeps the hand above the newly added panel.
        hand.toFront();
    }

    // === Spin Tap Action ===
    private RunnableAction createSpinAction(boolean autoSpin) {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                // Any open free-coin dialog is closed before anything else.
                if (freeCoinDialog != null) {
                    freeCoinDialog.remove();
                    freeCoinDialog = null;
                }

                spinButton.setVisible(false);

                // Each tap after the first checks for 70 coins; with fewer, the action ends here
                // after the spin button has been hidden, with no charge and no spin.
                if (!firstClick) {
                    if (profile.getCoins() < 70) {
                        if (freeCoinDialog != null) {
                            freeCoinDialog.remove();
                            freeCoinDialog = null;
                        }
                        return;
                    }

                    // The charge is saved before the wheel turns, and a sliding "-70" label
                    // appears next to the spin button.
                    profile.addCoins(-70);
                    profile.flush();

                    CountLabel lose = new CountLabel("-70 " + LanguageManager.getInstance().getString("coins"), "dialog_text");
                    lose.setFontScale(0.8f);
                    lose.setPosition(spinButton.getX() + 15, spinButton.getY());
                    UiFactory.animateSlideIn(lose, 0.7f, 100);
                    addActor(lose);

                    coinLabel.setCoinCount(profile.getCoins());
                }

                hand.setVisible(false);
                // Disabling both tap targets stops another spin, and another charge, while the
                // wheel is turning.
                centerCircle.setTouchable(Touchable.disabled);
                spinButton.setTouchable(Touchable.disabled);
                wheel.setRotation(0);
                spin();

                if (hint != null) {
                    hint.setVisible(false);
                }

                if (firstClick) {
                    spinButton.setVisible(false);
                }

                firstClick = false;
            }
        });
    }

    // === Spin Animation Logic ===
    private void spin() {
        // Rotation is reset so the angle computed below is measured from the wheel's rest
        // position.
        wheel.setRotation(0);
        audio.getEffect(AudioManager.EffectType.DailyReward);

        String selected = "";
        // Every value here must also appear in wheelSlices; otherwise selected stays empty and
        // rand keeps the raw draw instead of a slice index.
        String[] rewards = {"10", "Color", "40", "Hammer", "30", "ThunderH", "20", "Boom", "20", "30", "Hammer", "20", "30"};
        // MathUtils.random(0, 12) returns an int from 0 to 12 inclusive, one index into rewards;
        // "20" and "30" appear three times each and "Hammer" twice, so those outcomes come up 3, 3
        // and 2 times in 13.
        float rand = MathUtils.random(0, 12);

        // Wheel slice order
        String[] wheelSlices = {"10", "ThunderH", "40", "Color", "30", "Hammer", "20", "Boom"};

        // rand changes from an index into rewards to the slice index of the same value: for a draw
        // of 1 ("Color") the loop stops at i = 3, so rand becomes 3.
        for (int i = 0; i < wheelSlices.length; i++) {
            if (!wheelSlices[i].equals(rewards[(int) rand])) continue;
            selected = wheelSlices[i];
            rand = i;
            break;
        }

        // Example: 5 full turns, slice 3 and an offset of 20 give angle 45 * 3 + 20 = 155 and
        // total -5 * 360 - 155 = -1955 degrees; because the offset runs from 5 to 40, the wheel
        // stops at least 5 degrees from either edge of the slice.
        float spins = MathUtils.random(4, 8);
        float slice = (float) 360 / 8;
        float angle = (slice * rand) + MathUtils.random(5, slice - 5);
        float total = -spins * 360 - angle;

        rewardType = selected;
        // Boosters are worth one; a numeric slice such as "40" becomes 40 coins with rewardType
        // "Coin".
        rewardAmount = 1;

        if (rewardType.equals("10") || rewardType.equals("20") || rewardType.equals("30") || rewardType.equals("40")) {
            rewardAmount = Integer.parseInt(rewardType);
            rewardType = "Coin";
        }

        // The result is applied only after the 3 s spin and a 0.5 s pause, so the profile changes
        // once the wheel has stopped.
        wheel.addAction(
                Actions.sequence(
                        Actions.rotateBy(total, 3f, Interpolation.circleOut),
                        Actions.delay(0.5f),
                        Actions.run(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        audio.getEffect(AudioManager.EffectType.GetCoin);
                                        // When bonusButton is null, the spin button is removed and
                                        // the x2 offer is shown, unless a video is already
                                        // running.
                                        if (bonusButton == null) {
                                            spinButton.remove();

                                            if (!adWatching) showRewardIcon();
                                        }

                                        // The title is hidden, and the result panel, placed 20
                                        // below its y, takes its place.
                                        titleLabel.setVisible(false);
                                        collectReward();
                                    }
                                }
                        )
                )
        );
    }

    // === Remove Screen and Unload Atlas ===
    @Override
    public boolean remove() {

        // Both exit buttons call remove before changing scene, so the lucky.pak handling sits here
        // rather than in each handler.
        if (((GameApp) Gdx.app.getApplicationListener()).getAssetManager().isLoaded("lucky.pak")) {
            ((GameApp) Gdx.app.getApplicationListener()).getAssetManager().unload("lucky.pak");
        }
        System.out.println("Lucyk remove");

        return super.remove();
    }

    // === Initialize Daily Reward Screen UI ===
    public void buildScreen() {

        // === Background blur ===
        blurBackground = new TextureImage(Assets.getDialogScreenAtlas().findRegion("blur"));
        blurBackground.setPosition(0, 0);
        blurBackground.setSize(800, 1344);
        addActor(blurBackground);

        // === Atlas ===
        atlas = Assets.loadAtlas("lucky" + ".pak");
        audio.updateMusic(AudioManager.Scene.Menu, true);

        // === Circle with arrow ===
        Image circle = new Image(atlas.findRegion("on_circle"));
        // getStage() is read here, so buildScreen needs a stage; the wheel's circle is centred
        // across the stage at y 200.
        circle.setPosition((getStage().getWidth() - circle.getWidth()) / 2f, 200);
        circle.setOrigin(circle.getWidth() / 2f, circle.getHeight() / 2f);
        addActor(circle);

        // This local startY, the top of the circle plus 20, places the title; the field of the
        // same name is set to the circle's y further down.
        float startY = circle.getY() + circle.getHeight() + 20f;

        wheel = new Image(atlas.findRegion("bonus"));
        // The wheel is centred on the circle, then moved 2 left and 1 up; its origin is at its
        // centre, so rotateBy turns it in place.
        wheel.setPosition(circle.getX() + (circle.getWidth() - wheel.getWidth()) / 2f - 2, circle.getY() + (circle.getHeight() - wheel.getHeight()) / 2f + 1);
        wheel.setOrigin(wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        addActor(wheel);

        // === Center circle ===
        centerCircle = new TouchCell(atlas.findRegion("center_circle"));
        centerCircle.setPosition(wheel.getX() + (wheel.getWidth() - centerCircle.getWidth()) / 2f, wheel.getY() + (wheel.getHeight() - centerCircle.getHeight()) / 2f);
        addActor(centerCircle);

        // === Spin button ===
        spinButton = UiFactory.createLevelButtonScaled(
                LanguageManager.getInstance().getString("btn_spin"),
                LanguageManager.getInstance().getScale("spin_button")
        );
        spinButton.setPosition(wheel.getX() + (wheel.getWidth() - spinButton.getWidth()) / 2f, wheel.getY() - spinButton.getHeight() - 50f);
        addActor(spinButton);

        // === Dailty title ===
        titleBackground = new SpriteImage(atlas.findRegion("title_bg"));
        titleBackground.setPosition((getStage().getWidth() - titleBackground.getWidth()) / 2f, startY + 92f);
        addActor(titleBackground);
        titleLabel = new CountLabel(LanguageManager.getInstance().getString("daily_reward"), "fntTitle");
        titleLabel.setWidth(287);
        titleLabel.setPosition(titleBackground.getX() + 30, titleBackground.getY() + 55);
        titleLabel.setAlignment(1);
        titleLabel.setFontScale(LanguageManager.getInstance().getScale("reward_title"));
        addActor(titleLabel);

        // === Hand ===
        hand = new TouchCell(atlas.findRegion("hand"));
        // The hand points at the spin button from below its middle; it takes no touches, so taps
        // reach the button beneath.
        hand.setPosition(spinButton.getX() + (spinButton.getWidth()) / 2 - 5, spinButton.getY() + spinButton.getHeight() / 2 - hand.getHeight() - 10);
        hand.setTouchable(Touchable.disabled);
        addActor(hand);
        hand.pulse();

        // === Arrow ===
        arrow = new Image(atlas.findRegion("arrow"));
        arrow.setPosition((getStage().getWidth() - arrow.getWidth()) / 2f, circle.getY() + circle.getHeight() - arrow.getHeight() - 3);
        addActor(arrow);
        this.startY = circle.getY();

        // === Click action ===
        RunnableAction spinAction = createSpinAction(false);
        // One RunnableAction is bound to both the spin button and the wheel centre, so a tap on
        // either runs the same spin steps.
        spinButton.bindClick(spinAction);
        centerCircle.bindClick(spinAction);

        // === Coin panel ===
        coinLabel = new CoinPanel();
        coinLabel.setPosition(titleBackground.getX() + 30, titleBackground.getY() - 80);
        addActor(coinLabel);

        nextButton = UiFactory.createBlueSquareButton(Assets.getDialogScreenAtlas().findRegion("next_icon"));
        // Placed 20 from the right edge and level with the coin panel; a tap removes this screen
        // and goes home.
        nextButton.setPosition(getStage().getWidth() - nextButton.getWidth() - 20, coinLabel.getY());
        addActor(nextButton);
        nextButton.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();

                ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.HOME);
            }
        }));

        //ContinueTextLabel
        continueButton = UiFactory.createIconButton(
                Assets.getDialogScreenAtlas().findRegion("continue_icon"),
                LanguageManager.getInstance().getString("play"),
                1.0f,
                160f
        );

        // continueButton takes the second slot, at two gaps plus one button width; showRewardIcon
        // fills the first slot.
        float space = (getStage().getWidth() - continueButton.getWidth() * 2) / 3f;
        continueButton.setPosition(space + space + continueButton.getWidth(), wheel.getY() - continueButton.getHeight() - 50f);

        addActor(continueButton);
        continueButton.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
                ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.HOME);
            }
        }));

        // This setVisible(false) is reversed by setVisible(true) in showRewardIcon after a spin.
        continueButton.setVisible(false);

        ArrayList<AudioManager.EffectType> spinSound = new ArrayList<>();
        spinSound.add(AudioManager.EffectType.DailyReward);
        audio.preloadEffects(spinSound);
    }
}
