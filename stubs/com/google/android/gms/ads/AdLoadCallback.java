// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served
// here), with only what AdsManager and AppOpenManager call. No ad ever fills: every load fails
// with "no fill" (code 3) on the main thread; see StandInAdLog.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
