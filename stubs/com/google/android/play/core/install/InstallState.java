// Stand-in for Play Core's InstallState (com.google.android.play:app-update, not usable here).
package com.google.android.play.core.install;

public abstract class InstallState {
    /** 0 unknown, 1 pending, 2 downloading, 3 installing, 4 installed, 5 failed, 6 canceled, 11 downloaded. */
    public abstract int installStatus();
}
