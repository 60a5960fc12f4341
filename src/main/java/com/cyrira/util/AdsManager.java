/*
 * Drives banner and full-screen ads for the game. init must run first: until then activity is
 * null, onUi drops all work, and the show methods report a close straight away. Each full-screen
 * format keeps at most one loaded ad. A show takes that ad and clears its field, and dismissal or
 * failure starts the next load. showSmartWall gates interstitials behind a count that grows after
 * each show. The rewarded paths pass a shared flag to closeCallback so that a granted reward is
 * not also reported as a plain close.
 */
package com.cyrira.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import app.game.level.BoardEvents;
import app.game.level.Clock;

/**
 * Banner, interstitial ("smart wall"), rewarded and rewarded-interstitial ads on the Google Mobile
 * Ads SDK. Ad work runs on the UI thread; what is reported back to the game (availability, reward,
 * close) runs on the game's thread (Gdx.app.postRunnable). A reward is given only from the SDK's
 * reward callback; an ad that is not loaded, fails to show or is closed early reports
 * {@link BoardEvents.AdListener#onAdClosed()} alone.
 */
public class AdsManager {
    // Google's documented sample ad unit ids; replace with the game's own.
    static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    static final String REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";
    static final String REWARDED_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/5354046379";

    /** Remote config is_active_openadv: whether app-open ads are shown (read by AppOpenManager). */
    private static volatile boolean openAdsEnabled = true;

    private final Clock settings;
    /**
     * Stays null until init; onUi and the loaders check it before doing any work.
     */
    private Activity activity;
    private RelativeLayout layout;
    private AdView banner;
    /**
     * Read by bannerParams; it is written only on the UI thread.
     */
    private boolean bannerTop;
    /**
     * Read by request(), so it affects every later banner and full-screen request.
     */
    private boolean nonPersonalized;

    /**
     * Each ad field is paired with a loading flag. Together they stop duplicate requests for the
     * same format.
     */
    private InterstitialAd interstitial;
    private boolean interstitialLoading;
    private RewardedAd rewarded;
    private boolean rewardedLoading;
    private RewardedInterstitialAd rewardedInterstitial;
    private boolean rewardedInterstitialLoading;

    // Remote config (setConfig). The IronSource values select a mediation network that this build
    // does not include; they are kept for it.
    private boolean ironSourceActive;
    private boolean ironSourceBanner;
    /**
     * With the defaults, the third showSmartWall call can show an ad. After that the threshold
     * rises to 4.
     */
    private long interstitialEventCount = 3;
    private long interstitialIncrease = 1;
    private long interstitialAfterLevel;
    /**
     * Counts calls since the last interstitial was shown, and is reset to 0 only when one is
     * shown.
     */
    private int smartWallEvents;

    public AdsManager(Clock settings) {
        this.settings = settings;
    }

    /**
     * Static so that AppOpenManager can read it without an instance. volatile makes a write from
     * setConfig visible to readers on other threads.
     */
    static boolean isOpenAdEnabled() {
        return openAdsEnabled;
    }

    /**
     * Starts the SDK, puts the banner at the bottom of the layout and loads the full-screen ads.
     *
     * @param euConsent the remote-config flag show_eu_consent: when set, ad requests ask for
     *                  non-personalized ads (AdMob extra npa=1).
     */
    public void init(Activity activity, RelativeLayout layout, boolean euConsent) {
        // These fields are set before onUi because onUi returns early while activity is null.
        this.activity = activity;
        this.layout = layout;
        this.nonPersonalized = euConsent;
        onUi(() -> {
            MobileAds.initialize(activity);
            banner = new AdView(activity);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(BANNER_ID);
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // Stays empty; the next showBanner asks again.
                }
            });
            // The banner's placement comes from bannerTop at the time of adding;
            // changeBannerPosition replaces the params later.
            layout.addView(banner, bannerParams());
            banner.loadAd(request());
            // Each loader returns early if its ad is already loaded or loading, so calling them
            // here is harmless.
            loadInterstitial();
            loadRewarded();
            loadRewardedInterstitial();
        });
    }

    public void setConfig(boolean isActiveIronSrc, long displayInterstitialEventCount,
                          long increaseInterstitialEventCount, long displayInterstitialAfterLevel,
                          boolean isActiveOpenAdv, boolean useIronSrcBanner) {
        this.ironSourceActive = isActiveIronSrc;
        // A count of zero or less becomes 1. The increase is clamped at zero, so the threshold
        // never shrinks.
        this.interstitialEventCount = Math.max(1, displayInterstitialEventCount);
        this.interstitialIncrease = Math.max(0, increaseInterstitialEventCount);
        this.interstitialAfterLevel = displayInterstitialAfterLevel;
        this.ironSourceBanner = useIronSrcBanner;
        // This static flag is what AppOpenManager checks before loading or showing.
        openAdsEnabled = isActiveOpenAdv;
    }

    public void showBanner() {
        onUi(() -> {
            if (banner == null) return;
            banner.setVisibility(View.VISIBLE);
            // Each call makes the banner visible and requests a new banner ad.
            banner.loadAd(request());
        });
    }

    /** Moves the banner to the top (true) or the bottom (false) of the screen. */
    public void changeBannerPosition(boolean top) {
        onUi(() -> {
            // bannerTop is set inside the UI runnable so that bannerParams reads the new value.
            bannerTop = top;
            if (banner != null) banner.setLayoutParams(bannerParams());
        });
    }

    /**
     * Counts an interstitial opportunity (placement as given by the game); every
     * display_interstitial_event_count-th one shows the interstitial if it is loaded, and the
     * count needed grows by increase_interstitial_event_count after each show.
     */
    public void showSmartWall(int placement) {
        onUi(() -> {
            smartWallEvents++;
            // When the threshold is reached but no ad is loaded, a load starts and the counter is
            // left as it is. The next call then tries again at once instead of waiting a full
            // cycle.
            if (smartWallEvents < interstitialEventCount) return;
            if (interstitial == null) {
                loadInterstitial();
                return;
            }
            InterstitialAd ad = interstitial;
            // Clearing the field before show keeps the same ad from being shown twice.
            interstitial = null;
            smartWallEvents = 0;
            // Example with threshold 3 and increase 1: the ad shows on the 3rd call, the next show
            // needs 4 calls, and the one after that needs 5.
            interstitialEventCount += interstitialIncrease;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadInterstitial();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                    loadInterstitial();
                }
            });
            ad.show(activity);
        });
    }

    /** Calls back (on the game thread) only when a rewarded interstitial is loaded. */
    public void isHaveRewardInterstitial(final BoardEvents.BoardCallback callback) {
        onUi(() -> {
            // When no ad is loaded, the callback is never called; a load starts and the caller
            // must ask again later.
            if (rewardedInterstitial != null) toGame(callback::onComplete);
            else loadRewardedInterstitial();
        });
    }

    /** Calls back (on the game thread) only when a rewarded video is loaded. */
    public void isHaveRewardedVideo(final BoardEvents.BoardCallback callback) {
        onUi(() -> {
            if (rewarded != null) toGame(callback::onComplete);
            else loadRewarded();
        });
    }

    public void showRewardInterstitial(final BoardEvents.AdListener listener) {
        // This check runs before onUi because onUi silently drops work when there is no activity,
        // which would leave the listener uncalled.
        if (activity == null) {
            toGame(listener::onAdClosed);
            return;
        }
        onUi(() -> {
            RewardedInterstitialAd ad = rewardedInterstitial;
            if (ad == null) {
                loadRewardedInterstitial();
                toGame(listener::onAdClosed);
                return;
            }
            rewardedInterstitial = null;
            // This one-element array is shared by the reward callback and closeCallback, so a
            // dismissal after a reward skips onAdClosed.
            final boolean[] earned = {false};
            ad.setFullScreenContentCallback(closeCallback(listener, earned, this::loadRewardedInterstitial));
            ad.show(activity, item -> {
                earned[0] = true;
                toGame(listener::onRewarded);
            });
        });
    }

    public void showRewardedVideo(final BoardEvents.AdListener listener) {
        if (activity == null) {
            toGame(listener::onAdClosed);
            return;
        }
        onUi(() -> {
            RewardedAd ad = rewarded;
            if (ad == null) {
                loadRewarded();
                toGame(listener::onAdClosed);
                return;
            }
            rewarded = null;
            final boolean[] earned = {false};
            ad.setFullScreenContentCallback(closeCallback(listener, earned, this::loadRewarded));
            ad.show(activity, item -> {
                earned[0] = true;
                toGame(listener::onRewarded);
            });
        });
    }

    /**
     * A dismissal reports a close only if no reward was earned, while a failure to show always
     * reports a close. Both outcomes reload the format through reload.
     */
    private FullScreenContentCallback closeCallback(final BoardEvents.AdListener listener,
                                                    final boolean[] earned, final Runnable reload) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (!earned[0]) toGame(listener::onAdClosed);
                reload.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                toGame(listener::onAdClosed);
                reload.run();
            }
        };
    }

    private void loadInterstitial() {
        // The guard makes repeated calls from the availability checks result in a single request
        // in flight.
        if (activity == null || interstitial != null || interstitialLoading) return;
        interstitialLoading = true;
        InterstitialAd.load(activity, INTERSTITIAL_ID, request(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The loading flag is cleared on success and on failure, so after a failed load
                // the next trigger can try again.
                interstitialLoading = false;
                interstitial = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialLoading = false;
            }
        });
    }

    private void loadRewarded() {
        if (activity == null || rewarded != null || rewardedLoading) return;
        rewardedLoading = true;
        RewardedAd.load(activity, REWARDED_ID, request(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedLoading = false;
                rewarded = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedLoading = false;
            }
        });
    }

    private void loadRewardedInterstitial() {
        if (activity == null || rewardedInterstitial != null || rewardedInterstitialLoading) return;
        rewardedInterstitialLoading = true;
        RewardedInterstitialAd.load(activity, REWARDED_INTERSTITIAL_ID, request(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedInterstitialLoading = false;
                        rewardedInterstitial = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        rewardedInterstitialLoading = false;
                    }
                });
    }

    /**
     * The builder reads nonPersonalized each time, so a request follows the flag as it stands when
     * the request is made.
     */
    private AdRequest request() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (nonPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    private RelativeLayout.LayoutParams bannerParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(bannerTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        return lp;
    }

    /**
     * Without an activity the runnable is dropped and not queued.
     */
    private void onUi(Runnable r) {
        if (activity == null) return;
        activity.runOnUiThread(r);
    }

    /**
     * When Gdx.app is null, the runnable runs on the calling thread.
     */
    private static void toGame(Runnable r) {
        if (Gdx.app != null) Gdx.app.postRunnable(r);
        else r.run();
    }
}
