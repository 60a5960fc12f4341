// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served
// here), with only what AdsManager and AppOpenManager call. No ad ever fills: every load fails
// with "no fill" (code 3) on the main thread; see StandInAdLog.
// A plain, empty view: loadAd records the request and reports no fill to the AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        StandInAdLog.record("banner", adUnitId);
        final AdListener l = adListener;
        if (l != null) {
            final LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(error));
        }
    }
}
