package com.cyrira.util;

import android.app.Activity;

import com.cyrira.fruitwonderland.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.UserMessagingPlatform;

/**
 * App-open ads: one ad is loaded ahead (only once consent allows ad requests) and shown when the
 * app comes to the foreground. An ad older than four hours is dropped. Whether or not an ad shows,
 * the completion listener is called, and the next ad is loaded.
 */
public class AppOpenManager {
    // Google's documented sample ad unit id; replace with the game's own.
    static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";
    private static final long MAX_AGE_MS = 4L * 3600L * 1000L;

    private final MyApplication application;
    private AppOpenAd appOpenAd;
    private boolean isLoadingAd;
    private long loadTime;

    /** True while an app-open ad is on screen. */
    public boolean isShowingAd;

    public AppOpenManager(MyApplication application) {
        this.application = application;
    }

    public void loadAd(Activity activity) {
        if (isLoadingAd || isAdAvailable()) return;
        if (!AdsManager.isOpenAdEnabled()) return;
        if (!UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) return;
        isLoadingAd = true;
        AppOpenAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        loadTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        isLoadingAd = false;
                    }
                });
    }

    private boolean isAdAvailable() {
        return appOpenAd != null && System.currentTimeMillis() - loadTime < MAX_AGE_MS;
    }

    public void showAdIfAvailable(Activity activity) {
        showAdIfAvailable(activity, () -> {
        });
    }

    public void showAdIfAvailable(final Activity activity, final MyApplication.AdShowCompleteListener listener) {
        if (isShowingAd) return;
        if (!isAdAvailable() || !AdsManager.isOpenAdEnabled()) {
            listener.onShowAdComplete();
            loadAd(activity);
            return;
        }
        AppOpenAd ad = appOpenAd;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
                loadAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
        isShowingAd = true;
        ad.show(activity);
    }
}
