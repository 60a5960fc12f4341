// Stand-in for Play Core's AppUpdateManagerFactory (com.google.android.play:app-update, not usable
// here). The manager it makes answers as a device whose installed version is the newest: no
// update available, nothing downloading; starting a flow or completing an update does nothing.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    /**
     * The context is ignored, and each call makes a separate manager with its own listener list.
     */
    public static AppUpdateManager create(Context context) {
        return new NoUpdateManager();
    }

    private static final class NoUpdateManager implements AppUpdateManager {
        /**
         * Listeners are kept but never called here, since no install state ever changes.
         */
        private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            return Tasks.forResult(new AppUpdateInfo() {
                @Override
                public int updateAvailability() {
                    return 1; // UPDATE_NOT_AVAILABLE
                }

                @Override
                public boolean isUpdateTypeAllowed(int appUpdateType) {
                    return false;
                }

                @Override
                public int installStatus() {
                    return 0; // UNKNOWN
                }
            });
        }

        @Override
        public synchronized void registerListener(InstallStateUpdatedListener listener) {
            listeners.add(listener);
        }

        @Override
        public synchronized void unregisterListener(InstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
            return false;
        }

        @Override
        public Task<Void> completeUpdate() {
            return Tasks.forException(new IllegalStateException("No downloaded update to install."));
        }
    }
}
