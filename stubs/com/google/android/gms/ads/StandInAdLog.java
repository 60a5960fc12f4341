// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served
// here), with only what AdsManager and AppOpenManager call. No ad ever fills: every load fails
// with "no fill" (code 3) on the main thread; see StandInAdLog.
// This class has no real counterpart: it records each initialize and load request
// ("<format>:<ad unit id>", format one of banner, interstitial, rewarded, rewarded_interstitial,
// app_open) so tests can read them, and answers every load with no fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class StandInAdLog {
    private static final List<String> requests = new ArrayList<>();

    private StandInAdLog() {
    }

    static synchronized void record(String format, String adUnitId) {
        requests.add(adUnitId == null ? format : format + ":" + adUnitId);
    }

    /** Records a load and answers it, on the main thread, with a no-fill error. */
    public static <T> void loadNoFill(String format, String adUnitId, AdLoadCallback<T> callback) {
        record(format, adUnitId);
        final LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
    }

    /** The requests recorded so far, oldest first. */
    public static synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void clear() {
        requests.clear();
    }
}
