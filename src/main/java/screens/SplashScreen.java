package screens;

import a3.o_2;
import a3.p_2;

import app.board.b0_2;
import app.board.m0_2;

import app.board2.GameScreen;
import app.game.level.Clock;
import app.ui.AudioManager;
import app.ui.FontManager;
import app.ui.LanguageManager;
import app.ui.SceneManager;
import app.game.assets.UiFactory;

import b4.f_2;

import com.cyrira.fruitwonderland.GameApp;

import f4.x0_2;

import h3.m_2;

import i3.s_2;

import java.util.ArrayList;
import java.util.Calendar;

import y2.i_2;

import z2.d_2;

/**
 * Shows the logo and queues all assets. It changes scene once loading is done.
 */
public class SplashScreen extends BaseScreen {
    private boolean layoutReady = false;
    private boolean luckyMode = false;
    private boolean isLoading = false;
    private int counter = 0;
    private final Clock prefs;
    private ArrayList<f_2> actors = new ArrayList< f_2 >(5);
    private final AudioManager soundManager;
    private boolean started;
    private d_2 assets1;

    public SplashScreen() {
        // Set before initScreen(), which centres the logo on this scene. show() keeps it instead
        // of calling createScene().
        this.scene = new GameScreen();
        assets1 = ((GameApp) i_2.a.p()).getAssets();
        prefs = ((GameApp) i_2.a.p()).getPrefs();
        soundManager = ((GameApp) i_2.a.p()).getAudioManager();
        started = false;
        luckyMode = false;
        isLoading = false;
        layoutReady = false;
        initScreen();
    }

    private void releaseLogo() {
        if(scene != null) {
            scene.a0();
        }
        if(actors != null) {
            actors.clear();
        }
        d_2 assets = ((GameApp) i_2.a.p()).getAssets();
        if(assets != null && assets.Y("backgrounds/logo.jpg")) {
            assets.g0("backgrounds/logo.jpg");
        }
    }

    @Override
    public void g(float delta) {
        // The clear colour is white here, unlike the black in BaseScreen.
        i_2.g.glClearColor(1f, 1f, 1f, 1f);
        // GL_COLOR_BUFFER_BIT
        i_2.g.glClear(16384);

        if (scene != null) {
            scene.Q();
            scene.c0();
        }

        // started makes the scene change happen once. layoutReady waits until queueAssets() has
        // queued everything.
        if (assets1.h0() && !started && layoutReady) {
            started = true;
            soundManager.onAssetsLoaded();
            goToHome();
        }
    }

    /** Cai dat anh mac dinh, hinh logo */
    public void initScreen() {
        assets1 = ((GameApp) i_2.a.p()).getAssets();
        LanguageManager.getInstance().init();
        FontManager.getInstance().init();
        String langID = prefs.v("CurrentLanguage");

        // A stored "en" is used as is. An empty or other stored value is replaced by the device
        // language, and the result is saved.
        if (!langID.equals("") && langID.equals("en")) {
            LanguageManager.getInstance().setLanguage(langID);
        } else {
            String lang = ((GameApp) i_2.a.p()).getDeviceLanguage();

            LanguageManager.getInstance().setLanguage(lang);
            String curLang = LanguageManager.getInstance().getLanguage();
            prefs.K("CurrentLanguage", curLang);
            prefs.c();
        }
        //init assets
        p_2.b_2 texParam = new p_2.b_2();
        texParam.g = texParam.f = m_2.b_2.Linear;

        assets1.a0("backgrounds/logo.jpg", m_2.class, texParam);

        assets1.l();

        m_2 rwObj = assets1.E("backgrounds/logo.jpg", m_2.class);
        f_2 texture = new m0_2(new s_2(rwObj));
        // Centres the logo. For example, scene 480x800 and logo 200x100 gives x=140 and y=350.
        texture.s0((scene.m0() - texture.L()) / 2.0F, (scene.j0() - texture.A()) / 2.0F);

        scene.U(texture);

        soundManager.load();

        // lucky mode when the game was last started more than 6 hours ago
        long lastDateRun = prefs.n("LastDateRunGame", 0L);
        // First run: record the time and leave lucky mode off.
        if (lastDateRun == 0) {
            prefs.J("LastDateRunGame", x0_2.a());
            prefs.c();
            luckyMode = false;
        }else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastDateRun);
            long curTime = x0_2.a();
            // 6*60*60*1000 = 21,600,000 ms. Lucky mode needs strictly more than six hours since
            // the stored time, and the stored time is then reset to now.
            long remaintime = lastDateRun + 6 * 60 * 60 * 1000;
            if (curTime > remaintime) {
                prefs.J("LastDateRunGame", x0_2.a());
                prefs.c();
                luckyMode = true;
            }
        }

        // Must come after the language is chosen, because font_prefix is read from that language.
        FontManager.getInstance().setVariant((LanguageManager.getInstance().getString("font_prefix")));
        queueAssets();
    }

    /** Load tai nguyen */
    public void queueAssets() {
        p_2.b_2 texParam = new p_2.b_2();
        texParam.g = texParam.f = m_2.b_2.Linear;
        o_2.a_2 tetParam = new o_2.a_2();
        assets1.a0("dialog_screen.pak", i3.p_2.class, tetParam);
        assets1.a0("main_icon.pak", i3.p_2.class, tetParam);

        // lucky.pak is queued only in lucky mode, which is the same flag that makes goToHome()
        // open LUCKY.
        if (luckyMode) {
            assets1.a0( "lucky.pak", i3.p_2.class, tetParam);
        }
        assets1.a0( "backgrounds/level_bg.jpg", m_2.class, texParam);
        assets1.a0( "backgrounds/pr_jewels.png", m_2.class, texParam);
        assets1.a0("main_icon_effect.pak", i3.p_2.class, tetParam);
        assets1.a0("main_effect_sprite.pak", i3.p_2.class, tetParam);
        assets1.a0("level.pak", i3.p_2.class, tetParam);
        assets1.a0("sprite/baby1.pak", i3.p_2.class, tetParam);
        assets1.a0("sprite/baby2.pak", i3.p_2.class, tetParam);
        assets1.a0("sprite/baby3.pak", i3.p_2.class, tetParam);
        assets1.a0("sprite/home_anim.pak", i3.p_2.class, tetParam);
        assets1.a0("spine/ant.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/chuot.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/cow.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/frog.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/jam1.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/jam2.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/monkey.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/nguoirom.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/onion.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/rom.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/sau.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/tomato.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/tomato_harvest.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/toong.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/Type1_slocker.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/Type2_slocker.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/Type3_slocker.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/Type4_slocker.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/Type5_slocker.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/chain1.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/chain2.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/chain3.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/greenfruit.atlas", i3.p_2.class, tetParam);
        assets1.a0("spine/waterray.atlas", i3.p_2.class, tetParam);

        // For example, language "fr" gives language_fr.pak. If that file is absent, English is
        // used.
        String language = "language_" + LanguageManager.getInstance().getLanguage() + ".pak";
        if (!UiFactory.fileExists(language)) {
            language = "language_en.pak";
        }
        assets1.a0(language, i3.p_2.class, tetParam);
        layoutReady = true;

        b0_2.n1();
    }

    /** Vao trang chu, trang chon hanh trinh */
    public void goToHome() {

        prefs.Q(2);
        prefs.M();
        prefs.c();

        if (luckyMode) {
        ((GameApp)i_2.a.p()).getSceneManager().changeScene( SceneManager.SceneType.LUCKY);
        } else {
				((GameApp)i_2.a.p()).getSceneManager().changeScene(SceneManager.SceneType.HOME);

        }
        // The logo is released only after the next scene has been requested.
        releaseLogo();
    }

}
