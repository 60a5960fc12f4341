/*
 * Stands in for the Android activity (PikachuActivity) on the desktop: a plain BoardEvents host
 * that logs each call and gives the neutral answer. No ad is shown or rewarded, nothing is
 * installed, rated or bought, and ad availability checks never call back; asked whether a promoted
 * game is not installed, it says so at once, as the Android host does for a missing package.
 */
package desktop;

import app.game.level.BoardEvents;

import com.badlogic.gdx.Gdx;

import java.util.Locale;

/**
 * Writes each BoardEvents call to the libGDX log under the tag "Host". The two reward-ad show
 * methods then call onAdClosed at once. exitGame also ends the libGDX application, and rateApp
 * returns false. The two language methods answer from java.util.Locale, and getDisplayLanguage
 * names the language in English.
 */
public class DesktopHost implements BoardEvents {
    private void log(String call) {
        Gdx.app.log("Host", call);
    }

    @Override public void updateLastLevel(int slot, int level) { log("updateLastLevel " + slot + " " + level); }
    @Override public void onLevelComplete(int difficulty, int level, int score, int stars, int fails, int counter) { log("onLevelComplete " + difficulty + " " + level + " " + score + " " + stars); }
    @Override public void onScoreChanged(int stars, int mode) { log("onScoreChanged " + stars + " " + mode); }
    @Override public void showAchievements() { log("showAchievements"); }
    @Override public void onBoardEnd(int score, int level, boolean unlockedNew, int stars, int mode) { log("onBoardEnd " + level); }
    @Override public void onLevelProgress(int mode, int modeScore, int totalScore) { log("onLevelProgress " + mode); }
    @Override public void showToast(String text) { log("toast: " + text); }
    @Override public void submitScores(int level, int mode, int score, int fails) { log("submitScores " + level); }
    @Override public void exitGame() { log("exitGame"); Gdx.app.exit(); }
    @Override public void showSmartWall(int placement) { log("showSmartWall " + placement); }
    @Override public void setUserProperty(String key, String value) { log("setUserProperty " + key + "=" + value); }
    @Override public void checkRewardInterstitial(BoardCallback listener) { log("checkRewardInterstitial: none"); }
    @Override public void showRewardInterstitial(AdListener listener) { log("showRewardInterstitial: no fill"); listener.onAdClosed(); }
    @Override public void showRewardedVideo(AdListener listener) { log("showRewardedVideo: no fill"); listener.onAdClosed(); }
    @Override public void checkRewardedVideo(BoardCallback listener) { log("checkRewardedVideo: none"); }
    @Override public void checkGameNotInstalled(String packageName, BoardCallback callback) { log("checkGameNotInstalled " + packageName); if (callback != null) callback.onComplete(); }
    @Override public void logStringEvent(String event, String key, String value) { log("event " + event + " " + key + "=" + value); }
    @Override public void logLanguage(String language) { log("language " + language); }
    @Override public String getDisplayLanguage(String code) { return new Locale(code).getDisplayLanguage(Locale.ENGLISH); }
    @Override public String getDeviceLanguage() { return Locale.getDefault().getLanguage(); }
    @Override public void shareGame() { log("shareGame"); }
    @Override public void openMoreGames() { log("openMoreGames"); }
    @Override public void openStorePage(String packageName) { log("openStorePage " + packageName); }
    @Override public boolean rateApp() { log("rateApp"); return false; }
    @Override public void logScreenView(String screen, String screenName) { log("screen_view " + screen); }
    @Override public void logDialog(String dialog) { log("dialog " + dialog); }
    @Override public void setCurrentScreen(String screen) { log("screen " + screen); }
    @Override public void logLevel(int level) { log("level " + level); }
    @Override public void showBanner() { log("showBanner"); }
    @Override public void changeBannerPosition(boolean top) { log("changeBannerPosition " + top); }
}
