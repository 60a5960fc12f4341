/*
 * Receives the rewarded video result for the daily reward screen, reaching the screen and the
 * reward key through the runnable.
 */
package app.board;

import app.game.level.BoardEvents;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class RewardAdListener implements BoardEvents.AdListener {

    // === Fields ===
    final VideoRewardRunnable runnable;

    // === Constructor ===
    RewardAdListener(VideoRewardRunnable runnable) {
        this.runnable = runnable;
    }

    // === Unused Callback ===
    @Override
    public void onAdClosed() {}

    // === Ad Success: Double Reward ===
    @Override
    public void onRewarded() {
        // Setting active to false stops any later showRewardIcon call; the reward is then added a
        // second time, saved, and the screen goes home after two seconds.
        runnable.screen.active = false;
        runnable.screen.rewardIcon.remove();
        int current = runnable.screen.profile.getInteger(runnable.rewardKey);
        runnable.screen.profile.putInteger(runnable.rewardKey, current + runnable.screen.rewardAmount);
        runnable.screen.profile.flush();

        runnable.screen.coinLabel.setCoinCount(runnable.screen.profile.getCoins());

        runnable.screen.addAction(Actions.sequence(
                Actions.delay(2),
                Actions.run(new GoHomeRunnable(this))
        ));
    }
}
