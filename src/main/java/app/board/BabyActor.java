/*
 * Builds a baby figure riding a cart for the board: a Spine figure, a cart image, a chain mission
 * item and a count label, all children of one group. A small state machine of Normal, Walk, Laugh,
 * Fun and Sad decides which animation plays. A laugh starts only from Normal. The listener bound
 * in bindCallbacks ends a laugh by returning to normal, or in Fun runs the stored callback once.
 * playFun and cry wait out a running laugh by retrying after a delay. startWalk swaps the figure
 * for a walk spine that returnToNormal later removes, and exitLeft slides the whole group away and
 * removes it.
 */
package app.board;

import app.dialogs.MissionDialog;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.spine.SpineFruit;
import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Align;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.cyrira.fruitwonderland.GameApp;

public class BabyActor extends Group  {
    SpineFruit babySpine;
    SpineFruit walkSpine;
    String babeName="";
    SpriteImage cartImage;
    Actor chainImage;
    Boolean ready=false;
    float idleScale=0.07f;
    float baseScale=1f;
    CountLabel countLabel;
    boolean locked=false;
    /**
     * Starts as Normal. laugh refuses to start from any other state, and the animation listener
     * reads this to decide what a finished animation means.
     */
    private BabyState state= BabyState.Normal;
    /**
     * Set only by playFun's else branch and cleared right after it runs in animationFinished, so a
     * second finish while in Fun does not call it again.
     */
    private BoardEvents.BoardCallback pendingCallback;

    /**
     * count becomes the cart label's text, and scale replaces the default idleScale.
     */
    public BabyActor(String babe, String chain, int count, float scale){
        idleScale=scale;
        setupBaby(babe,chain,count);
    }

    private void onReady() {

    }

    private void setupChain(String chainName) {
        chainImage= MissionDialog.createMissionItem(chainName);
        // The scale is a target divided by the chain's own getWidth(): 40 normally and 44 for chain3. For
        // example, getWidth()=80 gives 0.5 or 0.55.
        float scale=40f/chainImage.getWidth();
        if (chainName.equals("chain3")){
            scale=44f/chainImage.getWidth();
        }
        // Centers the chain over a 38-wide span that starts 13 past the cart's x. For example,
        // chain width 30 gives x = 13 + cartX + 4. cartImage must already be positioned, which is
        // why setupBaby calls this after placing the cart.
        chainImage.setPosition(13+cartImage.getX()+(38-chainImage.getWidth())/2,38);
        // With a bottom-center origin, setScale shrinks the chain toward its base, so its foot
        // stays at y 38.
        chainImage.setOrigin(chainImage.getWidth()/2,0);
        chainImage.setScale(scale);

    }
    private void setupBaby(String babe, String chain,int count) {
        state= BabyState.Normal;
        this.babeName=babe;
        babySpine= UiFactory.createSpriteNodeFromPak(babe,babe);
        // Shifts the figure right by half its width, so it stands to the right of the group's
        // origin while the cart is placed to the left.
        babySpine.setPosition(babySpine.getWidth()/2,0);
        babySpine.setOrigin(Align.bottom);
        addActor(babySpine);
        bindCallbacks();

        cartImage=new SpriteImage(Assets.getDefaultLevelAtlas().findRegion("bg_cart"));
        // Places the cart so its right edge reaches 16 past the group origin. For example, cart
        // width 100 gives x -84.
        cartImage.setPosition(-cartImage.getWidth()+16,0);
        setupChain(chain);
        // The chain is added before the cart, so the cart draws over it.
        addActor(chainImage);
        addActor(cartImage);
        countLabel=new CountLabel(count+"","cart");
        countLabel.setFontScale(0.7f);
        countLabel.setWidth(62);
        countLabel.setAlignment(1);
        // The label is wrapped in a transform-enabled Container with a center origin. showCount
        // scales this wrapper, which is the label's parent, around its center.
        Container<CountLabel> wrapper=new Container<>(countLabel);
        wrapper.setSize(countLabel.getWidth(), countLabel.getHeight());
        wrapper.setPosition(cartImage.getX(),13);
        wrapper.setTransform(true);
        wrapper.setOrigin(Align.center);
        addActor(wrapper);
        // Repeats the earlier babySpine placement so that setSize below takes its size after the cart,
        // chain and label are added.
        babySpine.setPosition(babySpine.getWidth()/2,0);
        babySpine.setOrigin(Align.bottom);
        // The group size comes from the figure alone, so the cart at negative x lies outside the
        // bounds. exitLeft uses this width.
        setSize(babySpine.getWidth(),babySpine.getHeight());
        onReady();
    }

    public void bindCallbacks() {
        babySpine.addAnimationListener(new Player.PlayerListener() {
            @Override
            public void preProcess(Player state) {

            }

            @Override
            public void animationChanged(Animation entry, Animation next) {

            }

            @Override
            public void animationFinished(Animation trackEntry) {
                // Finishing a laugh returns to normal. A finish in Walk, Sad or Normal is ignored.
                // If playFun is still waiting on its retry, the state is already Fun with no
                // callback, so a laugh ending then does nothing and the retry starts the fun
                // animation.
                if (state== BabyState.Laugh){
                    state= BabyState.Normal;
                    returnToNormal();
                }else if (state== BabyState.Fun){
                    if (pendingCallback!=null){
                        pendingCallback.onComplete();
                        pendingCallback=null;
                    }
                }

            }

            @Override
            public void postProcess(Player state) {

            }

            @Override
            public void mainlineKeyChanged(Mainline.Key data, Mainline.Key event) {

            }
        });
    }

    /**
     * Shows a finish badge over the count label that drops from scale 8 to 1 with a bounce while
     * fading in.
     */
    public void showFinish() {
        AudioManager audio=((GameApp) Gdx.app.getApplicationListener()).getAudioManager();
        audio.getEffect(AudioManager.EffectType.CharacterAutoMoveAppear);
        Actor finish=new SpriteImage(Assets.getDefaultLevelAtlas().findRegion("finish"));
        // Offset from countLabel by (getWidth()-40)/2. For example, getWidth()=60 gives 10.
        finish.setPosition(countLabel.getX()+(countLabel.getWidth()-40)/2,countLabel.getY()-3);
        finish.setVisible(false);
        // The effect sounds once now and again when the sequence ends, which is also when
        // countLabel.setVisible(false) is applied.
        finish.addAction(Actions.sequence(Actions.alpha(0),Actions.scaleTo(8,8),Actions.parallel(Actions.scaleTo(1,1,0.5f,Interpolation.bounceOut),Actions.alpha(1,0.3f)),Actions.run(new Runnable() {
            @Override
            public void run() {
                audio.getEffect(AudioManager.EffectType.CharacterAutoMoveAppear);
                countLabel.setVisible(false);
            }
        })));
        finish.setVisible(true);
        addActor(finish);
    }
    /**
     * Updates the number and pulses the label's Container wrapper to 1.3 and back.
     */
    public void showCount(int count){
        countLabel.setText(count+"");
        countLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f,1.3f,0.2f,Interpolation.bounceIn),Actions.scaleTo(1,1)));
    }

    /**
     * If a laugh is still running, the state is marked Fun and the call is retried through Timer
     * with 1. The retry then sees Fun, not Laugh, so it takes the else branch instead of deferring
     * again.
     */
    public void playFun(final BoardEvents.BoardCallback callback) {
        if (state== BabyState.Laugh){
            state= BabyState.Fun;
            // Uses a new Timer for each retry. The retry runs one second later, outside the
            // actor's action queue.
            new Timer().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    playFun(callback);
                }
            },1);
        }else{
            state= BabyState.Fun;
            pendingCallback=callback;
            babySpine.setAnimation("babe-supperhappy");
        }

    }

    public void laugh() {
        // A laugh never interrupts walking, fun, crying or another laugh.
        if (state!= BabyState.Normal) return;
        state= BabyState.Laugh;
        babySpine.setAnimation("babe-happy");
        GameApp app=(GameApp) Gdx.app.getApplicationListener();
        app.getAudioManager()
                .getEffect(AudioManager.EffectType.FruitBabySmile);

    }

    /**
     * Removes any walk spine added by startWalk, shows the idle figure again and forces Normal
     * from any state. This is what lets laugh run again afterwards.
     */
    public void returnToNormal() {
        if (walkSpine !=null){
            walkSpine.remove();
            walkSpine =null;
        }
        state = BabyState.Normal;
        babySpine.setVisible(true);
        babySpine.setAnimation("babe-normal");
    }

    /**
     * Same deferral as playFun. From Laugh, the state becomes Sad and cry reruns after delay(1). The
     * rerun sees Sad and plays the sad animation, and a listener event in Sad does nothing.
     */
    public void cry() {
        if (state== BabyState.Laugh){
            state= BabyState.Sad;
            addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable() {
                @Override
                public void run() {
                    cry();
                }
            })));
        }else{
            state= BabyState.Sad;
            babySpine.setAnimation("babe-sad");
            // Sad reverts after 2 only if the state is still Sad then. A playFun or startWalk
            // during that time keeps its own state.
            addAction(Actions.sequence(Actions.delay(2),Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (state== BabyState.Sad){
                        returnToNormal();
                    }
                }
            })));
            onReady();
        }

    }
    /**
     * Sets Walk, which blocks laugh until returnToNormal. It hides the idle figure and places the
     * walk spine relative to it, shifted by 5 minus a per-baby offset: 2 by default, 17 for baby2
     * and 8 for baby3. For example, idle width 100 (x 50), walk width 80 and offset 2 give
     * 5+50-50-2+40 = 43.
     */
    public void startWalk() {
        state= BabyState.Walk;
        babySpine.setVisible(false);
        float offset=2;
        if ("baby2".equals(babeName)){
            offset=17;
        }else if ("baby3".equals(babeName)){
            offset=8;
        }
        walkSpine =UiFactory.createSpriteNodeFromPak(babeName+"_walk",babeName);
        walkSpine.setPosition(5+babySpine.getX()-babySpine.getWidth()/2-offset+walkSpine.getWidth()/2,0);
        walkSpine.setOrigin(Align.bottom);
        addActor(walkSpine);
    }

    /**
     * Adds a help box 40 below the figure's height, triggers the alert effect and removes the box
     * after 3.
     */
    public void showMoveAlert(String text) {
        Group moveAlert= UiFactory.createHelpBox(text);
        moveAlert.setPosition(0,babySpine.getHeight()-40);
        addActor(moveAlert);
        GameApp app=(GameApp) Gdx.app.getApplicationListener();
        app.getAudioManager().getEffect(AudioManager.EffectType.FiveMoveRemainAlert);
        moveAlert.addAction(Actions.sequence(Actions.delay(3),Actions.run(new Runnable() {
            @Override
            public void run() {
                moveAlert.remove();
            }
        })));

    }

    public CountLabel getCountLabel() {
        return countLabel;
    }
    public Actor getChainImage() {
        return chainImage;
    }

    public void exitLeft() {
        // Converts the group's right edge at local (getWidth(),0) to stage coordinates. With no
        // scaling above, moving by minus that x brings the right edge to stage x 0.
        Vector2 left=localToStageCoordinates(new Vector2(getWidth(),0));
        // Keeps the group drawn above its siblings while it slides.
        toFront();
        // The move takes the negated x of the converted point over 0.9, and remove runs only after the
        // move.
        addAction(Actions.sequence(Actions.moveBy(-left.x,0,0.9f),Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }

    /**
     * Fun and Sad can be set before their animation starts, while a laugh is being waited out.
     */
    enum BabyState {
        Normal,
        Walk,
        Laugh,
        Fun,
        Sad
    }

}
