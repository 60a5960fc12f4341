/*
 * Builds PikachuActivity through Robolectric and checks what its platform jobs leave behind:
 * launch bookkeeping in shared preferences, consent and ad requests, the privacy menu, rewarded
 * and app-open ads, the update snackbar, analytics and Crashlytics keys, level uploads,
 * achievements, and store, share and rate intents. Each test starts from the fully set-up activity
 * made in start(). Outcomes are read from the test-side Firebase, ads, consent and Play Games
 * classes and from Robolectric shadows such as toasts, started activities and popup menus. Work
 * posted to the main looper only runs when a test idles it, and work queued for the game thread
 * only runs when runGameThread drains it, so asserts come after those calls.
 */
package com.cyrira.fruitwonderland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAdLog;
import com.google.android.gms.games.AchievementsClientStandIn;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.ConsentInformationStandIn;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.game.level.BoardEvents;
import app.game.level.Clock;
import app.ui.LanguageManager;

/** The platform jobs of PikachuActivity, each through the activity as Android (Robolectric) starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PikachuActivityJobsTest {
    /**
     * Kept so tests can drive the lifecycle later, such as pause, stop and resume.
     */
    private ActivityController<PikachuActivity> controller;
    private PikachuActivity activity;

    @Before
    public void start() {
        // The ad log is class-level and outlives a test, so it is cleared before the activity is
        // built; that way counts such as the single "initialize" cover this launch only.
        StandInAdLog.clear();
        // setup() takes the activity through create, start and resume, so the launch jobs have
        // already run when a test begins.
        controller = Robolectric.buildActivity(PikachuActivity.class).setup();
        activity = controller.get();
    }

    private SharedPreferences prefs() {
        // The launch count, first-launch date, rate flag and promoted-game flags that the tests
        // check are all read from this preferences file.
        return activity.getSharedPreferences("FruitWonderland", Context.MODE_PRIVATE);
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        // Keeps only the event names, in logging order, and drops each bundle; callers need only
        // contains checks.
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) names.add(e.first);
        return names;
    }

    /** Robolectric's active network reports no capabilities of its own; give it internet access or not. */
    private void internet(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // With no INTERNET capability, the active network looks offline to any code that checks
        // capabilities.
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private void runGameThread() {
        // Copies the queue to an array, runs each runnable in order on the test thread, then
        // empties the queue, taking the place of the frame that would drain it.
        Array<Runnable> queued = activity.getRunnables();
        for (Runnable r : queued.toArray(Runnable.class)) r.run();
        queued.clear();
    }

    // J2
    @Test
    public void launchBookkeepingAndRemoteConfig() {
        // The activity from start() wrote the first-launch time; 0 is the default for a missing
        // key, so any positive value shows it was stored.
        long firstLaunch = prefs().getLong("date_firstlaunch", 0);
        assertTrue(firstLaunch > 0);
        assertFalse(eventNames().contains("return_user"));

        // A second activity reads the same preferences, so it counts as a returning launch.
        PikachuActivity second = Robolectric.buildActivity(PikachuActivity.class).setup().get();

        // Two setups give a launch count of 2, while the first-launch date stays as the first run
        // wrote it.
        assertEquals(2, prefs().getInt("launch_count", 0));
        assertEquals(firstLaunch, prefs().getLong("date_firstlaunch", 0));
        assertTrue(prefs().getBoolean("IsFromLoadingScreen", false) && prefs().getBoolean("AskUserLoginGGPLS", false));
        assertTrue(eventNames().contains("return_user"));
        Clock clock = ((GameApp) second.getApplicationListener()).getClock();
        clock.flush(); // the remote-config callback stores the flag without a flush of its own
        assertTrue(clock.getBoolean("show_eu_consent")); // from remote_config_defaults.xml
        // 21600 seconds is six hours between remote-config fetches.
        assertEquals(21600L, FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds());
        // Finished so the second activity does not outlive the test.
        second.finish();
    }

    // J3
    @Test
    public void consentIsRequestedAndAdsStartOnce() {
        // The cast holds because the messaging platform hands back the test-side consent class;
        // one update request is expected per launch.
        ConsentInformationStandIn consent = (ConsentInformationStandIn) UserMessagingPlatform.getConsentInformation(activity);
        assertEquals(1, consent.getConsentInfoUpdateCount());
        // The first child of the content frame is the activity's own layout, where the banner is
        // added beside the game view.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int banners = 0;
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i) instanceof AdView) banners++;
        assertEquals(1, banners);
        // Initialize is expected exactly once, and an app-open load must already be under way
        // after the launch.
        assertEquals(1, StandInAdLog.getRequests().stream().filter("initialize"::equals).count());
        assertTrue(StandInAdLog.getRequests().stream().anyMatch(r -> r.startsWith("app_open:")));
    }

    // J4
    @Test
    public void privacyOptionsMenuOpensTheForm() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Before the requirement status is changed, the more item stays hidden.
        assertFalse(menu.findItem(R.id.action_more).isVisible());

        ConsentInformationStandIn consent = (ConsentInformationStandIn) UserMessagingPlatform.getConsentInformation(activity);
        consent.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.REQUIRED);
        // A fresh menu is built so that onCreateOptionsMenu reads the new status.
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_more).isVisible());

        // No title bar, so no view has the item's id: the popup still opens.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_more));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly, as a tap on privacy settings would; idling then
        // runs the form request posted to the main looper.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.privacy_settings));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, consent.getPrivacyOptionsFormShownCount());

        // With the status set to not required, the form request fails and the error text is
        // toasted.
        consent.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.privacy_settings));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Privacy options form is not required.", ShadowToast.getTextOfLatestToast()); // form error
    }

    // J5
    @Test
    public void rewardComesOnlyFromTheAdAndAppOpenAdIsRetried() {
        // One-element arrays let the lambdas and the anonymous listener change the values.
        boolean[] available = {false};
        int[] closed = {0};
        int[] rewarded = {0};
        // No rewarded ad is loaded here, so the availability callback is never called.
        activity.checkRewardedVideo(() -> available[0] = true);
        activity.showRewardedVideo(new BoardEvents.AdListener() {
            @Override public void onAdClosed() { closed[0]++; }
            @Override public void onRewarded() { rewarded[0]++; }
        });
        // Results come back through the main looper and the game-thread queue, so both are drained
        // before the counts are read; the close is reported without any reward.
        shadowOf(Looper.getMainLooper()).idle();
        runGameThread();
        assertFalse(available[0]);
        assertEquals(1, closed[0]);
        assertEquals(0, rewarded[0]);

        // App-open ad: tried again when the 2 s countdown ends, and when the app returns to the foreground.
        long appOpenLoads = appOpenLoads();
        // Three seconds of looper time runs past the 2 s countdown, which should fire another
        // app-open load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(appOpenLoads() > appOpenLoads);
        appOpenLoads = appOpenLoads();
        // Going to the background and back to the foreground should trigger yet another load.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        assertTrue(appOpenLoads() > appOpenLoads);
    }

    /**
     * Counts every app_open request logged so far, so each check compares against an earlier
     * snapshot.
     */
    private static long appOpenLoads() {
        return StandInAdLog.getRequests().stream().filter(r -> r.startsWith("app_open:")).count();
    }

    // J6
    @Test
    public void downloadedUpdateShowsRestartSnackbar() {
        // The snackbar text is looked up through LanguageManager, matching what the activity
        // shows.
        String message = LanguageManager.getInstance().getString("restart_game_update");
        View content = activity.findViewById(android.R.id.content);
        assertNull(findText(content, message)); // the stand-in reports no update

        int[] completed = {0};
        // Replaces the activity's private update manager; the check runs on resume, which is why
        // the test does a pause and resume and then idles the looper.
        ReflectionHelpers.setField(activity, "appUpdateManager", new DownloadedUpdate(completed));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(findText(content, message));
        // A tap on restart should call completeUpdate once and dismiss the snackbar.
        findText(content, LanguageManager.getInstance().getString("restart")).performClick();
        assertEquals(1, completed[0]);
        assertNull(findText(content, message));
    }

    // J7
    @Test
    public void analyticsAndCrashContext() {
        activity.logScreenView("Home", "HomeScreen");
        activity.logDialog("PauseDialog");
        activity.setCurrentScreen("LevelStage");
        activity.logLevel(12);
        activity.logLanguage("en");
        activity.logStringEvent("my_game", "rate_dialog", "yes");
        activity.setUserProperty("lang", "en");

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        assertTrue(events.stream().anyMatch(e -> e.first.equals("screen_view") && "Home".equals(e.second.getString("screen_name"))));
        assertTrue(events.stream().anyMatch(e -> e.first.equals("my_game") && "yes".equals(e.second.getString("rate_dialog"))));
        assertEquals("en", FirebaseAnalytics.getInstance(activity).getUserProperties().get("lang"));
        // Crash context is read back as the custom keys set through the screen, dialog, level and
        // language calls above.
        Map<String, Object> keys = FirebaseCrashlytics.getInstance().getCustomKeys();
        assertEquals("LevelStage", keys.get("Screen"));
        assertEquals("Empty", keys.get("Dialog"));
        assertEquals(12, keys.get("Level"));
        assertEquals("en", keys.get("Language"));
    }

    // J8
    @Test
    public void levelWinUploadsResultAndUnlocksAchievements() {
        activity.onLevelComplete(2, 120, 5000, 3, 0, 7);
        activity.onLevelComplete(2, 1700, 5000, 3, 0, 7); // above 1656: no upload
        activity.updateLastLevel(2, 121);

        AchievementsClientStandIn achievements = (AchievementsClientStandIn) PlayGames.getAchievementsClient(activity);
        assertTrue(achievements.getUnlocked().contains(activity.getString(R.string.achievement_clear_1000_stage)));
        assertTrue(achievements.getUnlocked().contains(activity.getString(R.string.achievement_clear_10_stage)));
        Map<String, Object> stored = FirebaseDatabase.getInstance().getStoredValues();
        // Results are stored under level_results/chapter/level/, so a count of the keys with that
        // prefix is the number of uploads for that level.
        assertEquals(1, stored.keySet().stream().filter(k -> k.startsWith("level_results/2/120/")).count());
        assertEquals(0, stored.keySet().stream().filter(k -> k.startsWith("level_results/2/1700/")).count());
        // updateLastLevel stores 121 under a key that ends in last_level_2.
        assertTrue(stored.entrySet().stream().anyMatch(e -> e.getKey().endsWith("/last_level_2") && e.getValue().equals(121)));
    }

    // J14 (platform side: more games)
    @Test
    public void moreGamesOpensTheDeveloperPageOrToasts() {
        activity.openMoreGames();
        // By default Robolectric starts any intent, even when no activity can handle it, so the
        // developer page intent is recorded.
        assertEquals("market://developer?id=ExampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, an intent that no activity can handle throws, and the
        // activity should catch that and show the market toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.openMoreGames();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
    }

    // J22
    @Test
    public void rateNeedsNetworkThenFallsBackToStorePage() {
        internet(false);
        // Offline, rateApp returns false, shows the connection toast and leaves the dontshowagain
        // flag unset.
        assertFalse(activity.rateApp());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error with Connection: No Connection Found!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("dontshowagain"));

        internet(true);
        assertTrue(activity.rateApp());
        shadowOf(Looper.getMainLooper()).idle(); // no Play Store here: the review request fails
        assertTrue(prefs().getBoolean("dontshowagain", false));
        // Once the review request fails, the store page for this package is opened as the
        // fallback.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // J23
    @Test
    public void achievementsButtonOpensPlayGamesScreen() {
        activity.showAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        // The achievements screen is started for a result, so the intent is read from the
        // for-result record.
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AchievementsClientStandIn.ACTION_VIEW_ACHIEVEMENTS, shown.getAction());
    }

    // J24
    @Test
    public void shareSendsTextWithPackageName() {
        // The language is fixed first so the shared text is built from English strings.
        LanguageManager.getInstance().setLanguage("en");
        activity.shareGame();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    // J26
    @Test
    public void promotedGameOpensItsStorePage() {
        boolean[] notInstalled = {false};
        // The package is not installed in Robolectric's package manager, so the callback is
        // expected to run right away.
        activity.checkGameNotInstalled("com.cyrira.jewelsatlantic", () -> notInstalled[0] = true);
        assertTrue(notInstalled[0]);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.cyrira.witchforest";
        // Registers the package with the shadow package manager; after that, the callback must not
        // run, and the AssertionError would fail the test if it did.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        activity.checkGameNotInstalled("com.cyrira.witchforest", () -> { throw new AssertionError("installed"); });

        internet(true);
        activity.openStorePage("com.cyrira.jewelsancient");
        // Opening a store page records a preference keyed by the package name.
        assertTrue(prefs().getBoolean("com.cyrira.jewelsancient", false));
        assertEquals("market://details?id=com.cyrira.jewelsancient", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static TextView findText(View v, String text) {
        // contentEquals compares the text as a CharSequence, so spans and other styled text still
        // match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        // Searches the tree depth-first and returns the first matching TextView, or null if there
        // is none.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A Play update that has finished downloading (test-side AppUpdateManager). */
    private static final class DownloadedUpdate implements AppUpdateManager {
        /**
         * The counter array belongs to the test, which reads it after tapping restart.
         */
        private final int[] completed;

        DownloadedUpdate(int[] completed) {
            this.completed = completed;
        }

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            // Each call returns an already-completed task, so the activity's listener sees this
            // info as soon as the looper is idled.
            return Tasks.forResult(new AppUpdateInfo() {
                @Override public int updateAvailability() { return 2; }
                @Override public boolean isUpdateTypeAllowed(int type) { return true; }
                @Override public int installStatus() { return 11; }
            });
        }

        /**
         * Listener registration does nothing, and no update flow is shown; the activity gets only
         * the info above.
         */
        @Override public void registerListener(InstallStateUpdatedListener l) { }
        @Override public void unregisterListener(InstallStateUpdatedListener l) { }
        @Override public boolean startUpdateFlowForResult(AppUpdateInfo i, int t, android.app.Activity a, int c) { return true; }

        @Override
        public Task<Void> completeUpdate() {
            // Counts restarts and returns a completed task, so the activity's completion path goes
            // on without waiting.
            completed[0]++;
            return Tasks.forResult(null);
        }
    }
}
