/*
 * Shows the level-complete dialog. buildLayout records the finished level's best score, next-level
 * unlock, stars and reset counters in saveData, reports them to GameApp, and lays out the banner,
 * grey star slots, score rows, coin panel and the home, replay and next buttons. showIn slides the
 * container in and then calls activate, which starts the score count-up in act and may offer a
 * rewarded coin video. Once act reaches the final score, it spawns the earned stars, whose second
 * and third arrivals fly coins into the panel, and two seconds later it may open the rate prompt.
 * Star coins are held in pendingCoins and credited one flight at a time, and whatever is left is
 * credited when the dialog hides.
 */
package app.dialogs;

import app.board.CoinPanel;
import app.board.CountLabel;
import app.board.BackgroundPicker;
import app.board.SpineSprite;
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

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

import com.cyrira.fruitwonderland.GameApp;

/**
 * Reads the finished level and its score from the GameScreen2 passed to the constructor, so that
 * screen must still hold the played level when buildLayout runs.
 */
public class WinDialog extends BaseDialog{
    /**
     * Star reward coins not yet credited to saveData. buildLayout sets it to (starCount-1)*10,
     * each landed coin flight takes 10 off, and hideWithTransition credits whatever remains.
     */
    private int pendingCoins;
    /**
     * A coin total that is reloaded from saveData at layout and after the rate prompt closes, and
     * bumped for each flying star coin; the coin panel itself is refreshed from saveData, not from
     * this field.
     */
    private int coins;
    /**
     * The best score saved before this win. It is read before the new score is stored, so act can
     * tell whether this run set a record.
     */
    private int bestScore;
    FreeCoinDialog videoButton;
    /**
     * Set when activate opens the video coin offer; it keeps the rate prompt from opening in this
     * dialog.
     */
    private boolean watchedVideo;
    private boolean dismissed;
    private CoinPanel coinDisplay;
    private CountLabel scoreLabel;
    private Group banner;
    private LevelInfo level;
    private TextureImage winBanner;
    /**
     * IncreasePoint while act counts the score up, and Active once the score has reached
     * targetScore, so the star reveal runs only once.
     */
    private DialogState dialogState;
    /**
     * The final score taken from the game screen; shownScore moves toward it each frame.
     */
    private int targetScore;
    private int shownScore;
    /**
     * Always 1 to 3, chosen by comparing targetScore with the level's star2 and star3 thresholds.
     */
    private int starCount;
    /**
     * The numeric mode code from LevelInfo.LevelMode.toCode, used in save keys and reports.
     */
    private int gameMode;
    private TextureImage missionBox;
    private GameScreen2 gameScreen;
    /**
     * Flies one coin from a star to the coin panel. It fades in over 0.1s, moves in 0.5s to a
     * point five units inside the panel's corner, fades out and removes itself. It credits 10
     * coins only while pendingCoins is positive, so a flight that lands after hideWithTransition
     * has credited the balance adds nothing a second time. The panel is refreshed from saveData
     * either way.
     */
    private void flyCoinToCounter(float x,float y){
        final TextureImage img =new TextureImage(Assets.getDialogScreenAtlas().findRegion("coin"));
        img.setPosition(x, y);
        img.setColor(1,1,1,0);
        container.addActor(img);
        audioManager.getEffect(AudioManager.EffectType.GetCoin);
        img.addAction(Actions.sequence(
                Actions.alpha(1,0.1f),
                Actions.moveTo(coinDisplay.getX()+5, coinDisplay.getY() + 5, 0.5f),
                Actions.alpha(0,0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        img.remove();
                        if(pendingCoins>0){
                            saveData.addCoins(10);
                            saveData.flush();
                            pendingCoins-=10;
                        }
                        coinDisplay.setCoinCount(saveData.getCoins());
                    }
                })
        ));
    }
    /**
     * Plays a reward of ten coins flying to (targetX, targetY), which callers pass as the coin
     * panel's stage position, and credits count coins once at the end. The group is added to the
     * dialog itself, not to the container, with a blur image the size of the game screen behind
     * the coins.
     */
    private void spawnCoinShower(float targetX,float targetY,final int count){
        final Group group =new Group();
        addActor(group);
        {
            // The blur is the group's first child and is never removed on its own, so it stays in
            // the group after every coin has gone.
            final SpriteImage imgBg =new SpriteImage(Assets.getDialogScreenAtlas().findRegion("blur"));
            imgBg.setSize(gameScreen.getWidth(),gameScreen.getHeight());
            group.addActor(imgBg);
        }
        float centerX=gameScreen.getWidth()/2;
        float centerY=gameScreen.getHeight()/2;
        for(int i=0;i<10;++i){
            final SpriteImage img =new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"));
            img.setOrigin(Align.center);
            img.setScale(0.1f);
            // Each coin starts on a 7 by 7 grid around the screen center. random(-3,3)*50 gives
            // offsets from -150 to 150 in steps of 50, so two coins can share a spot.
            img.setPosition(MathUtils.random(-3, 3)*50 + centerX, MathUtils.random(-3, 3)*50 + centerY);
            group.addActor(img);
            // Each coin bounces for 0.5s from scale 0.1 to 1.2, pauses 0.5s, then moves for 0.4s
            // to the target, so all ten land about 1.4s after the call.
            img.addAction(Actions.sequence(
                    Actions.scaleTo(1.2f,1.2f,0.5f, Interpolation.bounceIn),
                    Actions.delay(0.5f),
                    Actions.moveTo(targetX,targetY,0.4f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            img.remove();
                            audioManager.getEffect(AudioManager.EffectType.GetCoin);
                            // only the blur background is left once every coin has arrived
                            if(group.getChildren().size == 1) {
                                group.remove();
                                // Credited once for the whole shower, not per coin: with count
                                // 100, the balance rises by 100 only after the tenth coin lands.
                                saveData.addCoins(count);
                                saveData.flush();
                                coinDisplay.setCoinCount(saveData.getCoins());
                            }
                        }
                    })
            ));
        }
    }
    /**
     * The win background sound starts at construction, before any layout.
     */
    public WinDialog(GameScreen2 gameScreen){
        super();
        dismissed=false;
        audioManager.getEffect(AudioManager.EffectType.WinDialogBg);
        this.gameScreen=gameScreen;
    }
    /**
     * Drops an earned star from scale 12 down to 1 with a bounce, after delay seconds, over the
     * grey slot at the same spot. A star with a positive delay also sends a coin to the panel. act
     * passes delays 0, 0.4 and 0.8, so three stars fly two coins, which matches a pendingCoins of
     * 20.
     */
    private void spawnStar(final float x,final float y,final float delay,float rotate){
        Actor img =new SpriteImage(Assets.getDialogScreenAtlas().findRegion("win_star_active"));
        img.setTouchable(Touchable.disabled);
        img.setOrigin(img.getWidth()/2 , img.getHeight()/2);
        img.setRotation(rotate);
        img.setPosition(x, y);
        img.setColor(1,1,1,0);
        img.setScale(12, 12);
        container.addActor(img);
        img.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                        Actions.alpha(1,0.2f),
                        Actions.scaleTo(1, 1, 0.4f, Interpolation.bounceOut)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        audioManager.getEffect(AudioManager.EffectType.Select);
                        // The first star, spawned with delay 0, earns no coin, because the star
                        // reward is (starCount-1)*10.
                        if(delay>0){
                            coins++;
                            flyCoinToCounter(x+20,y+20);
                        }
                        // The spine effect sits 75 units right of and above the star's corner.
                        final SpineSprite sprite=new SpineSprite("effects/win_star_bg2.xml", Assets.getDefaultLevelAtlas());
                        sprite.setPosition(x+75,y+75);
                        container.addActor(sprite);
                        sprite.stopAnimation();
                    }
                })
        ));
    }
    /**
     * Adds an empty star slot that fades in over 0.2s after delay. buildLayout adds all three
     * slots before any earned star exists, so earned stars are drawn on top of them.
     */
    private void spawnGreyStar(float x,float y,float rotate,float delay){
        Actor img =new SpriteImage(Assets.getDialogScreenAtlas().findRegion("win_star_grey"));
        img.setOrigin(img.getWidth()/2 , img.getHeight()/2);
        img.setRotation(rotate);
        img.setPosition(x, y);
        img.setColor(1,1,1,0);
        container.addActor(img);
        img.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.alpha(1,0.2f)
        ));
    }
    /**
     * Builds the best and score rows inside missionBox, so missionBox must be placed first. Each
     * value sits 140 units right of its caption and 8 units higher. scoreLabel starts at "0" and
     * is the label act rewrites while counting up.
     */
    private void showScoreLabels(){
        CountLabel labelBest= new CountLabel(LanguageManager.getInstance().getString("best"),"win_text");
        labelBest.setPosition(missionBox.getX()+60,missionBox.getY()+100);
        labelBest.setFontScale(LanguageManager.getInstance().getScale("win_text"));
        container.addActor(labelBest);
        // bestScore is the saved best from before this win, so a new record appears next to the
        // old best.
        Actor bestCount= new CountLabel(""+bestScore,"win_score");
        bestCount.setPosition(missionBox.getX()+200,labelBest.getY() + 8);
        container.addActor(bestCount);

        CountLabel labelScore   = new CountLabel(LanguageManager.getInstance().getString("win_score"),"win_text");
        labelScore.setFontScale(LanguageManager.getInstance().getScale("win_text"));
        labelScore.setPosition(missionBox.getX()+60,missionBox.getY()+170);
        container.addActor(labelScore);

        scoreLabel= new CountLabel("0","win_score");
        scoreLabel.setPosition(missionBox.getX()+200,labelScore.getY() + 8);
        container.addActor(scoreLabel);
    }
    /**
     * Opens RateDialog as a child of this dialog and reloads coins from saveData when it closes.
     */
    private void showRatePrompt(){
        BaseDialog rateDlg=new RateDialog();
        rateDlg.setCloseCallback(new BoardEvents.BoardCallback() {
            @Override
            public void onComplete() {
                coins = saveData.getCoins();
            }
        });
        addActor(rateDlg);
    }
    /**
     * While in IncreasePoint, each frame adds 17% of the remaining gap, at least 30, and snaps to
     * targetScore once the next step would reach it. For a target of 1000 the display shows 0,
     * 170, 311, 428 and so on, and near the end it rises by 30 per frame. Reaching the target
     * switches to Active, so the reveal below runs only once.
     */
    @Override
    public void act(float deltaTime){
        super.act(deltaTime);
        if(dialogState== DialogState.IncreasePoint){
            // The cast truncates, so once the gap is under about 177 the step falls below 30 and
            // the floor of 30 applies.
            int delta=(int)((targetScore - shownScore)*0.17);
            if(delta<30)delta=30;
            if(shownScore+delta < targetScore){
                shownScore+=delta;
            } else {
                shownScore=targetScore;
                dialogState=DialogState.Active;
                // Compares against the best from before this win; mode code 1 never gets the new
                // high score badge. The badge waits 2.5s so that it lands after the stars.
                if(targetScore > bestScore && gameMode != 1) {
                    Actor img =new SpriteImage(Assets.getLanguageAtlas().findRegion("new_high_score"));
                    img.setTouchable(Touchable.disabled);
                    img.setPosition(0,560);
                    img.setScale(4);
                    img.setColor(1,1,1,0);
                    container.addActor(img);
                    img.addAction(Actions.sequence(
                            Actions.delay(2.5f)
                            ,
                            Actions.alpha(1, 0.2f)
                            , Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut)
                            , Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    audioManager.getEffect(AudioManager.EffectType.MakeSpecialLong);
                                }
                            })
                    ));
                }
                // Stars appear left, center and right with delays 0, 0.4 and 0.8, at the same
                // offsets as the grey slots from buildLayout.
                if(starCount>=1) {
                    spawnStar(winBanner.getX() + 182 - 30, winBanner.getY() + 144 - 30, 0, 0);
                }
                if(starCount>=2) {
                    spawnStar(winBanner.getX() + 278- 30, winBanner.getY() + 170- 30, 0.4f, 0);
                }
                if(starCount>=3) {
                    spawnStar(winBanner.getX() + 374- 30, winBanner.getY() + 144- 30, 0.8f, 0);
                }
                // The rate prompt is considered two seconds after the score lands.
                addAction(
                        Actions.sequence(
                                Actions.delay(2)
                                ,Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The rate prompt is shown at most 20 times in all, never
                                        // to a player who rated, and never after the reward video
                                        // was offered in this dialog.
                                        if(saveData.getInteger("ShowRateCount",0)<20 && !watchedVideo
                                                && (!saveData.isRated() &&
                                                    (saveData.getBoolean("dontshowagain")==false &&
                                                            //neu vuot qua level 10 thi cho show
                                                            (level.level==12 || ((level.level % 10==0) && level.level > 10))
                                                    )
                                                    )){
                                            // Only level 12 or multiples of 10 above 10, such as
                                            // 20 or 30, qualify. Each showing is counted toward
                                            // the cap of 20 and flushed before the prompt opens.
                                            saveData.putInteger("ShowRateCount",saveData.getInteger("ShowRateCount",0)+1);
                                            saveData.flush();
                                            showRatePrompt();
                                        }
                                        else{
                                            if(banner!=null)return;
                                            if(level.level==3 || level.level==10 || level.level==30) {
                                                saveData.getBoolean("ShareFBWinClick");
                                            }
                                        }

                                    }
                                })
                        )
                );
            }
            // Runs on every IncreasePoint frame, including the last one, where shownScore has
            // snapped to targetScore.
            scoreLabel.setText(""+shownScore);
        }
    }
    /**
     * Starts the count-up and counts dialog openings in countWatchVideoFor100Coins. The callback
     * passed to checkRewardedVideo opens the video coin offer only when the count before this
     * opening was at least 15 and launch_count is at least 3. Opening the offer resets the counter
     * to 0, so the earliest next offer is on the sixteenth opening after that.
     */
    @Override
    protected void activate() {
        dialogState=DialogState.IncreasePoint;
        // Holds the value before the increment, and the callback captures it.
        final int count = saveData.getInteger("countWatchVideoFor100Coins", 0);
        saveData.putInteger("countWatchVideoFor100Coins", count + 1);
        saveData.flush();
        ((GameApp) Gdx.app.getApplicationListener()).checkRewardedVideo(new BoardEvents.BoardCallback() {
            @Override
            public void onComplete() {
                if(count >=15 && saveData.getInteger("launch_count")>=3) {
                    watchedVideo = true;
                    saveData.putInteger("countWatchVideoFor100Coins", 0);
                    saveData.flush();
                    final VideoCoinDialog videoDialog = new VideoCoinDialog(new BoardEvents.BoardCallback(){
                        @Override
                        public void onComplete() {
                            ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new BoardEvents.AdListener() {
                                @Override
                                public void onAdClosed() {

                                }

                                @Override
                                public void onRewarded() {
                                    // On reward, 100 coins shower into the panel and the free coin
                                    // button slides out, then is removed and its field set to
                                    // null.
                                    audioManager.getEffect(AudioManager.EffectType.GetCoin);
                                    Vector2 pos = coinDisplay.localToStageCoordinates(new Vector2(0, 0));
                                    spawnCoinShower(pos.x, pos.y, 100);
                                    {
                                        // Checked for null because an earlier reward in this
                                        // dialog clears the field.
                                        final FreeCoinDialog button=WinDialog.this.videoButton;
                                        if(button!=null){
                                            UiFactory.slideOutRight(button,Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WinDialog.this.videoButton.remove();
                                                    WinDialog.this.videoButton=null;
                                                }
                                            }));
                                        }
                                    }
                                }
                            });
                        }
                    });
                    WinDialog.this.addActor(videoDialog);
                }
            }
        });
    }
    /**
     * activate runs only after the container has finished sliding in from the top, so the count-up
     * starts with the dialog in place.
     */
    @Override
    protected void showIn() {
        UiFactory.slideInFromTop(container,Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        } ));
    }
    /**
     * Credits any star coins still pending, so leaving before the coin flights land keeps the
     * whole reward. With three stars and one flight landed, 10 coins are added here, and the late
     * flight then finds pendingCoins at 0 and adds nothing.
     */
    @Override
    protected void hideWithTransition(RunnableAction action) {
        super.hideWithTransition(action);
        if(pendingCoins>0){
            saveData.addCoins(pendingCoins);
            saveData.flush();
            pendingCoins=0;
        }
    }
    /**
     * Does the win bookkeeping and builds the whole layout. Saves happen in a fixed order: best
     * score, next-level unlock, stars, then the fail counter, extra moves and level reset. All of
     * it is flushed together before the reports read values back from saveData.
     */
    @Override
    protected void buildLayout() {
        super.buildLayout();
        ((GameApp) Gdx.app.getApplicationListener()).setCurrentScreen("WinDlg");
        container.setVisible(false);
        this.level=gameScreen.getLevelData();
        // level and gameMode must be set before any save key below is built.
        gameMode= LevelInfo.LevelMode.toCode(level.mode);

        {

            missionBox = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
            missionBox.setSize(400,309);
            // Coordinates assume a 640-wide layout; most elements below are placed relative to
            // missionBox, starBg or winBanner.
            missionBox.setPosition(132, 405);
            container.addActor(missionBox);
            TextureImage starBg =new TextureImage(Assets.getDialogScreenAtlas().findRegion("dialog_star_bg"));
            starBg.setPosition(38, missionBox.getY()+155);
            container.addActor(starBg);
            if (saveData.getInteger("launch_count")>=3){
                BackgroundPicker picker =new BackgroundPicker("com.cyrira.jewelsatlantic");
                picker.setPosition(424, 570);
                container.addActor(picker);
            }


            winBanner = new TextureImage(Assets.getDialogScreenAtlas().findRegion("you_win_model"));
            // winBanner is centered on starBg, shifted 20 units left, with its bottom 70 units
            // below starBg's top.
            winBanner.setPosition(starBg.getX()+(starBg.getWidth()-winBanner.getWidth())/2-20,starBg.getY()+starBg.getHeight()-70);
            container.addActorAfter(starBg, winBanner);
            {
                Actor halo =new SpriteImage(Assets.getDialogScreenAtlas().findRegion("haoquang"));
                // The halo is centered on a point 100 right of and 70 above the banner's corner
                // and turns once every 9s. It is drawn just above the banner, and the spine sprite
                // is inserted between them.
                halo.setPosition(winBanner.getX()+100-halo.getWidth()/2,winBanner.getY()+70-halo.getHeight()/2);
                halo.addAction(Actions.forever(
                        Actions.rotateBy(360,9)
                        ));
                container.addActorAfter(winBanner,halo);

                SpineSprite sprite=new SpineSprite("effects/win_bg.xml", Assets.getDialogScreenAtlas());
                sprite.setPosition(winBanner.getX(),winBanner.getY());
                container.addActorBefore(halo,sprite);
                sprite.stopAnimation();
            }

            CountLabel    levelName   = new CountLabel(LanguageManager.getInstance().getString("alert_level")+" "+level.level,"fntTitle");
            levelName.setWidth(640);
            levelName.setAlignment(Align.center);
            levelName.setPosition(0, starBg.getY() + 150);
            container.addActor(levelName);

        }

        gameScreen.getHeight();
        container.getY();

        final GameApp platform= (GameApp) Gdx.app.getApplicationListener();


        coins=saveData.getCoins();
        bestScore=0;
        targetScore=gameScreen.getScore();
        // Without hasMode the best score is kept per mode; with it, per level of that mode.
        if(!saveData.hasMode(gameMode)){
            bestScore=saveData.getModeScore(gameMode);
        }
        else{
            bestScore=saveData.getLevelScore(gameMode,level.level);
        }
        // Stored only when beaten, while bestScore keeps the old value for act.
        if(targetScore>bestScore) {
            if (!saveData.hasMode(gameMode)){
                saveData.setModeScore(gameMode, targetScore);
            }
            else{
                saveData.setLevelScore(gameMode,level.level, targetScore);
            }
        }
        // With star2 1000 and star3 2000, a score of 1500 gives 2 stars; any score below star2
        // still gives 1.
        if(targetScore>=level.star3){
            starCount=3;
        }
        else if(targetScore>=level.star2){
            starCount=2;
        }
        else {
            starCount=1;
        }
        boolean unlockNew=false;
        // The key joins the mode code, "_Active" and the next level number, so mode 0 after level
        // 4 uses "0_Active5". Only the first unlock sets the user property and unlockNew.
        if(!saveData.getBoolean(gameMode+"_Active"+(level.level+1))) {
            saveData.putBoolean(gameMode + "_Active" + (level.level+1), true);
            ((GameApp) Gdx.app.getApplicationListener()).setUserProperty("Level_"+gameMode,""+(level.level+1));
            unlockNew=true;
        }
        // Stars only go up; a replay with fewer stars keeps the earlier count.
        int prevStars = saveData.getStars(gameMode, level.level);
        if(prevStars < starCount){
            saveData.setStars(gameMode, level.level, starCount);
        }
        // 1 star gives 0 coins, 2 stars give 10 and 3 stars give 20, matching the coins flown by
        // the second and third stars.
        pendingCoins = (starCount-1)*10;
        // Read before being zeroed, so the reports get the failures before this win.
        int failCount = saveData.getInteger(gameMode + "_Fail" + level.level, 0);
        saveData.putInteger(gameMode + "_Fail" + level.level, 0);
        saveData.putInteger("extra_move_" + level.level,0);
        saveData.resetLevel(level.level);
        saveData.flush();
        if(saveData.hasMode(gameMode)) {
            // The per-level win report is sent only when level.counter is at least 5; the board
            // end report is sent every time.
            if (level.counter>=5) {
                platform.reportLevelWin(gameMode, level.level, targetScore, starCount, failCount, level.counter);
            }
            ((GameApp) Gdx.app.getApplicationListener()).reportBoardEnd(saveData.getLevelScore(gameMode, level.level), level.level, unlockNew, saveData.getStars(gameMode, level.level), gameMode);
        }
        else {
            ((GameApp) Gdx.app.getApplicationListener()).submitScores(level.level,gameMode, targetScore, failCount);
            ((GameApp) Gdx.app.getApplicationListener()).reportModeProgress(gameMode,saveData.getModeScore(gameMode),saveData.getTotalScore(gameMode));
        }
        // Sums stars over levels 1 through getLevelCount, so a mode with no levels reports 0.
        int totalStar=0;
        int count=saveData.getLevelCount(gameMode);
        for(int i=1;i<=count;++i) {
            totalStar += saveData.getStars(gameMode, i);
        }
        ((GameApp) Gdx.app.getApplicationListener()).reportTotal(totalStar,gameMode);

        showScoreLabels();

        coinDisplay=new CoinPanel();
        // The coin panel sits at the left edge, just above the top of the banner.
        coinDisplay.setPosition(0,
                winBanner.getY()+winBanner.getHeight()
        );

        container.addActor(coinDisplay);

        TouchCell btnHome = UiFactory.createBlueSquareButton(Assets.getDialogScreenAtlas().findRegion("home_icon"));
        // Home, replay and next form a row 100 units apart, centered vertically on the bottom edge
        // of missionBox.
        btnHome.setPosition(missionBox.getX()+35, missionBox.getY() - btnHome.getHeight() / 2);
        container.addActor(btnHome);
        btnHome.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Each button hides first and acts in the completion action; hideWithTransition
                // credits pending coins as the hide starts.
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
                    }
                }));
            }
        }));


        TouchCell btnReplay = UiFactory.createBlueSquareButton(Assets.getDialogScreenAtlas().findRegion("replay_icon"));
        btnReplay.setPosition(btnHome.getX()+100, btnHome.getY());
        container.addActor(btnReplay);

        btnReplay.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // Replay stores the same level as current and rebuilds it on the same game
                        // screen.
                        saveData.setCurrentLevel(LevelInfo.LevelMode.toCode(level.mode), level.level);
                        saveData.flush();
                        WinDialog.this.gameScreen.setupLevel();
                    }
                }));
                ((GameApp) Gdx.app.getApplicationListener()).reportLevelStart(LevelInfo.LevelMode.toCode(level.mode));
            }
        }));
        final TouchCell next = UiFactory.createIconButton(Assets.getDialogScreenAtlas().findRegion("next_icon"), LanguageManager.getInstance().getString("next"), LanguageManager.getInstance().getScale("win_next"),140);

        next.setPosition(btnReplay.getX() + 100, btnHome.getY());
        container.addActor(next);
        next.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // On the last level of the mode there is no next level. Mode 2 suggests the hard
                // map, while other modes show an auto-closing notice; both lead to the level scene
                // when closed.
                if (level.level==WinDialog.this.saveData.getLevelCount(gameMode)){
                    if(gameMode==2) {
                        BaseDialog hardMapDialog = new HardMapDialog(LanguageManager.getInstance().getString("suggest_hard_map_description"),LanguageManager.getInstance().getScale("hard_map_description_win"), new BoardEvents.AdListener() {
                            @Override
                            public void onAdClosed() {
                                ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
                            }

                            @Override
                            public void onRewarded() {

                            }
                        });
                        addActor(hardMapDialog);
                    }
                    else {
                        FreeCoinDialog2 notice = new FreeCoinDialog2(LanguageManager.getInstance().getString("problem_game_level"), 160, next.getY() + 100);
                        notice.startAutoClose();
                        notice.setCallback(new BoardEvents.BoardCallback() {
                            @Override
                            public void onComplete() {
                                ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
                            }
                        });
                        addActor(notice);
                    }
                }
                else {
                    hideWithTransition(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            // Stores level+1 as current and sets IsNextLevel, flushing both before
                            // setupLevel rebuilds the screen.
                            saveData.setCurrentLevel(LevelInfo.LevelMode.toCode(level.mode), level.level+1);
                            saveData.putBoolean("IsNextLevel",true);
                            saveData.flush();
                            WinDialog.this.gameScreen.setupLevel();
                        }
                    }));
                    ((GameApp) Gdx.app.getApplicationListener()).reportLevelStart(LevelInfo.LevelMode.toCode(level.mode));
                }
            }
        }));

        spawnGreyStar(winBanner.getX()+182- 30, winBanner.getY()+144- 30, 0, 0);
        spawnGreyStar(winBanner.getX()+278 - 30, winBanner.getY()+170- 30, 0, 0);
        spawnGreyStar(winBanner.getX()+374 - 30, winBanner.getY()+144- 30, 0, 0);

        // Centered in the 640 width, 22 units below the home button, and inserted at index 0 so
        // that it draws beneath every other container child.
        videoButton = new FreeCoinDialog();
        videoButton.setPosition(
                (640 - videoButton.getWidth()) / 2,
                btnHome.getY() - videoButton.getHeight() - 22
        );
        videoButton.setTapListener(new BoardEvents.BoardCallback() {
            @Override
            public void onComplete() {
                ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_ads", "video_reward", "win_dlg_100_coin");
                ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new BoardEvents.AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onRewarded() {
                        audioManager.getEffect(AudioManager.EffectType.GetCoin);
                        Vector2 pos = coinDisplay.localToStageCoordinates(new Vector2(0, 0));
                        // Same 100-coin shower as the offer from activate, after which the button
                        // is shown again.
                        spawnCoinShower(pos.x, pos.y, 100);
                        videoButton.show();
                    }
                });
            }
        });
        container.addActorAt(0, videoButton);

        // Marks the level as played, then logs a finish event only for levels 1, 2, 5, 10, 15 and
        // every multiple of 20.
        saveData.markLevelPlayed(LevelInfo.LevelMode.toCode(level.mode),level.level);
        saveData.flush();
        if(level.level==1 || level.level==2 ||level.level==5 ||level.level==10 ||level.level==15 || level.level%20==0 ){

            ((GameApp) Gdx.app.getApplicationListener()).logEvent("wfinishlevel"+level.level,"mode"+gameMode,"Level_"+level.level);
        }

    }
    /**
     * Sends the player to the level scene when gameScreen is set, which the constructor does from
     * its argument.
     */
    @Override
    protected void onNestedDismiss() {
        if(gameScreen!=null){
            ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
        }
    }
}
