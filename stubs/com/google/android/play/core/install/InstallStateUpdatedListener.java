// Stand-in for Play Core's InstallStateUpdatedListener (com.google.android.play:app-update, not
// usable here).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
