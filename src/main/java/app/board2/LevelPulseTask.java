package app.board2;

import app.game.assets.UiFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class LevelPulseTask implements Runnable {
	final GameScreen2 screen;
	final int index;
	final Actor item;
	final int points;

	LevelPulseTask(GameScreen2 screen, int index, Actor item, int points) {
		this.screen = screen;
		this.index = index;
		this.item = item;
		this.points = points;
	}

	@Override
	public void run() {
		// Each run takes the chain image of the goal at index, so index must be in range.
		// onItemReachedGoal runs last, with the points fixed at construction.
		final Actor goalImage = screen.goals.get(index).getChainImage();
		goalImage.addAction(Actions.sequence(Actions.delay(.8f, Actions.run(new Runnable() {
			@Override
			public void run() {
				UiFactory.zoomTowardActor(item, goalImage, Actions.run(new Runnable() {
					@Override
					public void run() {
						screen.onItemReachedGoal(item, index, points);
					}
				}));
			}
		}))));
	}
}
