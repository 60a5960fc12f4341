// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served
// here), with only what AdsManager and AppOpenManager call. No ad ever fills: every load fails
// with "no fill" (code 3) on the main thread; see StandInAdLog.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
