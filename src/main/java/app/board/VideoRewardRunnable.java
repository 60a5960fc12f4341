/*
 * Runs when the x2 button is tapped: it marks the screen as watching a video, which makes
 * showRewardIcon return early, logs an event, and shows a rewarded video whose result goes to a
 * new RewardAdListener.
 */
package app.board;

import com.badlogic.gdx.Gdx;
import com.cyrira.fruitwonderland.GameApp;

class VideoRewardRunnable implements Runnable {

    // === Fields ===
    final DailyRewardScreen screen;
    final String rewardKey;

    // === Constructor ===
    VideoRewardRunnable(DailyRewardScreen screen, String rewardKey) {
        this.screen = screen;
        this.rewardKey = rewardKey;
    }

    // === Watch Video to Double Reward ===
    @Override
    public void run() {
        screen.adWatching = true;
        GameApp app = (GameApp) Gdx.app.getApplicationListener();
        app.logEvent("my_ads", "video_reward", "spin");

        app.showRewardedVideo(new RewardAdListener(this));
    }
}
