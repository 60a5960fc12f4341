// Stand-in for Play Core's in-app update manager (com.google.android.play:app-update, not usable
// here: Google's AAR needs the Play Store on the device).
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();

    void registerListener(InstallStateUpdatedListener listener);

    void unregisterListener(InstallStateUpdatedListener listener);

    boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                     int requestCode) throws IntentSender.SendIntentException;

    Task<Void> completeUpdate();
}
