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
    public void a() {}

    // === Ad Success: Double Reward ===
    @Override
    public void b() {
        // Grants rewardAmount a second time under the same key, e.g. a 20-coin spin ends 40 up.
        // Setting active to false blocks further offers.
        runnable.screen.active = false;
        runnable.screen.rewardIcon.d0();
        int current = runnable.screen.profile.getInt(runnable.rewardKey);
        runnable.screen.profile.putInt(runnable.rewardKey, current + runnable.screen.rewardAmount);
        runnable.screen.profile.save();

        runnable.screen.coinLabel.setCoinCount(runnable.screen.profile.getCoins());

        runnable.screen.l(Actions.F(
                Actions.e(2),
                Actions.x(new GoHomeRunnable(this))
        ));
    }
}
