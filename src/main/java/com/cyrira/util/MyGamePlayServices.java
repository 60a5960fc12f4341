package com.cyrira.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;

import java.util.List;

import app.game.level.Clock;

/** Play Games Services: unlocks achievements and opens the achievements screen. */
public class MyGamePlayServices {
    /** Request code of the achievements screen. */
    public static final int RC_ACHIEVEMENT_UI = 9003;

    private final MyFirebaseDatabase firebaseDatabase;
    private final Clock settings;

    public MyGamePlayServices(Activity activity, MyFirebaseDatabase firebaseDatabase, Clock settings) {
        this.firebaseDatabase = firebaseDatabase;
        this.settings = settings;
    }

    /** Unlocks each achievement id; unlocking one that is already unlocked does nothing. */
    public void unlockAchievement(Activity activity, List<String> achievementIds) {
        if (achievementIds == null || achievementIds.isEmpty()) return;
        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        for (String id : achievementIds) {
            if (id != null && !id.isEmpty()) client.unlock(id);
        }
    }

    public void onShowAchievementsRequested(final Activity activity) {
        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> {
                    try {
                        activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    } catch (ActivityNotFoundException e) {
                        // Play Games is not installed: nothing to show.
                    }
                });
    }
}
