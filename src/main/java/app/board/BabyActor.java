package app.board;

import app.dialogs.MissionDialog;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.spine.SpineFruit;
import app.ui.AudioManager;
import b4.f_2;
import b4.j_2;
import c4.b0_2;
import com.cyrira.fruitwonderland.GameApp;
import d4.d_2;
import f4.y0_2;
import w3.m_2;
import y2.i_2;

/**
 * Baby with a cart, chain and count label. The state field decides which animation requests take
 * effect and what the listener does when it fires.
 */
public class BabyActor extends j_2  {
    SpineFruit babySpine;
    SpineFruit walkSpine;
    String babeName="";
    SpriteImage cartImage;
    f_2 chainImage;
    Boolean ready=false;
    float idleScale=0.07f;
    float baseScale=1f;
    CountLabel countLabel;
    boolean locked=false;
    private BabyState state= BabyState.Normal;
    /**
     * Set by playFun and used only while in Fun. It is cleared after one call, so each callback
     * fires once.
     */
    private BoardEvents.BoardCallback pendingCallback;

    public BabyActor(String babe, String chain, int count, float scale){
        idleScale=scale;
        setupBaby(babe,chain,count);
    }

    private void onReady() {

    }

    private void setupChain(String chainName) {
        chainImage= MissionDialog.createMissionItem(chainName);
        // The scale is a target divided by the chain's own L(): 40 normally and 44 for chain3. For
        // example, L()=80 gives 0.5 or 0.55.
        float scale=40f/chainImage.L();
        if (chainName.equals("chain3")){
            scale=44f/chainImage.L();
        }
        chainImage.s0(13+cartImage.M()+(38-chainImage.L())/2,38);
        chainImage.p0(chainImage.L()/2,0);
        chainImage.v0(scale);

    }
    private void setupBaby(String babe, String chain,int count) {
        state= BabyState.Normal;
        this.babeName=babe;
        babySpine= UiFactory.createSpriteNodeFromPak(babe,babe);
        babySpine.s0(babySpine.L()/2,0);
        babySpine.q0(4);
        M0(babySpine);
        bindCallbacks();

        cartImage=new SpriteImage(Assets.getDefaultLevelAtlas().l("bg_cart"));
        cartImage.s0(-cartImage.L()+16,0);
        setupChain(chain);
        M0(chainImage);
        M0(cartImage);
        countLabel=new CountLabel(count+"","cart");
        countLabel.S0(0.7f);
        countLabel.C0(62);
        countLabel.Q0(1);
        d_2<CountLabel> wrapper=new d_2<>(countLabel);
        wrapper.x0(countLabel.L(), countLabel.A());
        wrapper.s0(cartImage.M(),13);
        wrapper.i1(true);
        wrapper.q0(1);
        M0(wrapper);
        // Repeats the earlier babySpine placement so that x0 below takes its size after the cart,
        // chain and label are added.
        babySpine.s0(babySpine.L()/2,0);
        babySpine.q0(4);
        x0(babySpine.L(),babySpine.A());
        onReady();
    }

    public void bindCallbacks() {
        babySpine.setAnimationListener(new j4.o_2.d_2() {
            @Override
            public void a(j4.o_2 state) {

            }

            @Override
            public void c(j4.a_2 entry, j4.a_2 next) {

            }

            // Laugh falls back to Normal, and Fun hands over the pending callback. Walk, Sad and
            // Normal ignore the event.
            @Override
            public void b(j4.a_2 trackEntry) {
                if (state== BabyState.Laugh){
                    state= BabyState.Normal;
                    returnToNormal();
                }else if (state== BabyState.Fun){
                    if (pendingCallback!=null){
                        pendingCallback.onLoaded();
                        pendingCallback=null;
                    }
                }

            }

            @Override
            public void d(j4.o_2 state) {

            }

            @Override
            public void e(j4.n_2.a_2 data, j4.n_2.a_2 event) {

            }
        });
    }

    public void showFinish() {
        AudioManager audio=((GameApp) i_2.a.p()).getAudio();
        audio.playEffect(AudioManager.EffectType.CharacterAutoMoveAppear);
        f_2 finish=new SpriteImage(Assets.getDefaultLevelAtlas().l("finish"));
        // Offset from countLabel by (L()-40)/2. For example, L()=60 gives 10.
        finish.s0(countLabel.M()+(countLabel.L()-40)/2,countLabel.O()-3);
        finish.B0(false);
        // The effect sounds once now and again when the sequence ends, which is also when
        // countLabel.B0(false) is applied.
        finish.l(b0_2.H(b0_2.b(0),b0_2.A(8,8),b0_2.p(b0_2.C(1,1,0.5f,w3.f_2.R),b0_2.c(1,0.3f)),b0_2.x(new Runnable() {
            @Override
            public void run() {
                audio.playEffect(AudioManager.EffectType.CharacterAutoMoveAppear);
                countLabel.B0(false);
            }
        })));
        finish.B0(true);
    }
    public void showCount(int count){
        countLabel.V0(count+"");
        countLabel.E().l(b0_2.F(b0_2.C(1.3f,1.3f,0.2f,w3.f_2.Q),b0_2.A(1,1)));
    }

    /**
     * If a laugh is still running, the state is marked Fun and the call is retried through y0_2
     * with 1. The retry then sees Fun, not Laugh, so it takes the else branch instead of deferring
     * again.
     */
    public void playFun(final BoardEvents.BoardCallback callback) {
        if (state== BabyState.Laugh){
            state= BabyState.Fun;
            new y0_2().e(new y0_2.a_2() {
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

    /**
     * Only a Normal baby laughs. Requests during Walk, Fun, Sad or another Laugh are dropped.
     */
    public void laugh() {
        if (state!= BabyState.Normal) return;
        state= BabyState.Laugh;
        babySpine.setAnimation("babe-happy");
        GameApp app=(GameApp) i_2.a.p();
        app.getAudio()
                .playEffect(AudioManager.EffectType.FruitBabySmile);

    }

    public void returnToNormal() {
        // walkSpine is cleared so a later startWalk builds a fresh one.
        if (walkSpine !=null){
            walkSpine.d0();
            walkSpine =null;
        }
        state = BabyState.Normal;
        babySpine.B0(true);
        babySpine.setAnimation("babe-normal");
    }

    /**
     * Same deferral as playFun. From Laugh, the state becomes Sad and cry reruns after e(1). The
     * rerun sees Sad and plays the sad animation, and a listener event in Sad does nothing.
     */
    public void cry() {
        if (state== BabyState.Laugh){
            state= BabyState.Sad;
            l(b0_2.F(b0_2.e(1),b0_2.x(new Runnable() {
                @Override
                public void run() {
                    cry();
                }
            })));
        }else{
            state= BabyState.Sad;
            babySpine.setAnimation("babe-sad");
            l(b0_2.F(b0_2.e(2),b0_2.x(new Runnable() {
                @Override
                public void run() {
                    // Returns to Normal only if nothing changed the state during the two-unit
                    // wait, so a later walk or fun is not cut short.
                    if (state== BabyState.Sad){
                        returnToNormal();
                    }
                }
            })));
            onReady();
        }

    }
    public void startWalk() {
        state= BabyState.Walk;
        babySpine.B0(false);
        float offset=2;
        // Per-name offsets: baby2 uses 17, baby3 uses 8, every other name uses 2.
        if ("baby2".equals(babeName)){
            offset=17;
        }else if ("baby3".equals(babeName)){
            offset=8;
        }
        walkSpine =UiFactory.createSpriteNodeFromPak(babeName+"_walk",babeName);
        walkSpine.s0(5+babySpine.M()-babySpine.L()/2-offset+walkSpine.L()/2,0);
        walkSpine.q0(4);
        M0(walkSpine);
    }

    public void showMoveAlert(String text) {
        j_2 moveAlert= UiFactory.createHelpBox(text);
        moveAlert.s0(0,babySpine.A()-40);
        M0(moveAlert);
        GameApp app=(GameApp) i_2.a.p();
        app.getAudio().playEffect(AudioManager.EffectType.FiveMoveRemainAlert);
        moveAlert.l(b0_2.F(b0_2.e(3),b0_2.x(new Runnable() {
            @Override
            public void run() {
                moveAlert.d0();
            }
        })));

    }

    public CountLabel getCountLabel() {
        return countLabel;
    }
    public f_2 getChainImage() {
        return chainImage;
    }

    public void exitLeft() {
        m_2 left=Y(new m_2(L(),0));
        K0();
        // The move takes the negated a of the converted point over 0.9, and d0 runs only after the
        // move.
        l(b0_2.F(b0_2.j(-left.a,0,0.9f),b0_2.x(new Runnable() {
            @Override
            public void run() {
                d0();
            }
        })));
    }

    enum BabyState {
        Normal,
        Walk,
        Laugh,
        Fun,
        Sad
    }

}
