/*
 * Hosts the game in a fullscreen activity and implements BoardEvents, the callbacks through which
 * the game reaches ads, analytics, crash keys, the Firebase database, Play Games, the store,
 * in-app review and in-app updates. onCreate sets things up in a required order: it builds the
 * game view, takes the shared settings store (Clock) from the game, records launch data, fetches
 * remote config, requests ad consent (which can start initAds), creates the database and Play
 * Games helpers, checks for an update, and starts a two-second countdown that ends by asking
 * MyApplication to show an app-open ad. The settings store, adsManager, consentInformation and
 * appUpdateManager are shared between these setup steps and the later callbacks.
 */
package com.cyrira.fruitwonderland;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cyrira.util.AdsManager;
import com.cyrira.util.Helper;
import com.cyrira.util.MyFirebaseDatabase;
import com.cyrira.util.MyGamePlayServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.game.level.BoardEvents;
import app.game.level.Clock;

import platform.AndroidPlatform;

import app.ui.LanguageManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PikachuActivity extends AndroidApplication implements BoardEvents {
    /**
     * Holds the game view. adsManager.init also gets it, and the options popup uses it as a
     * fallback anchor.
     */
    private RelativeLayout rootLayout;
    /**
     * The view the restart snackbar is attached to and redrawn on.
     */
    private View gameView;

    private AdsManager adsManager;

    /**
     * Key-value store taken from the game in onCreate. Values written with put* are persisted by
     * flush(). The remote-config callback, onLevelComplete, getDisplayLanguage and openStorePage
     * also read or write it.
     */
    private Clock settings;
    /**
     * True only when no first-launch date had been stored before this onCreate.
     */
    private boolean isFirstLaunch;
    private FirebaseAnalytics analytics;
    private MyFirebaseDatabase firebaseDatabase;
    private FirebaseRemoteConfig remoteConfig;
    private MyGamePlayServices gamePlayServices;

    /**
     * Whole seconds left on the ad countdown, rounded up. It is set to 0 when the countdown
     * finishes.
     */
    private long countdownSeconds;

    /**
     * One-shot guard for initAds. Consent can allow ads both in the synchronous check and in the
     * async form callback, and only the first caller may initialize.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /**
     * Filled in by hideSystemUi during onCreate. It stays 0 until then, so onWindowFocusChanged
     * does nothing before that point.
     */
    private int sdkVersion;

    private AppUpdateManager appUpdateManager;
    /**
     * Created in checkForAppUpdate. It unregisters itself once the update is installed, and
     * onDestroy also unregisters it.
     */
    private InstallStateUpdatedListener installStateListener;

    /**
     * Null until requestConsent runs. isPrivacyOptionsRequired checks for null before using it.
     */
    private ConsentInformation consentInformation;

    /**
     * Requires appUpdateManager to be set, which onCreate does just before calling this. The
     * listener is built first so the success callback can register it and the listener can later
     * remove itself through the same field.
     */
    private void checkForAppUpdate() {

        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                // 11: update downloaded, 4: update installed
                if (state.installStatus() == 11) {
                    showRestartSnackbar();
                } else if (state.installStatus() == 4) {
                    // The listener removes itself through the field that holds it, so it no longer
                    // receives updates after the install.
                    if (installStateListener != null) appUpdateManager.unregisterListener(installStateListener);
                }
            }
        };

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // Update available and flexible update allowed
                        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(0)) {
                            // Registered before the flow starts, so the download state changes
                            // that the flow causes reach the listener. Status 11 then brings up
                            // the restart snackbar.
                            appUpdateManager.registerListener(installStateListener);
                            startUpdateFlow(appUpdateInfo);
                        }
                    }
                });
    }

    /**
     * CountDownTimer ticks every 1000 ms until millis have passed. onTick keeps countdownSeconds
     * current and onFinish shows an app-open ad through MyApplication. Example: with 1500 ms left,
     * toSeconds gives 1, plus 1 gives 2.
     */
    private void startAdCountdown(long millis) {
        new CountDownTimer(millis, 1000) {
            @Override
            public void onFinish() {
                // Cleared before the ad request, so the countdown reads 0 from this point on.
                countdownSeconds = 0;
                ((MyApplication) getApplication()).showAdIfAvailable(
                        PikachuActivity.this,
                        new MyApplication.AdShowCompleteListener() {
                            // Nothing follows the ad, so the completion callback has no work.
                            @Override
                            public void onShowAdComplete() {
                                // Ad complete
                            }
                        });
            }

            @Override
            public void onTick(long millisUntilFinished) {
                countdownSeconds =
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
            }
        }.start();
    }

    /**
     * Applies one fixed flag value to the decor view, and it applies that value again whenever the
     * system reports a visibility change. The SDK level is also stored here for
     * onWindowFocusChanged.
     */
    @SuppressLint("NewApi")
    private void hideSystemUi() {
        sdkVersion = Build.VERSION.SDK_INT;
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(5894);
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When the reported visibility lacks the tested bit, the whole flag set is
                        // put back, so changes the system makes are undone at once.
                        if ((visibility & 4) == 0) decorView.setSystemUiVisibility(5894);
                    }
                });
    }

    /**
     * Asks the consent library for an updated consent status. On success, it shows the consent
     * form if one is required. After the form, ads start if they may be requested, and the menu is
     * rebuilt if privacy options must be offered. Failures of the update request are ignored.
     */
    private void requestConsent() {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this).build();

        // Create a ConsentRequestParameters object.
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();

        PikachuActivity activity = this;
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () ->
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                (FormError error) -> {
                                    // Consent has been gathered.
                                    if (activity.consentInformation.canRequestAds()) {
                                        // Both this path and the synchronous check below can reach
                                        // initAds. The adsInitialized guard keeps the second call
                                        // from doing anything.
                                        activity.initAds();
                                    }
                                    if (activity.isPrivacyOptionsRequired()) {
                                        // Makes onCreateOptionsMenu run again, so the
                                        // privacy-options item becomes visible.
                                        activity.invalidateOptionsMenu();
                                    }
                                }),
                (FormError error) -> {
                });

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // Uses consent stored in an earlier session, so ads can start before the async update
            // finishes.
            initAds();
        }
    }

    /**
     * getAndSet returns the previous value, so only the first call gets past this line, even
     * across threads. It needs rootLayout and settings, which onCreate sets before calling
     * requestConsent.
     */
    private void initAds() {
        if (adsInitialized.getAndSet(true)) return;
        if (adsManager != null) {
            // Starts the ad manager inside the root layout, using the ad config stored in
            // settings.
            adsManager.init(this, rootLayout, settings.getAdConfig());
        }
        ((MyApplication) getApplication()).loadAd(this);
    }

    /**
     * Shown when an update has finished downloading, either from the install listener (status 11)
     * or from onResume. Tapping the action calls completeUpdate, which installs the downloaded
     * update.
     */
    private void showRestartSnackbar() {

        Snackbar snackbar = Snackbar.make(gameView,
                        LanguageManager.getInstance().getString("restart_game_update"),
                        Snackbar.LENGTH_LONG)
                .setAction(
                        LanguageManager.getInstance().getString("restart"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (appUpdateManager != null) {
                                    appUpdateManager
                                            .completeUpdate();
                                }
                            }
                        })
                .setActionTextColor(getResources().getColor(android.R.color.holo_green_dark));

        // setDuration takes milliseconds, so 10000 keeps the snackbar up for ten seconds instead
        // of the LENGTH_LONG time.
        snackbar.setDuration(10000);

        snackbar.show();

        gameView.invalidate();

    }

    /**
     * Sets a 21600-second (six-hour) minimum fetch interval and defaults from an XML resource,
     * then fetches and activates. The completion callback is tied to the activity.
     */
    private void fetchRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(21600L)
                            .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig
                    .fetchAndActivate()
                    .addOnCompleteListener(
                            this,
                            new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(Task<Boolean> task) {
                                    // Values are read whether or not the fetch succeeded. In that
                                    // case they come from the active config or the defaults.
                                    task.isSuccessful();
                                    // Copies the consent flag into the settings store so code that
                                    // reads settings can see it.
                                    settings.putBoolean(
                                            "show_eu_consent",
                                            remoteConfig.getBoolean("show_eu_consent"));
                                    if (adsManager != null) {
                                        // Six values are passed by position. The order must match
                                        // the setConfig parameters.
                                        adsManager.setConfig(
                                                remoteConfig.getBoolean("is_active_ironsrc"),
                                                remoteConfig.getLong("display_interstitial_event_count"),
                                                remoteConfig.getLong("increase_interstitial_event_count"),
                                                remoteConfig.getLong("display_interstitial_after_level"),
                                                remoteConfig.getBoolean("is_active_openadv"),
                                                remoteConfig.getBoolean("use_ironsrc_banner"));
                                    }
                                }
                            });
        } catch (Exception e) {
        }
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // Update type 0 is the same type checked by isUpdateTypeAllowed(0). Request code 5005
            // is the same one onResume uses.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    0,
                    PikachuActivity.this,
                    5005);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the id of every threshold the level has reached, not only the highest one. Example:
     * level 250 gives four ids (200, 100, 50, 10). Below level 10 the list is empty, but it is
     * still passed on.
     */
    private void unlockAchievements(int level) {
        ArrayList<String> achievements = new ArrayList<String>();
        if (level >= 1000) {
            achievements.add(getString(R.string.achievement_clear_1000_stage));
        }
        if (level >= 800) {
            achievements.add(getString(R.string.achievement_clear_800_stage));
        }
        if (level >= 600) {
            achievements.add(getString(R.string.achievement_clear_600_stage));
        }
        if (level >= 400) {
            achievements.add(getString(R.string.achievement_clear_400_stage));
        }
        if (level >= 200) {
            achievements.add(getString(R.string.achievement_clear_200_stage));
        }
        if (level >= 100) {
            achievements.add(getString(R.string.achievement_clear_100_stage));
        }
        if (level >= 50) {
            achievements.add(getString(R.string.achievement_clear_50_stage));
        }
        if (level >= 10) {
            achievements.add(getString(R.string.achievement_clear_10_stage));
        }

        if (gamePlayServices != null) {
            gamePlayServices.unlockAchievement(this, achievements);
        }
    }

    /**
     * Returns false only when no activity handles the intent. Other exceptions from startActivity
     * are not caught.
     */
    private boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException anfe) {
            // Do nothing
        }

        return false;
    }

    @Override
    public void updateLastLevel(int slot, int level) {
        // Saves the last level for the given slot through the database helper, when that helper
        // exists.
        if (firebaseDatabase != null)
            firebaseDatabase.updateLastLevelToFirebase(slot, level);
    }

    /**
     * Logs an analytics event carrying one integer parameter.
     */
    public void logEvent(String event, String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        analytics.logEvent(event, bundle);
    }

    @Override
    public void onLevelComplete(int difficulty, int level, int score, int stars, int fails, int moves) {
        if (difficulty == 2) {
            // level_version is written from the game_code resource in every onCreate.
            int gameVersion = settings.getInteger("level_version", 1);
            long code = remoteConfig.getLong("game_code_commit");
            long commit = remoteConfig.getLong("level_commit");
            if (gameVersion >= code && level >= commit && level <= 1656) {
                if (firebaseDatabase != null)
                    firebaseDatabase.averageLevel(difficulty, level, score, stars, fails, moves);
            }
            unlockAchievements(level);
        } else {
            // Results at any other difficulty are always sent.
            if (firebaseDatabase != null)
                firebaseDatabase.averageLevel(difficulty, level, score, stars, fails, moves);
        }
    }

    /**
     * The game's score, board-end and progress callbacks have no effect here.
     */
    @Override
    public void onScoreChanged(int stars, int mode) {
    }

    @Override
    public void showAchievements() {
        if (gamePlayServices != null) {
            gamePlayServices.onShowAchievementsRequested(this);
        }
    }

    @Override
    public void onBoardEnd(int score, int level, boolean unlockedNew, int stars, int mode) {
    }

    @Override
    public void onLevelProgress(int mode, int modeScore, int totalScore) {
    }

    @Override
    public void showToast(final String text) {
        final PikachuActivity self = this;
        // Posted to the UI thread, so the toast works whichever thread calls showToast.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(self, text, Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
    }

    @Override
    public void submitScores(int level, int mode, int score, int fails) {
        // Starts a thread that does nothing, so scores are not submitted anywhere.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .start();
    }

    @Override
    public void exitGame() {
        // Finishes the activity and then ends the whole process with status 0.
        finish();
        System.exit(0);
    }

    @Override
    public void showSmartWall(int placement) {
        if (adsManager != null) {
            adsManager.showSmartWall(placement);
        }
    }

    @Override
    public void setUserProperty(String key, String value) {
        analytics.setUserProperty(key, value);
    }

    @Override
    public void checkRewardInterstitial(BoardCallback listener) {
        // Without a network connection or an ad manager, the listener is never called. Callers get
        // no answer in that case.
        if (Helper.isHaveNetwork(this) && adsManager != null) {
            adsManager.isHaveRewardInterstitial(listener);
        }
    }

    @Override
    public void showRewardInterstitial(AdListener adListener) {
        if (adsManager != null) {
            adsManager.showRewardInterstitial(adListener);
        }
    }

    @Override
    public void showRewardedVideo(AdListener adListener) {
        if (adsManager != null) {
            adsManager.showRewardedVideo(adListener);
        }
    }

    /**
     * Same rule as checkRewardInterstitial: no network means no callback.
     */
    @Override
    public void checkRewardedVideo(BoardCallback listener) {
        if (Helper.isHaveNetwork(this) && adsManager != null) {
            adsManager.isHaveRewardedVideo(listener);
        }
    }

    @Override
    public void checkGameNotInstalled(String packageName, BoardCallback callback) {
        // The callback runs only when the package is not installed. If it is installed, nothing is
        // called.
        if (!Helper.isGameInstalled(this, packageName) && callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void logStringEvent(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        analytics.logEvent(event, bundle);
    }

    @Override
    public void logLanguage(String language) {
        FirebaseCrashlytics.getInstance().setCustomKey("Language", language);
    }

    /**
     * Names a language in the current UI language stored in settings. Example: code "fr" with
     * CurrentLanguage "en" returns "French".
     */
    @Override
    public String getDisplayLanguage(String code) {
        Locale locale = new Locale(code);
        Locale currentLocale = new Locale(settings.getString("CurrentLanguage"));
        return locale.getDisplayLanguage(currentLocale);
    }

    @Override
    public String getDeviceLanguage() {
        // Returns the device configuration's language code, such as "en".
        return getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public void shareGame() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The localized share text is a format string. Its placeholder receives this app's package
        // name.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                String.format(LanguageManager.getInstance().getString("share_game"), getPackageName()));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Tries the store app's URI first, then the same page on the web. It shows a toast only when
     * neither can be opened.
     */
    @Override
    public void openMoreGames() {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        storeIntent.setData(Uri.parse("market://developer?id=ExampleStudio"));
        if (!tryStartActivity(storeIntent)) {
            storeIntent.setData(
                    Uri.parse(
                            "https://play.google.com/store/apps/developer?id=ExampleStudio"));
            if (!tryStartActivity(storeIntent)) {
                final PikachuActivity self = this;
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast toast =
                                        Toast.makeText(
                                                self,
                                                "Could not open Android market, please install the market app.",
                                                Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
            }
        }
    }

    /**
     * Does nothing without a network connection. The package is marked true in settings and
     * flushed before the store opens. If the store app is missing, the web page opens only when
     * some activity resolves it.
     */
    @Override
    public void openStorePage(String packageName) {
        if (Helper.isHaveNetwork(this)) {
            settings.putBoolean(packageName, true);
            settings.flush();
            Intent storeIntent =
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));
            try {
                startActivity(storeIntent);
            } catch (ActivityNotFoundException anfe) {
                storeIntent.setData(
                        Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + packageName));
                if (storeIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(storeIntent);
                }
            }
        }
    }

    /**
     * Without a network connection it shows a toast and returns false. Otherwise it stores
     * dontshowagain, starts the in-app review flow and returns true before that flow finishes.
     */
    @Override
    public boolean rateApp() {
        if (!Helper.isHaveNetwork(this)) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                            PikachuActivity.this,
                                            "Error with Connection: No Connection Found!",
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
            return false;
        }

        settings.putBoolean("dontshowagain", true);
        settings.flush();

        ReviewManager manager = ReviewManagerFactory.create(this);
        PikachuActivity activity = this;

        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                manager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(
                        task1 -> {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                        });
            } else {
                // There was some problem, continue regardless of the result.
                activity.openStorePage(activity.getPackageName());
            }
        });

        return true;
    }

    /**
     * Logs a screen_view event with the two names and sets the same screen as a crash-report key.
     */
    @Override
    public void logScreenView(final String screen, final String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen);
        bundle.putString("screen_class", screenName);
        analytics.logEvent("screen_view", bundle);
        FirebaseCrashlytics.getInstance().setCustomKey("Screen", screen);
    }

    @Override
    public void logDialog(String dialog) {
        FirebaseCrashlytics.getInstance().setCustomKey("Dialog", dialog);
    }

    @Override
    public void setCurrentScreen(final String screen) {
        // Setting Dialog to "Empty" keeps crash reports from carrying the dialog of a previous
        // screen.
        FirebaseCrashlytics.getInstance().setCustomKey("Screen", screen);
        FirebaseCrashlytics.getInstance().setCustomKey("Dialog", "Empty");
    }

    @Override
    public void logLevel(int level) {
        // Attaches the current level number to crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("Level", level);
    }

    @Override
    public void showBanner() {
        if (adsManager != null) {
            adsManager.showBanner();
        }
    }

    @Override
    public void changeBannerPosition(boolean top) {
        if (adsManager != null) {
            adsManager.changeBannerPosition(top);
        }
    }

    /**
     * The order matters. The game and settings must exist before ads, consent and the database
     * helpers, because initAds uses rootLayout, settings and adsManager.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set before the game object is created.
        GameApp.platform = GameApp.Platform.Android;

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGyroscope = false;
        config.useRotationVectorSensor = false;
        config.useWakelock = false;
        config.useImmersiveMode = true;

        // A window feature must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        rootLayout = new RelativeLayout(this);
        setContentView(rootLayout);
        GameApp theGame = new GameApp(this);
        // androidPlatform is assigned before initializeForView starts the game.
        theGame.androidPlatform = new AndroidPlatform(this);
        View gv = initializeForView(theGame, config);
        rootLayout.addView(gv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gameView = gv;
        // The settings store comes from the game, so it is only available after the game is
        // constructed.
        settings = theGame.getClock();
        isFirstLaunch = false;
        // A stored value of 0 means no first launch was ever recorded. Example: a fresh install
        // stores the current time and marks this launch as the first.
        if (settings.getLong("date_firstlaunch", 0) == 0) {
            settings.putLong("date_firstlaunch", System.currentTimeMillis());
            settings.setFirstLaunch(true);
            isFirstLaunch = true;
        }
        // Created before requestConsent, so initAds can find it.
        adsManager = new AdsManager(settings);
        analytics = FirebaseAnalytics.getInstance(this);
        this.hideSystemUi();
        int launchCount = settings.getInteger("launch_count", 0);
        settings.putInteger("launch_count", launchCount + 1);
        settings.putBoolean("IsFromLoadingScreen", true);
        settings.putLong("LastPlay", System.currentTimeMillis());
        settings.putBoolean("AskUserLoginGGPLS", true);
        // Stores the numeric game_code resource. onLevelComplete compares it with game_code_commit
        // from remote config, and a non-numeric resource would throw here.
        settings.putInteger("level_version", Integer.parseInt(getString(R.string.game_code)));
        // Persists the launch count, flags, time and version together.
        settings.flush();
        fetchRemoteConfig();

        requestConsent();

        // Logs return_user only when an earlier launch date was found.
        if (!isFirstLaunch) {
            logEvent("return_user", "return", 1);
        }

        this.firebaseDatabase = new MyFirebaseDatabase(this, this.settings);
        gamePlayServices = new MyGamePlayServices(this, firebaseDatabase, settings);

        // Must exist before checkForAppUpdate and before onResume, which both use it without a
        // null check.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        checkForAppUpdate();

        // Asks for the app-open ad after 2000 ms.
        startAdCountdown(2000);
    }

    /**
     * Called when the options menu is first created.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed; if you return false it will not be
     * shown.
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        // The item is visible only when privacy options are required. invalidateOptionsMenu reruns
        // this after consent.
        menu.findItem(R.id.action_more).setVisible(isPrivacyOptionsRequired());
        return true;
    }

    /**
     * Indicates whether the privacy options are required for this user.
     *
     * @return true if the privacy options option is required to be surfaced to the user.
     */
    public boolean isPrivacyOptionsRequired() {
        // Returns false before requestConsent has created consentInformation.
        return (consentInformation != null
                && consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
    }

    /**
     * Called when a menu item is selected.
     *
     * @param item The menu item that was selected.
     * @return Return false to allow normal menu processing to proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The popup is anchored on the view that has the item's id, else (no action bar) on the root
        // layout. Setup errors are swallowed, and the call always falls through to super.
        View menuItemView = findViewById(item.getItemId());
        PopupMenu popup = new PopupMenu(this, menuItemView != null ? menuItemView : rootLayout);
        try {
            // inflate popup menu
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
            popup.show();
            PikachuActivity activity = this;
            // add click listener
            popup.setOnMenuItemClickListener(menuItem -> {
                // Only the privacy_settings item is handled and consumed. Any other item returns
                // false.
                if (menuItem.getItemId() == R.id.privacy_settings) {
                    // Show the privacy options form
                    UserMessagingPlatform.showPrivacyOptionsForm(
                            activity,
                            (FormError error) -> {
                                // A failure of the privacy form is shown to the user as a short
                                // toast.
                                if (error != null) {
                                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                    return true;
                }
                return false;
            });
        } catch (Exception e) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. A downloaded update brings up the restart snackbar. Availability 3
        // resumes the flow with the same update type and request code as startUpdateFlow.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // 11: update downloaded, 3: update already in progress
                        if (appUpdateInfo.installStatus() == 11) {
                            showRestartSnackbar();
                        } else if (appUpdateInfo.updateAvailability() == 3) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        0,
                                        PikachuActivity.this,
                                        5005);
                            } catch (IntentSender.SendIntentException e) {
                                // A failed resume of the flow is only printed.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The update manager outlives the activity: its install listener goes with it.
        if (installStateListener != null) appUpdateManager.unregisterListener(installStateListener);
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus comes back, the same flag value as in hideSystemUi is applied again. The
        // check does nothing until hideSystemUi has stored an SDK level of 19 or higher.
        if (this.sdkVersion >= 19 && hasFocus) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(5894);
        }
    }
}
