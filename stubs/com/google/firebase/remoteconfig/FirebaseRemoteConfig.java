// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here).
// There is no backend: fetchAndActivate completes without new values, so every value is the
// in-app default set with setDefaultsAsync, parsed from the given XML resource
// (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>). Values are read as the library
// reads them: getBoolean is true for "1", "true", "t", "yes", "y", "on" (any case), getLong
// parses the string, and a missing or unparsable value gives false / 0.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed;
        try {
            parsed = parseDefaults(app.getApplicationContext(), resourceId);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /** No backend to fetch from: completes with false (no new values activated). */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    public synchronized boolean getBoolean(String key) {
        String v = defaults.get(key);
        if (v == null) return false;
        switch (v.trim().toLowerCase(Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }

    public synchronized long getLong(String key) {
        String v = defaults.get(key);
        if (v == null) return 0L;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings current = settings;
        return () -> current;
    }

    private static Map<String, String> parseDefaults(Context context, int resourceId) throws Exception {
        Map<String, String> out = new HashMap<>();
        try (XmlResourceParser xml = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (ev == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = xml.getText().trim();
                    else if ("value".equals(tag)) value = xml.getText();
                } else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName()) && key != null) {
                        out.put(key, value == null ? "" : value.trim());
                    }
                    tag = null;
                }
            }
        }
        return out;
    }
}
