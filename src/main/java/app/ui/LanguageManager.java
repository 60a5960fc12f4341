package app.ui;

import f4.a1_2;
import f4.c_2;

import java.util.HashMap;

import app.game.assets.UiFactory;
import com.cyrira.fruitwonderland.GameApp;
import y2.i_2;

/**
 * Singleton holding the strings and optional text scales for the current language code.
 */
public class LanguageManager
{

    private static LanguageManager instance;

    private String languageCode = null;
    private HashMap<String, String> strings = null;
    private HashMap<String, Float> scales = null;

    public LanguageManager()
    {
        strings = new HashMap<String, String>();
        scales = new HashMap<String, Float>();
    }

    public static LanguageManager getInstance()
    {
        if (instance == null)
        {
            instance = new LanguageManager();
        }
        return instance;
    }

    /**
     * The scale file is optional; without it every key scales to 1. A parse error stops reading
     * but keeps the entries already read.
     */
    private HashMap<String, Float> loadScales()
    {
        final HashMap<String, Float> mScales = new HashMap<String, Float>();
        try
        {
            final a1_2 reader = new a1_2();
            String scalesFile = "lang/Scale_" + languageCode + ".xml";
            if (UiFactory.hasFile(scalesFile))
            {
                final String XMLText = UiFactory.readFileText(scalesFile);
                final a1_2.a_2 xml = reader.n(XMLText);
                final c_2 xmlLine = xml.d("string");
                for (int i = 0; i < xmlLine.b; i++)
                {
                    final a1_2.a_2 config = (a1_2.a_2) xmlLine.get(i);
                    final String key = config.b("key");
                    final String value = config.b("value");
                    mScales.put(key, Float.parseFloat(value));
                }
            }
        }
        catch (Exception e)
        {
        }
        return mScales;
    }

    /**
     * A missing file for the code falls back to "en" and overwrites languageCode, so getLanguage
     * reports "en" afterwards. Any exception returns the entries read so far, possibly none.
     */
    private HashMap<String, String> loadStrings()
    {
        final HashMap<String, String> mStrings = new HashMap<String, String>();
        try
        {
            final a1_2 reader = new a1_2();
            String stringsFile = "lang/" + languageCode + ".xml";
            if (!UiFactory.hasFile(stringsFile))
            {
                languageCode = "en";
                stringsFile = "lang/" + languageCode + ".xml";

            }
            final String XMLText = UiFactory.readFileText(stringsFile);

            final a1_2.a_2 xml = reader.n(XMLText);
            final c_2 xmlLine = xml.d("string");

            for (int i = 0; i < xmlLine.b; i++)
            {
                final a1_2.a_2 config = (a1_2.a_2) xmlLine.get(i);
                final String key = config.b("key");
                final String value = config.b("value");
                mStrings.put(key, value);
            }
        }
        catch (Exception e)
        {
        }
        return mStrings;
    }

    /**
     * strings is emptied before the instance is dropped, so a reference still held returns keys as
     * text. The next getInstance starts empty.
     */
    public void reset()
    {
        strings.clear();
        instance = null;
    }

    public float getScale(String key)
    {
        if (scales.containsKey(key))
        {
            return scales.get(key).floatValue();
        }
        return 1f;
    }

    /**
     * Reads the stored preference only when no code is set, and loads no strings.
     */
    public String getLanguage()
    {
        if (languageCode == null || languageCode.length() == 0)
        {

            languageCode = ((GameApp) i_2.a.p()).getPreferences().v("CurrentLanguage");

        }
        return languageCode;
    }

    /**
     * Falls back to the key itself, so a missing entry shows as its code.
     */
    public String getString(String code)
    {
        if (strings != null)
        {
            String str = strings.get(code);
            if (str != null)
            {
                return str;
            }
        }
        return code;
    }

    public boolean hasLanguage(String language)
    {
        return UiFactory.hasFile("lang/" + language + ".xml");
    }

    public void setLanguage(String language)
    {
        try
        {
            strings.clear();
            languageCode = language;
            scales.clear();
            // Strings load first, so the callback receives the code after any "en" fallback, and
            // scales follow for that same code. If the callback throws, scales stay empty and
            // every getScale returns 1.
            strings = loadStrings();
            ((GameApp) i_2.a.p()).onLanguageChanged(languageCode);

            scales = loadScales();

        }
        catch (Exception e)
        {
        }
    }
}
