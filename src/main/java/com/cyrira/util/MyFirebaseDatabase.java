package com.cyrira.util;

import android.app.Activity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.game.level.Clock;

/**
 * Uploads play results to the Firebase Realtime Database, keyed by an anonymous player id that is
 * made once and kept in the save store (pref firebase_player_id):
 * <ul>
 * <li>players/&lt;id&gt;/last_level_&lt;slot&gt; = the last level reached in that slot;</li>
 * <li>level_results/&lt;difficulty&gt;/&lt;level&gt;/&lt;id&gt; = {score, stars, fails, moves,
 * level_version}: one entry per player and level, from which per-level averages are made.</li>
 * </ul>
 * Writes go out asynchronously; failures are ignored (the game does not depend on them).
 */
public class MyFirebaseDatabase {
    static final String PREF_PLAYER_ID = "firebase_player_id";

    private final Clock settings;
    private final DatabaseReference root;

    public MyFirebaseDatabase(Activity activity, Clock settings) {
        this.settings = settings;
        DatabaseReference ref;
        try {
            // FirebaseApp is initialized by MyApplication.
            ref = FirebaseDatabase.getInstance().getReference("");
        } catch (IllegalStateException e) {
            ref = null;
        }
        root = ref;
    }

    private String playerId() {
        String id = settings.getString(PREF_PLAYER_ID);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            settings.putString(PREF_PLAYER_ID, id);
            settings.flush();
        }
        return id;
    }

    public void updateLastLevelToFirebase(int slot, int level) {
        if (root == null) return;
        root.child("players").child(playerId()).child("last_level_" + slot).setValue(level);
    }

    public void averageLevel(int difficulty, int level, int score, int stars, int fails, int moves) {
        if (root == null) return;
        Map<String, Object> result = new HashMap<>();
        result.put("score", score);
        result.put("stars", stars);
        result.put("fails", fails);
        result.put("moves", moves);
        result.put("level_version", settings.getInteger("level_version", 0));
        root.child("level_results").child(String.valueOf(difficulty)).child(String.valueOf(level))
                .child(playerId()).setValue(result);
    }
}
