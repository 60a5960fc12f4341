/*
 * Runs when a free booster is requested: it logs an ads event, shows a rewarded video, and only
 * once the reward is granted slides the screen's hint off and applies the booster.
 */
package app.board2;

import app.game.level.BoardEvents;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.Gdx;

class AdRewardTask implements Runnable {
	final GameScreen2 screen;
	final int boosterId;

	AdRewardTask(GameScreen2 screen, int boosterId) {
		this.screen = screen;
		this.boosterId = boosterId;
	}

	@Override
	public void run() {
		((GameApp) Gdx.app.getApplicationListener()).logEvent( "my_ads",  "video_reward",  "play_screen_free_booster");
		((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new BoardEvents.AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onRewarded() {
				if (screen.hint != null) {
					screen.hint.addAction(Actions.sequence(
							Actions.moveBy(-screen.hint.getWidth(), 0, .5f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									// The hint is checked again when the slide ends, since by then
									// it may already have been removed and nulled.
									if (screen.hint != null) {
										screen.hint.remove();
										screen.hint = null;
									}
								}
							})));
				}

				screen.useBooster(boosterId);
			}
		});
	}
}
