// Stand-in (no real counterpart) behind PlayGames.getAchievementsClient, for Play Games Services
// (play-services-games-v2, not served here): records the unlocked achievement ids in order;
// getUnlocked lets tests read them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AchievementsClientStandIn implements AchievementsClient {
    /** The action of the Play Games achievements screen. */
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    final Context appContext;
    private final Set<String> unlocked = new LinkedHashSet<>();

    AchievementsClientStandIn(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public synchronized void unlock(String id) {
        unlocked.add(id);
    }

    @Override
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    /** Stand-in only: the ids unlocked so far, first unlock first. */
    public synchronized Set<String> getUnlocked() {
        return new LinkedHashSet<>(unlocked);
    }
}
