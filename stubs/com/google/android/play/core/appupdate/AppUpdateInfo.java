// Stand-in for Play Core's AppUpdateInfo (com.google.android.play:app-update, not usable here).
// updateAvailability: 0 unknown, 1 not available, 2 available, 3 developer-triggered update in
// progress; installStatus: 0 unknown, 1 pending, 2 downloading, 3 installing, 4 installed,
// 5 failed, 6 canceled, 11 downloaded; update types: 0 flexible, 1 immediate.
package com.google.android.play.core.appupdate;

public abstract class AppUpdateInfo {
    public abstract int updateAvailability();

    public abstract boolean isUpdateTypeAllowed(int appUpdateType);

    public abstract int installStatus();
}
