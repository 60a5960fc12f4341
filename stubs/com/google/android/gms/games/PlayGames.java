// Stand-in for Play Games Services v2's PlayGames client factory (play-services-games-v2, not
// served here). Its achievements client has no server: unlocks are recorded per application (see
// AchievementsClientStandIn), and the achievements UI intent names the Play Games action.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

public final class PlayGames {
    private static AchievementsClientStandIn achievements;

    private PlayGames() {
    }

    public static synchronized AchievementsClient getAchievementsClient(Activity activity) {
        Context app = activity.getApplicationContext();
        if (achievements == null || achievements.appContext != app) {
            achievements = new AchievementsClientStandIn(app);
        }
        return achievements;
    }
}
