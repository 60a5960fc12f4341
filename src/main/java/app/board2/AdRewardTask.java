package app.board2;

import app.game.level.BoardEvents;

import c4.b0_2;

import com.cyrira.fruitwonderland.GameApp;

import y2.i_2;

class AdRewardTask implements Runnable {
	final GameScreen2 screen;
	final int boosterId;

	AdRewardTask(GameScreen2 screen, int boosterId) {
		this.screen = screen;
		this.boosterId = boosterId;
	}

	@Override
	public void run() {
		((GameApp) i_2.a.p()).logEvent( "my_ads",  "video_reward",  "play_screen_free_booster");
		((GameApp) i_2.a.p()).showRewardedVideo(new BoardEvents.AdListener() {
			@Override
			public void onAdFailed() {
			}

			@Override
			public void onAdRewarded() {
				if (screen.hint != null) {

					screen.hint.d0();
					screen.hint.l(b0_2.F(
							b0_2.j(-screen.hint.L(), 0, .5f),
							b0_2.x(new Runnable() {
								@Override
								public void run() {
									// hint is checked again because the action runs later, and it
									// may have been cleared by then.
									if (screen.hint != null) {
										screen.hint.d0();
										screen.hint = null;
									}
								}
							})));
				}

				// The booster is used on every reward, whether or not a hint existed.
				screen.useBooster(boosterId);
			}
		});
	}
}
