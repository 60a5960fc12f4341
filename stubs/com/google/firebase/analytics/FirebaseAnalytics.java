// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served here).
// Nothing is sent anywhere: events and user properties are recorded in memory, in order, and
// getLoggedEvents / getUserProperties (stand-in only) let tests read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context appContext;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /** Stand-in only: the events logged so far (name, parameters), oldest first. */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** Stand-in only: the user properties set so far. */
    public synchronized Map<String, String> getUserProperties() {
        return new LinkedHashMap<>(userProperties);
    }
}
