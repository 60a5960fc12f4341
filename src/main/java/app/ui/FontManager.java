package app.ui;

import h3.m_2;
import i3.c_2;

import java.util.ArrayList;
import java.util.HashMap;

import com.cyrira.fruitwonderland.GameApp;
import y2.i_2;
import z2.d_2;

/**
 * Process-wide singleton holding the current font variant and the list of font files that exist in
 * a per-variant form.
 */
public class FontManager
{

    private String variant = "";
    private static FontManager instance;
    private HashMap<String, c_2> loadedFonts = null;
    private ArrayList<String> extraFonts;
    private boolean usingAltFonts = false;

    // No alternate font sets are defined.
    private boolean isAltFont(String altFont)
    {

        return false;

    }

    /**
     * Builds "fonts/<name>.fnt". Only paths listed in extraFonts get the variant inserted, so
     * every other font ignores the variant.
     */
    private c_2 loadFont(String fontName)
    {
        String fontURL = "fonts/" + fontName + ".fnt";

        if (extraFonts != null)
        {
            // Variant fonts carry the variant name before the extension
            if (extraFonts.contains(fontURL))
            {
                // String.replace swaps every dot. With variant "HD", "fonts/button.fnt" becomes
                // "fonts/buttonHD.fnt", and an empty variant leaves the path unchanged.
                fontURL = fontURL.replace(".", variant + ".");
            }

        }
        d_2 assetLoader = ((GameApp) i_2.a.p()).getAssetManager();
        boolean notLoaded = !assetLoader.Y(fontURL);
        // A font not yet present is queued with the same Linear parameters used in setVariant
        // before being fetched below.
        if (notLoaded)
        {
            a3.c_2.a_2 params = new a3.c_2.a_2();
            params.e = params.d = m_2.b_2.Linear;
            assetLoader.a0(fontURL, c_2.class, params);
            assetLoader.z(fontURL);
        }
        return assetLoader.E(fontURL, c_2.class);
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
     * A null variant skips all work. extraFonts must already be built by setVariant, and each
     * variant path is checked before it is passed on.
     */
    private void unloadVariant(String var)
    {
        d_2 assetLoader = ((GameApp) i_2.a.p()).getAssetManager();
        if (var != null)
        {
            for (String dialog : extraFonts)
            {
                if (assetLoader.Y(dialog.replace(".", var + ".")))
                {
                    assetLoader.g0(dialog.replace(".", var + "."));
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

    /**
     * Null is stored as "". The base fonts are queued with Linear filtering, and the variant list
     * is built only on the first call. switchVariant then runs with load=true, so the variant
     * files are queued even when the variant is unchanged.
     */
    public void setVariant(String var)
    {
        variant = var;
        if (var == null)
        {
            variant = "";
        }
        a3.c_2.a_2 params = new a3.c_2.a_2();
        params.e = params.d = m_2.b_2.Linear;
        d_2 assetLoader = ((GameApp) i_2.a.p()).getAssetManager();
        assetLoader.a0("fonts/Type1.fnt", c_2.class, params);
        assetLoader.a0("fonts/Type2.fnt", c_2.class, params);
        assetLoader.a0("fonts/Type3.fnt", c_2.class, params);
        assetLoader.a0("fonts/Type4.fnt", c_2.class, params);
        assetLoader.a0("fonts/Type5.fnt", c_2.class, params);
        assetLoader.a0("fonts/Type6.fnt", c_2.class, params);
        assetLoader.a0("fonts/icon_special.fnt", c_2.class, params);
        assetLoader.a0("fonts/fntLevelNumber.fnt", c_2.class, params);
        assetLoader.a0("fonts/play_move.fnt", c_2.class, params);
        assetLoader.a0("fonts/win_score.fnt", c_2.class, params);
        assetLoader.a0("fonts/booster.fnt", c_2.class, params);
        assetLoader.a0("fonts/cart.fnt", c_2.class, params);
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
        switchVariant(variant, true);
    }

    public void switchVariant(String newVariant, boolean load)
    {
        // load=true forces the work even when newVariant equals the current variant.
        if (!variant.equals(newVariant) || (load == true))
        {
            String lastVariant = variant;
            variant = newVariant;
            d_2 assetLoader = ((GameApp) i_2.a.p()).getAssetManager();
            usingAltFonts = false;
            if (variant != null && isAltFont(variant))
            {
                usingAltFonts = true;
                if (load == true)
                {
                }

                else if (!isAltFont(lastVariant))
                {
                    unloadVariant(lastVariant);

                }
                return;
            }

            // Outside a forced load, the previous variant is handed to unloadVariant before the
            // new variant paths are queued below.
            if (isAltFont(lastVariant))
            {
                clearCache();
            }

            else if (!load)
            {
                unloadVariant(lastVariant);
            }

            a3.c_2.a_2 params = new a3.c_2.a_2();
            params.e = params.d = m_2.b_2.Linear;

            for (String dialog : extraFonts)
            {
                assetLoader.a0(dialog.replace(".", variant + "."), c_2.class, params);
            }
        }
    }

    /**
     * The next getInstance builds a fresh manager with an empty variant and no variant list, so
     * setVariant must run again.
     */
    public void releaseInstance()
    {
        instance = null;
    }

    /**
     * colorName does not affect the result. The font comes from loadFont with the same variant
     * rule.
     */
    public c_2 getFont(String fontName, String colorName)
    {
        final String fontURL = "fonts/" + fontName + ".fnt";
        boolean contained = false;
        if (extraFonts != null)
        {
            contained = extraFonts.contains(fontURL);

        }
        c_2 font = loadFont(fontName);
        return font;
    }




}
