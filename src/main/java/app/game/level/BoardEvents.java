/*
 * Declares the game's calls out to its host platform (progress, scores, ads, analytics, store
 * pages and sharing) and the callback types its classes hand to each other. GameBoard reports to a
 * BoardListener, which GameScreen2 implements. Goal hits become mission counts, swaps and bonus
 * steps spend moves, and the level ends through onMovesRemaining and then onFinished.
 * BoardCallback, AdListener and RewardListener carry an outcome back to whoever handed them out.
 */
package app.game.level;

import app.board.GameCell;
import app.board.TileView;
import app.dialogs.FreeCoinDialog2;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The bridge from the game to the platform that hosts it (PikachuActivity on Android), and the
 * callback types that the game's own classes hand to each other.
 */
public interface BoardEvents {
    void updateLastLevel(int slot, int level);

    void onLevelComplete(int difficulty, int level, int score, int stars, int fails, int counter);

    void onScoreChanged(int stars, int mode);

    void showAchievements();

    void onBoardEnd(int score, int level, boolean unlockedNew, int stars, int mode);

    void onLevelProgress(int mode, int modeScore, int totalScore);

    void showToast(String text);

    void submitScores(int level, int mode, int score, int fails);

    void exitGame();

    void showSmartWall(int placement);

    void setUserProperty(String key, String value);

    void checkRewardInterstitial(BoardCallback listener);

    void showRewardInterstitial(AdListener listener);

    void showRewardedVideo(AdListener listener);

    void checkRewardedVideo(BoardCallback listener);

    void checkGameNotInstalled(String packageName, BoardCallback callback);

    void logStringEvent(String event, String key, String value);

    void logLanguage(String language);

    String getDisplayLanguage(String code);

    String getDeviceLanguage();

    void shareGame();

    void openMoreGames();

    void openStorePage(String packageName);

    boolean rateApp();

    void logScreenView(String screen, String screenName);

    void logDialog(String dialog);

    void setCurrentScreen(String screen);

    void logLevel(int level);

    void showBanner();

    void changeBannerPosition(boolean top);

    /** A rewarded ad's outcome: closed (or failed) without a reward, or rewarded. */
    interface AdListener {
        void onAdClosed();

        void onRewarded();
    }

    /** Called once when the thing it was handed to is done or available. */
    interface BoardCallback {
        void onComplete();
    }

    interface ActorCallback {
        void onActor(Actor actor);
    }

    /** Clears or hits one board cell. */
    interface CellHandler {
        void handleCell(int x, int y);
    }

    /** The out-of-moves offer: declined, or moves granted from a screen point. */
    interface RewardListener {
        void onDeclined();

        void onMovesGranted(int moves, float x, float y);
    }

    /** What GameBoard reports to the play screen. */
    interface BoardListener {
        void addEffectActor(Actor actor);

        void onTorchLit(Actor actor);

        /**
         * In GameScreen2, this call and onBoardCleared, onGoalComplete, onBoardChanged, onCoinGoal
         * and onGoalsReached all mark a pan as pending and stop user moves. The pan itself runs in
         * onUserMoveStopped.
         */
        void onRegionFreed();

        void onBlockerBroken(Actor actor);

        void onBoxBroken(Actor actor);

        void onToxicBroken(Actor actor);

        void onSkeletonHit(Actor actor);

        void onPyramidBuilt(Actor actor);

        void onBigPyramidBuilt(Actor actor);

        void onCageFruitCollected(Actor actor);

        void onFishCollected(Actor actor);

        void onChainBroken(Actor actor);

        void onSuperChainBroken(Actor actor);

        void onTomatoCollected(Actor actor);

        void onGoldCollected(Actor actor);

        void onBoatRockCollected(Actor actor);

        void onTrayFruitCollected(Actor actor);

        void onKeyFound(Actor actor);

        void onCarrotCollected(Actor actor);

        void onBackplaneCollected(GameCell cell);

        void onIceBroken(TileView view);

        void onBoardCleared();

        void onAntKilled(Actor actor);

        void onGoalComplete();

        void onCoinCollected(Actor actor);

        /**
         * When doubled is set, the hit counts 2, both in the mission's collectCounts and on the
         * HUD goal.
         */
        void onJewelCollected(Actor actor, Tile.TileType type, boolean doubled);

        /**
         * GameScreen2 starts the actor at the moves counter, moves it back to its own position
         * over 0.5 s, and then calls the callback.
         */
        void flyToTarget(Actor actor, BoardCallback callback);

        /**
         * In GameScreen2 each call spends one move of the finishing bonus; animate is not read.
         */
        void updateMoves(boolean animate);

        void onBoardChanged();

        void onFruitLeft(TileView view);

        void onMummyKilled(Actor actor);

        void onKeyFly(Actor actor);

        void onCoinGoal();

        void onStretchGold();

        void onGoalsReached();

        void addTime(float x, float y, float seconds);

        void onPowerCollected(Actor actor);

        void hidePrompt();

        void showDialog(FreeCoinDialog2 dialog);

        void onScoreGained(int x, int y, int score);

        void onStep();

        /**
         * GameScreen2 answers None when no booster is armed, and otherwise the armed booster's
         * type. clearPendingBonus then takes one from that booster's stored count and disarms it.
         */
        Tile.BonusType pendingBonus();

        void clearPendingBonus();

        /**
         * GameScreen2 treats each call as a swap: one move off, the counter up, and a
         * five-moves-left alert when moves reach 5.
         */
        void setBusy(boolean busy);

        void onPraise(int level);

        void onRefreshFailed();

        void onMoveFinished();

        /**
         * In GameScreen2 this pans to the next region if one is pending. With no moves left, it
         * opens the extra-moves offer, whose RewardListener either restarts the board or ends the
         * level.
         */
        void onUserMoveStopped();

        void onCascadeFinished();

        /**
         * GameScreen2 calls the callback moves + 1 times, 0.3 s apart. For example, moves 2 gives
         * three calls, the last at 0.9 s.
         */
        void onMovesRemaining(int moves, BoardCallback callback);

        void onFinished();
    }
}
