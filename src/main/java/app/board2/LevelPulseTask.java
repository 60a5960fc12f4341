package app.board2;

import app.game.assets.UiFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class LevelPulseTask implements Runnable {
	final GameScreen2 screen;
	final int index;
	final Actor target;
	final int points;

	LevelPulseTask(GameScreen2 screen, int index, Actor target, int points) {
		this.screen = screen;
		this.index = index;
		this.target = target;
		this.points = points;
	}

	@Override
	public void run() {
		// Each run builds a fresh actor from babyItems at index, so index must be in range.
		// tapBabyItem runs last, with the points fixed at construction.
		final Actor pulsing = screen.babyItems.get(index).createActor();
		pulsing.addAction(Actions.sequence(Actions.delay(.8f, Actions.run(new Runnable() {
			@Override
			public void run() {
				UiFactory.zoomTowardActor(target, pulsing, Actions.run(new Runnable() {
					@Override
					public void run() {
						screen.tapBabyItem(target, index, points);
					}
				}));
			}
		}))));
	}
}
