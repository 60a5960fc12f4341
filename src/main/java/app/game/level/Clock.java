package app.game.level;

import app.game.assets.GameConfig;
import app.game.assets.UiFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The save store: libGDX Preferences under the game's name, and the game's progress rules on top
 * of it. Keys per mode (chapter) code: "<mode>_Active<level>" unlock flag, "<mode>_Star<level>",
 * "<mode>_Score<level>", "<mode>_LastLevel", "<mode>_Progress". Nothing is written to disk until
 * flush().
 */
public class Clock {
    private final Preferences prefs;
    private int[] levelCounts = new int[4];

    public Clock() {
        prefs = Gdx.app.getPreferences("FruitWonderland");
    }

    public void flush() {
        prefs.flush();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public int getInteger(String key) {
        return prefs.getInteger(key);
    }

    public int getInteger(String key, int defValue) {
        return prefs.getInteger(key, defValue);
    }

    public void putInteger(String key, int value) {
        prefs.putInteger(key, value);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.putLong(key, value);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public String getString(String key) {
        return prefs.getString(key);
    }

    public void putString(String key, String value) {
        prefs.putString(key, value);
    }

    // --- coins

    public int getCoins() {
        return prefs.getInteger("Coin");
    }

    /** A negative amount spends. */
    public void addCoins(int amount) {
        prefs.putInteger("Coin", getCoins() + amount);
    }

    public void addSpentCoins(int amount) {
        prefs.putInteger("SpentCoin", prefs.getInteger("SpentCoin") + amount);
    }

    public String getPrice(String sku) {
        return prefs.getString("price_" + sku);
    }

    public void setPrice(String sku, String price) {
        prefs.putString("price_" + sku, price);
    }

    // --- modes and maps

    public boolean isChallengeMode() {
        return prefs.getBoolean("ChallengeMode");
    }

    public void setChallengeMode(boolean on) {
        prefs.putBoolean("ChallengeMode", on);
    }

    public boolean isNormalMode() {
        return !isChallengeMode();
    }

    /** Counts a failure of the level in challenge mode; true from the third on (offer to switch back). */
    public boolean addChallengeFail(int level) {
        int fails = prefs.getInteger("ChallengeFail" + level) + 1;
        prefs.putInteger("ChallengeFail" + level, fails);
        return fails >= 3;
    }

    /** Clears what is counted per level until it is won. */
    public void resetLevel(int level) {
        prefs.putInteger("ChallengeFail" + level, 0);
    }

    public boolean isHardUnlocked() {
        return prefs.getBoolean("HardMap");
    }

    public void unlockHardMap() {
        prefs.putBoolean("HardMap", true);
    }

    /** The map (mode code) being played: 2 normal map, 1 hard map. */
    public int getCurrentChapter() {
        return prefs.getInteger("CurrentChapter", 2);
    }

    public void setCurrentChapter(int mode) {
        prefs.putInteger("CurrentChapter", mode);
    }

    /** The level last picked (or passed on to) in a mode: the one the play screen loads. */
    public int getLastLevel(int mode) {
        return prefs.getInteger(mode + "_LastLevel", 1);
    }

    public void setCurrentLevel(int mode, int level) {
        prefs.putInteger(mode + "_LastLevel", level);
    }

    public void setLastLevel(int level) {
        setCurrentLevel(getCurrentChapter(), level);
    }

    public void clearNextLevel() {
        prefs.putBoolean("IsNextLevel", false);
    }

    /** Levels of a mode: the level files there are, in a row from 1, at most GameConfig.maxLevelNumber. */
    public int getLevelCount(int mode) {
        if (levelCounts[mode] == 0) {
            int n = 0;
            while (n < GameConfig.maxLevelNumber && (hasLevelFile(mode, n + 1) || hasLevelFile(mode, n + 1 - 350))) n++;
            levelCounts[mode] = n;
        }
        return levelCounts[mode];
    }

    private boolean hasLevelFile(int mode, int level) {
        return level > 0 && UiFactory.hasTextureFile("levels/" + mode + "_Level" + level + ".xml");
    }

    /** Level 1 is always open. */
    public boolean isUnlocked(int mode, int level) {
        return level <= 1 || prefs.getBoolean(mode + "_Active" + level);
    }

    public void unlockLevel(int mode, int level) {
        prefs.putBoolean(mode + "_Active" + level, true);
    }

    /** An unlock handed in from outside (the pending list): unlocks the level if the mode has it. */
    public boolean canUnlock(int mode, int level) {
        if (level > getLevelCount(mode)) return false;
        unlockLevel(mode, level);
        return true;
    }

    public int getUnlockedLevel(int mode) {
        int level = getLevelCount(mode);
        while (level > 1 && !isUnlocked(mode, level)) level--;
        return level;
    }

    public String getPendingUnlocks() {
        return prefs.getString("PendingUnlocks");
    }

    public void setPendingUnlocks(String levels) {
        prefs.putString("PendingUnlocks", levels);
    }

    /** The highest level won in a mode. */
    public int getChapterProgress(int mode) {
        return prefs.getInteger(mode + "_Progress");
    }

    public void markLevelPlayed(int mode, int level) {
        if (level > getChapterProgress(mode)) prefs.putInteger(mode + "_Progress", level);
    }

    // --- stars and scores

    public int getStars(int mode, int level) {
        return prefs.getInteger(mode + "_Star" + level);
    }

    public void setStars(int mode, int level, int stars) {
        prefs.putInteger(mode + "_Star" + level, stars);
    }

    /** Modes played on a level map keep their best score per level, the others one per mode. */
    public boolean hasMode(int mode) {
        return mode == 1 || mode == 2;
    }

    public int getLevelScore(int mode, int level) {
        return prefs.getInteger(mode + "_Score" + level);
    }

    public void setLevelScore(int mode, int level, int score) {
        prefs.putInteger(mode + "_Score" + level, score);
    }

    public int getModeScore(int mode) {
        return prefs.getInteger(mode + "_Score");
    }

    public void setModeScore(int mode, int score) {
        prefs.putInteger(mode + "_Score", score);
    }

    public int getTotalScore(int mode) {
        int total = 0;
        for (int level = 1; level <= getLevelCount(mode); level++) total += getLevelScore(mode, level);
        return total;
    }

    // --- flags kept for the platform and the level rules

    public boolean isRated() {
        return prefs.getBoolean("Rated");
    }

    public void setFirstLaunch(boolean first) {
        prefs.putBoolean("FirstLaunch", first);
    }

    /** The EU consent flag that remote config stores ("show_eu_consent"). */
    public boolean getAdConfig() {
        return prefs.getBoolean("show_eu_consent");
    }

    /** Levels with 13% fewer moves and lower star scores. */
    public boolean isScaled() {
        return prefs.getBoolean("IsScaled");
    }

    public int getRemoteMoves(int type, int level) {
        return prefs.getInteger("remote_move_" + type + "_" + level);
    }
}
