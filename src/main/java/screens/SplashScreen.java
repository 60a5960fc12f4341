/*
 * Shows a centred logo on white while the game's atlases and textures are queued on the shared
 * AssetManager, then hands over to the next scene. The constructor runs initScreen(), which picks
 * the language, loads the logo synchronously, decides lucky mode from the stored last-run time and
 * then calls queueAssets(). render() polls assetManager.update() every frame. Once the queue is
 * done and queueAssets() has finished, it calls goToHome() a single time. That method switches to
 * the LUCKY or HOME scene and then releases the logo. The luckyMode flag set in initScreen()
 * decides both whether lucky.pak is queued and which scene follows.
 */
package screens;

import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import app.board.BackgroundPicker;
import app.board.TextureImage;

import app.board2.GameScreen;
import app.game.level.Clock;
import app.ui.AudioManager;
import app.ui.FontManager;
import app.ui.LanguageManager;
import app.ui.SceneManager;
import app.game.assets.UiFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.utils.TimeUtils;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.Calendar;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.AssetManager;

public class SplashScreen extends BaseScreen {
    /**
     * Set only at the end of queueAssets(); render() will not leave the splash until it is true.
     */
    private boolean layoutReady = false;
    /**
     * Decided in initScreen() before queueAssets() reads it.
     */
    private boolean luckyMode = false;
    private boolean isLoading = false;
    private int counter = 0;
    private final Clock prefs;
    private ArrayList<Actor> actors = new ArrayList< Actor >(5);
    private final AudioManager soundManager;
    /**
     * Keeps goToHome() to a single call, because update() keeps returning true on every later
     * frame.
     */
    private boolean started;
    private AssetManager assetManager;

    public SplashScreen() {
        // The scene must exist before initScreen(), which centres the logo on it and adds it
        // there; being non-null, BaseScreen.show() keeps it.
        this.scene = new GameScreen();
        assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        prefs = ((GameApp) Gdx.app.getApplicationListener()).getClock();
        soundManager = ((GameApp) Gdx.app.getApplicationListener()).getAudioManager();
        started = false;
        luckyMode = false;
        isLoading = false;
        layoutReady = false;
        initScreen();
    }

    /**
     * Clears the scene and unloads the logo texture only while it is still loaded, so a repeated
     * call leaves the AssetManager untouched.
     */
    private void releaseLogo() {
        if(scene != null) {
            scene.clear();
        }
        if(actors != null) {
            actors.clear();
        }
        AssetManager assets = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        if(assets != null && assets.isLoaded("backgrounds/logo.jpg")) {
            assets.unload("backgrounds/logo.jpg");
        }
    }

    /**
     * Replaces BaseScreen.render() entirely, so the base's once-per-show setup sequence and black
     * clear do not run for this screen.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (scene != null) {
            scene.act();
            scene.draw();
        }

        // update() is evaluated first, so loading advances every frame even after started is set;
        // it returns true only when the queue is empty.
        if (assetManager.update() && !started && layoutReady) {
            started = true;
            // Sound settings are loaded before the scene change is requested.
            soundManager.loadSettings();
            goToHome();
        }
    }

    /** Cai dat anh mac dinh, hinh logo */
    public void initScreen() {
        assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        LanguageManager.getInstance().init();
        FontManager.getInstance().init();
        // Read only after both managers are initialised.
        String langID = prefs.getString("CurrentLanguage");

        // A stored language is used as is. An empty stored value is replaced by the device
        // language, and the result is saved.
        if (!langID.equals("")) {
            LanguageManager.getInstance().setLanguage(langID);
        } else {
            String lang = ((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage();

            LanguageManager.getInstance().setLanguage(lang);
            // The value saved is read back from LanguageManager rather than copied from the device
            // string.
            String curLang = LanguageManager.getInstance().getLanguage();
            prefs.putString("CurrentLanguage", curLang);
            prefs.flush();
        }
        //init assets
        TextureLoader.TextureParameter texParam = new TextureLoader.TextureParameter();
        texParam.magFilter = texParam.minFilter = Texture.TextureFilter.Linear;

        assetManager.load("backgrounds/logo.jpg", Texture.class, texParam);

        // Blocks until everything queued so far has loaded, so the logo texture can be fetched on
        // the next line.
        assetManager.finishLoading();

        Texture logoTexture = assetManager.get("backgrounds/logo.jpg", Texture.class);
        Actor logo = new TextureImage(new TextureRegion(logoTexture));
        // Centres the logo, e.g. scene width 480 and logo width 200 give x = (480 - 200) / 2 =
        // 140.
        logo.setPosition((scene.getWidth() - logo.getWidth()) / 2.0F, (scene.getHeight() - logo.getHeight()) / 2.0F);

        scene.addActor(logo);

        soundManager.initEffectPaths();

        // lucky mode when the game was last started more than 6 hours ago
        long lastDateRun = prefs.getLong("LastDateRunGame", 0L);
        // 0 is the default for a missing key, so a first run stores the current time and does not
        // start in lucky mode.
        if (lastDateRun == 0) {
            prefs.putLong("LastDateRunGame", TimeUtils.millis());
            prefs.flush();
            luckyMode = false;
        }else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastDateRun);
            long curTime = TimeUtils.millis();
            // 6 * 60 * 60 * 1000 = 21,600,000 ms. A last run at 1,000,000 gives luckyTime
            // 22,600,000, and lucky mode needs the current time to be later than that. The
            // timestamp is refreshed only when lucky mode triggers, so starts inside the window do
            // not move it.
            long luckyTime = lastDateRun + 6 * 60 * 60 * 1000;
            if (curTime > luckyTime) {
                prefs.putLong("LastDateRunGame", TimeUtils.millis());
                prefs.flush();
                luckyMode = true;
            }
        }

        // Uses the language chosen above, so it must follow setLanguage().
        FontManager.getInstance().setVariant((LanguageManager.getInstance().getString("font_prefix")));
        // Called after luckyMode is settled, because queueAssets() decides on lucky.pak from it.
        queueAssets();
    }

    /** Load tai nguyen */
    public void queueAssets() {
        TextureLoader.TextureParameter texParam = new TextureLoader.TextureParameter();
        texParam.magFilter = texParam.minFilter = Texture.TextureFilter.Linear;
        // A single default atlas parameter is shared by every atlas load below.
        TextureAtlasLoader.TextureAtlasParameter atlasParam = new TextureAtlasLoader.TextureAtlasParameter();
        assetManager.load("dialog_screen.pak", TextureAtlas.class, atlasParam);
        assetManager.load("main_icon.pak", TextureAtlas.class, atlasParam);

        if (luckyMode) {
            // Queued only in lucky mode, matching the LUCKY scene chosen in goToHome().
            assetManager.load( "lucky.pak", TextureAtlas.class, atlasParam);
        }
        assetManager.load( "backgrounds/level_bg.jpg", Texture.class, texParam);
        assetManager.load( "backgrounds/pr_jewels.png", Texture.class, texParam);
        assetManager.load("main_icon_effect.pak", TextureAtlas.class, atlasParam);
        assetManager.load("main_effect_sprite.pak", TextureAtlas.class, atlasParam);
        assetManager.load("level.pak", TextureAtlas.class, atlasParam);
        assetManager.load("sprite/baby1.pak", TextureAtlas.class, atlasParam);
        assetManager.load("sprite/baby2.pak", TextureAtlas.class, atlasParam);
        assetManager.load("sprite/baby3.pak", TextureAtlas.class, atlasParam);
        assetManager.load("sprite/home_anim.pak", TextureAtlas.class, atlasParam);
        assetManager.load("spine/ant.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/chuot.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/cow.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/frog.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/jam1.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/jam2.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/monkey.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/nguoirom.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/onion.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/rom.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/sau.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/tomato.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/tomato_harvest.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/toong.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/Type1_slocker.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/Type2_slocker.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/Type3_slocker.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/Type4_slocker.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/Type5_slocker.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/chain1.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/chain2.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/chain3.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/greenfruit.atlas", TextureAtlas.class, atlasParam);
        assetManager.load("spine/waterray.atlas", TextureAtlas.class, atlasParam);

        // Built from the language code: "fr" gives "language_fr.pak". If UiFactory.hasFile reports
        // no such file, it falls back to language_en.pak.
        String language = "language_" + LanguageManager.getInstance().getLanguage() + ".pak";
        if (!UiFactory.hasFile(language)) {
            language = "language_en.pak";
        }
        assetManager.load(language, TextureAtlas.class, atlasParam);
        // Set after every load() call above, so render() never treats a partly filled queue as
        // finished.
        layoutReady = true;

        BackgroundPicker.populateIds();
    }

    /** Vao trang chu, trang chon hanh trinh */
    public void goToHome() {

        // The chapter and next-level state are written and flushed before the scene switch.
        prefs.setCurrentChapter(2);
        prefs.clearNextLevel();
        prefs.flush();

        // In lucky mode the LUCKY scene is chosen over HOME.
        if (luckyMode) {
        ((GameApp)Gdx.app.getApplicationListener()).getSceneManager().changeScene( SceneManager.SceneType.LUCKY);
        } else {
				((GameApp)Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.HOME);

        }
        // Runs after changeScene(), so the logo stays on screen until the switch has been
        // requested.
        releaseLogo();
    }

}
