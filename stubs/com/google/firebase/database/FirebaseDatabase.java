// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database, not served
// here). No server: values written through DatabaseReference.setValue are kept in memory under
// their slash-separated path; getStoredValues (stand-in only) lets tests read them.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean persistenceEnabled;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public synchronized void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    synchronized void store(String path, Object value) {
        if (value == null) values.remove(path);
        else values.put(path, value);
    }

    /** Stand-in only: every stored value by its path ("a/b/c"), in write order. */
    public synchronized Map<String, Object> getStoredValues() {
        return new LinkedHashMap<>(values);
    }
}
