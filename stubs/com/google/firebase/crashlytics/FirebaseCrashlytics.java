// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here).
// Custom keys are kept in memory (latest value per key); getCustomKeys (stand-in only) lets tests
// read them. No crash report is sent anywhere.
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final FirebaseApp app;
    private final Map<String, Object> customKeys = new LinkedHashMap<>();

    private FirebaseCrashlytics(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseCrashlytics(app);
        }
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, int value) {
        customKeys.put(key, value);
    }

    /** Stand-in only: the custom keys set so far. */
    public synchronized Map<String, Object> getCustomKeys() {
        return new LinkedHashMap<>(customKeys);
    }
}
