// Stand-in for Play Games Services' AchievementsClient (play-services-games-v2, not served here).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    /** Unlocks the achievement with this id (fire and forget). */
    void unlock(String id);

    /** The intent that shows the achievements UI; start it for a result. */
    Task<Intent> getAchievementsIntent();
}
