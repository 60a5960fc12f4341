/*
 * Loads libGDX bitmap fonts through the application's shared AssetManager, where some fonts have a
 * variant copy named with a suffix before ".fnt". setVariant queues the fixed fonts and builds the
 * extraFonts list, then calls switchVariant to queue the variant copies of those listed fonts.
 * switchVariant and unloadVariant walk that list, so setVariant must run before either of them.
 * getFont turns a name into a path, swaps in the current variant for listed fonts, and blocks
 * until that one asset is loaded. getInstance hands out one shared instance.
 */
package app.ui;

import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;
import java.util.HashMap;

import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

public class FontManager
{

    /**
     * Suffix inserted before ".fnt" for fonts in extraFonts; the empty string means the plain
     * files are used.
     */
    private String variant = "";
    private static FontManager instance;
    private HashMap<String, BitmapFont> loadedFonts = null;
    /**
     * Paths of the fonts that exist once per variant; null until setVariant first runs, then built
     * once and kept.
     */
    private ArrayList<String> extraFonts;
    private boolean usingAltFonts = false;

    // No alternate font sets are defined.
    private boolean isAltFont(String altFont)
    {

        return false;

    }

    private BitmapFont loadFont(String fontName)
    {
        // Until setVariant has built extraFonts, every name resolves to its plain file.
        String fontURL = "fonts/" + fontName + ".fnt";

        if (extraFonts != null)
        {
            // Variant fonts carry the variant name before the extension
            if (extraFonts.contains(fontURL))
            {
                // String.replace puts the variant before every "." in the path, so with variant
                // "_b", "fonts/button.fnt" becomes "fonts/button_b.fnt"; an empty variant leaves
                // the path unchanged.
                fontURL = fontURL.replace(".", variant + ".");
            }

        }
        AssetManager assetLoader = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        boolean notLoaded = !assetLoader.isLoaded(fontURL);
        // A font not yet held is queued with linear filtering, and finishLoadingAsset blocks until
        // that single asset is ready, so the get below always finds it.
        if (notLoaded)
        {
            BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
            params.magFilter = params.minFilter = Texture.TextureFilter.Linear;
            assetLoader.load(fontURL, BitmapFont.class, params);
            assetLoader.finishLoadingAsset(fontURL);
        }
        return assetLoader.get(fontURL, BitmapFont.class);
    }

    public static FontManager getInstance()
    {
        if (instance == null)
        {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Unloads, for each listed font, the copy named with the given variant, and only if the
     * AssetManager holds it.
     */
    private void unloadVariant(String var)
    {
        AssetManager assetLoader = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        if (var != null)
        {
            for (String fontPath : extraFonts)
            {
                if (assetLoader.isLoaded(fontPath.replace(".", var + ".")))
                {
                    assetLoader.unload(fontPath.replace(".", var + "."));
                }
            }
        }
    }

    private void clearCache()
    {
        if (loadedFonts != null)
        {
            loadedFonts.clear();
            loadedFonts = null;
        }
    }

    public void setVariant(String var)
    {
        variant = var;
        // A null argument is stored as the empty string so that building a path never inserts the
        // text "null".
        if (var == null)
        {
            variant = "";
        }
        BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
        params.magFilter = params.minFilter = Texture.TextureFilter.Linear;
        AssetManager assetLoader = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        // load only queues these twelve fonts; they are ready once the AssetManager is updated, or
        // when loadFont forces a single one.
        assetLoader.load("fonts/Type1.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/Type2.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/Type3.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/Type4.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/Type5.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/Type6.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/icon_special.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/fntLevelNumber.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/play_move.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/win_score.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/booster.fnt", BitmapFont.class, params);
        assetLoader.load("fonts/cart.fnt", BitmapFont.class, params);
        if (extraFonts == null)
        {
            extraFonts = new ArrayList<String>();
            extraFonts.add("fonts/dialog_text.fnt");
            extraFonts.add("fonts/button.fnt");
            extraFonts.add("fonts/button_level.fnt");
            extraFonts.add("fonts/button_green.fnt");
            extraFonts.add("fonts/win_text.fnt");
            extraFonts.add("fonts/fntTitle.fnt");
        }
        // Passing true forces the reload branch even though the variant is unchanged, and it skips
        // unloading the previous set.
        switchVariant(variant, true);
    }

    public void switchVariant(String newVariant, boolean load)
    {
        // Does nothing when the variant is the same, unless load asks for its files to be queued
        // again.
        if (!variant.equals(newVariant) || load)
        {
            String lastVariant = variant;
            variant = newVariant;
            AssetManager assetLoader = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
            usingAltFonts = false;
            if (variant != null && isAltFont(variant))
            {
                usingAltFonts = true;
                if (load)
                {
                }

                else if (!isAltFont(lastVariant))
                {
                    unloadVariant(lastVariant);

                }
                return;
            }

            // isAltFont returns false for every input, so this path unloads the old variant's
            // files when load is false and then queues the new variant's files.
            if (isAltFont(lastVariant))
            {
                clearCache();
            }

            else if (!load)
            {
                unloadVariant(lastVariant);
            }

            BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
            params.magFilter = params.minFilter = Texture.TextureFilter.Linear;

            // Queues each listed font under the new variant's name; the fonts load later, or on
            // demand through loadFont.
            for (String fontPath : extraFonts)
            {
                assetLoader.load(fontPath.replace(".", variant + "."), BitmapFont.class, params);
            }
        }
    }

    /**
     * A fresh start with a new asset manager: no cached fonts.
     */
    public void init()
    {
        clearCache();
    }

    public void releaseInstance()
    {
        // The next getInstance builds a new manager with an empty variant and no extraFonts list.
        instance = null;
    }

    public BitmapFont getFont(String fontName, String colorName)
    {
        final String fontURL = "fonts/" + fontName + ".fnt";
        boolean contained = false;
        if (extraFonts != null)
        {
            contained = extraFonts.contains(fontURL);

        }
        // Resolves through loadFont by name, so a listed font comes back in the current variant's
        // file.
        return loadFont(fontName);
    }




}
