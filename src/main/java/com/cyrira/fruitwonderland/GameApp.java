package com.cyrira.fruitwonderland;

import app.game.level.BoardEvents;
import app.game.level.Clock;
import app.ui.AudioManager;
import app.ui.SceneManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.pay.PurchaseManager;

import platform.AndroidPlatform;

/**
 * The libGDX game and the game's service hub: it holds the save store, the audio, the scene
 * manager and the asset manager, starts on the loading scene, and hands every platform call on to
 * the BoardEvents host it was made with (the activity on Android).
 */
public class GameApp extends Game {
    public enum Platform {
        Android, Desktop
    }

    public static Platform platform = Platform.Desktop;

    public AndroidPlatform androidPlatform;
    /** The store; null where the host has none. */
    public PurchaseManager billing;

    private final BoardEvents host;
    private Clock clock;
    private AudioManager audioManager;
    private SceneManager sceneManager;
    private AssetManager assetManager;
    private boolean screenReady;

    public GameApp(BoardEvents host) {
        this.host = host;
    }

    @Override
    public void create() {
        if (androidPlatform != null) billing = androidPlatform.getPurchaseManager();
        assetManager = new AssetManager();
        audioManager = new AudioManager();
        sceneManager = new SceneManager(this);
        sceneManager.changeScene(SceneManager.SceneType.LOADING);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (assetManager != null) assetManager.dispose();
    }

    /** Made on first use, so the host can read it before create(). */
    public Clock getClock() {
        if (clock == null) clock = new Clock();
        return clock;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public SceneManager getSceneManager() {
        return sceneManager;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public void setScreenReady(boolean ready) {
        screenReady = ready;
    }

    /** Dialogs pause what the current screen is playing. */
    public void pauseGameplay() {
        if (screen != null) screen.pause();
    }

    // --- language

    public String getDeviceLanguage() {
        return host.getDeviceLanguage();
    }

    public String getLanguageName(String code) {
        return host.getDisplayLanguage(code);
    }

    public void onLanguageChanged(String code) {
        host.logLanguage(code);
    }

    // --- analytics

    public void logEvent(String event, String key, String value) {
        host.logStringEvent(event, key, value);
    }

    public void setUserProperty(String key, String value) {
        host.setUserProperty(key, value);
    }

    /** Records the open dialog's name. */
    public void logDialog(String dialog) {
        host.logDialog(dialog);
    }

    public void logScreenView(String screen, String screenClass) {
        host.logScreenView(screen, screenClass);
    }

    public void setCurrentScreen(String screen) {
        host.setCurrentScreen(screen);
    }

    public void reportLevelStart(int mode) {
        host.logLevel(mode);
    }

    public void updateLastLevel(int slot, int level) {
        host.updateLastLevel(slot, level);
    }

    public void reportLevelWin(int mode, int level, int score, int stars, int fails, int counter) {
        host.onLevelComplete(mode, level, score, stars, fails, counter);
    }

    public void reportBoardEnd(int score, int level, boolean unlockedNew, int stars, int mode) {
        host.onBoardEnd(score, level, unlockedNew, stars, mode);
    }

    public void submitScores(int level, int mode, int score, int fails) {
        host.submitScores(level, mode, score, fails);
    }

    public void reportModeProgress(int mode, int modeScore, int totalScore) {
        host.onLevelProgress(mode, modeScore, totalScore);
    }

    public void reportTotal(int stars, int mode) {
        host.onScoreChanged(stars, mode);
    }

    // --- ads

    /** A new screen shows the banner again. */
    public void onScreenChanged() {
        host.showBanner();
    }

    /** Dialogs put the banner at the bottom of the screen; the shop puts it at the top. */
    public void setBannerOnTop(boolean top) {
        host.changeBannerPosition(top);
    }

    public void showRewardedVideo(BoardEvents.AdListener listener) {
        host.showRewardedVideo(listener);
    }

    public void showOfferRewardedAd(BoardEvents.AdListener listener) {
        host.showRewardInterstitial(listener);
    }

    /** Calls back once a rewarded video can be shown. */
    public void checkRewardedVideo(BoardEvents.BoardCallback callback) {
        host.checkRewardedVideo(callback);
    }

    /** Calls back once a rewarded interstitial can be shown. */
    public void checkRewardInterstitial(BoardEvents.BoardCallback callback) {
        host.checkRewardInterstitial(callback);
    }

    public void showInterstitial(int placement) {
        host.showSmartWall(placement);
    }

    // --- store, sharing and the rest of the platform

    /** Calls back when the promoted game is not installed. */
    public void checkGameNotInstalled(String gameId, BoardEvents.BoardCallback callback) {
        host.checkGameNotInstalled(gameId, callback);
    }

    public void openStorePage(String packageName) {
        host.openStorePage(packageName);
    }

    public boolean rateApp() {
        return host.rateApp();
    }

    public void shareApp() {
        host.shareGame();
    }

    public void showAchievements() {
        host.showAchievements();
    }

    public void openMoreGames() {
        host.openMoreGames();
    }

    public void exitGame() {
        host.exitGame();
    }

    public void showToast(String text) {
        host.showToast(text);
    }
}
