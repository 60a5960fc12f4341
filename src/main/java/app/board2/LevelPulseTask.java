package app.board2;

import app.game.assets.UiFactory;

import b4.f_2;

import c4.b0_2;

class LevelPulseTask implements Runnable {
	final GameScreen2 screen;
	final int index;
	final f_2 target;
	final int points;

	LevelPulseTask(GameScreen2 screen, int index, f_2 target, int points) {
		this.screen = screen;
		this.index = index;
		this.target = target;
		this.points = points;
	}

	@Override
	public void run() {
		// Each run builds a fresh actor from babyItems at index, so index must be in range.
		// tapBabyItem runs last, with the points fixed at construction.
		final f_2 pulsing = screen.babyItems.get(index).createActor();
		pulsing.l(b0_2.E(b0_2.f(.8f, b0_2.x(new Runnable() {
			@Override
			public void run() {
				UiFactory.zoomTowardActor(target, pulsing, b0_2.x(new Runnable() {
					@Override
					public void run() {
						screen.tapBabyItem(target, index, points);
					}
				}));
			}
		}))));
	}
}
