// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served
// here), with only what AdsManager and AppOpenManager call. No ad ever fills: every load fails
// with "no fill" (code 3) on the main thread; see StandInAdLog.
// Never instantiated here, since no load succeeds.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdLog;

public abstract class RewardedInterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        StandInAdLog.loadNoFill("rewarded_interstitial", adUnitId, callback);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
