/*
 * Holds the UI text and per-key scale factors for one language, read from XML files under lang/
 * whose "string" elements carry key and value attributes. setLanguage clears both maps, loads
 * lang/<code>.xml, tells GameApp of the change, and then loads lang/Scale_<code>.xml. getString
 * falls back to the key itself when no text matches, and getScale falls back to 1. getInstance
 * hands out one shared instance.
 */
package app.ui;

import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import app.game.assets.UiFactory;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.Gdx;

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
     * A missing scale file yields an empty map, and a read or parse error is swallowed, leaving
     * the entries read before it.
     */
    private HashMap<String, Float> loadScales()
    {
        final HashMap<String, Float> newScales = new HashMap<String, Float>();
        try
        {
            final XmlReader reader = new XmlReader();
            String scalesFile = "lang/Scale_" + languageCode + ".xml";
            if (UiFactory.hasFile(scalesFile))
            {
                final String xmlText = UiFactory.readFileText(scalesFile);
                final XmlReader.Element xml = reader.parse(xmlText);
                final Array xmlLine = xml.getChildrenByName("string");
                for (int i = 0; i < xmlLine.size; i++)
                {
                    final XmlReader.Element config = (XmlReader.Element) xmlLine.get(i);
                    final String key = config.getAttribute("key");
                    final String value = config.getAttribute("value");
                    newScales.put(key, Float.parseFloat(value));
                }
            }
        }
        catch (Exception e)
        {
        }
        return newScales;
    }

    private HashMap<String, String> loadStrings()
    {
        final HashMap<String, String> newStrings = new HashMap<String, String>();
        try
        {
            final XmlReader reader = new XmlReader();
            String stringsFile = "lang/" + languageCode + ".xml";
            // Falls back to English and rewrites languageCode, so setLanguage("xx") with no
            // lang/xx.xml reports "en" to onLanguageChanged and then reads Scale_en.xml.
            if (!UiFactory.hasFile(stringsFile))
            {
                languageCode = "en";
                stringsFile = "lang/" + languageCode + ".xml";

            }
            final String xmlText = UiFactory.readFileText(stringsFile);

            final XmlReader.Element xml = reader.parse(xmlText);
            final Array xmlLine = xml.getChildrenByName("string");

            for (int i = 0; i < xmlLine.size; i++)
            {
                final XmlReader.Element config = (XmlReader.Element) xmlLine.get(i);
                final String key = config.getAttribute("key");
                final String value = config.getAttribute("value");
                newStrings.put(key, value);
            }
        }
        catch (Exception e)
        {
        }
        // After any read or parse failure, this holds only the entries gathered before it,
        // possibly none.
        return newStrings;
    }

    /**
     * A fresh start: no language chosen and nothing loaded, so the splash picks the language anew.
     */
    public void init()
    {
        languageCode = null;
        strings.clear();
        scales.clear();
    }

    public void reset()
    {
        strings.clear();
        // The next getInstance creates a fresh manager; scales and languageCode on this object are
        // left as they were.
        instance = null;
    }

    public float getScale(String key)
    {
        if (scales.containsKey(key))
        {
            return scales.get(key).floatValue();
        }
        // A key with no entry scales by 1, which leaves the size unchanged.
        return 1f;
    }

    public String getLanguage()
    {
        if (languageCode == null || languageCode.length() == 0)
        {

            // Read lazily from the string stored under "CurrentLanguage"; a null or empty result
            // is fetched again on the next call.
            languageCode = ((GameApp) Gdx.app.getApplicationListener()).getClock().getString("CurrentLanguage");

        }
        return languageCode;
    }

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
        // An unknown code comes back as itself, so a missing translation shows the key text.
        return code;
    }

    public boolean hasLanguage(String language)
    {
        // Checks only that the strings file exists; a scale file is optional.
        return UiFactory.hasFile("lang/" + language + ".xml");
    }

    public void setLanguage(String language)
    {
        try
        {
            strings.clear();
            languageCode = language;
            scales.clear();
            strings = loadStrings();
            ((GameApp) Gdx.app.getApplicationListener()).onLanguageChanged(languageCode);

            // Loaded after onLanguageChanged, so during that callback the strings are already new
            // but getScale returns 1 for every key.
            scales = loadScales();

        }
        catch (Exception e)
        {
        }
    }
}
