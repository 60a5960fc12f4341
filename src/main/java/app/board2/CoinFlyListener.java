/*
 * Flies a given actor to the count button and, on arrival, removes the actor and refreshes the
 * button's count from the player data under the stored key.
 */
package app.board2;

import app.board.CountButton;

import app.game.level.BoardEvents;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.math.Vector2;

class CoinFlyListener implements BoardEvents.ActorCallback {
	final GameScreen2 screen;
	final CountButton countButton;
	final String key;

	CoinFlyListener(GameScreen2 screen, CountButton countButton, String key) {
		this.screen = screen;
		this.countButton = countButton;
		this.key = key;
	}

	@Override
	public void onActor(final Actor actor) {
		// The target is the button's bottom-left corner in stage coordinates, read once when the
		// flight starts.
		Vector2 coinPosition = countButton.localToStageCoordinates(new Vector2(0, 0));
		actor.addAction(Actions.sequence( Actions.parallel(Actions.moveTo(coinPosition.x, coinPosition.y, .5f)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						actor.remove();
						countButton.setCount(screen.playerData.getInteger(key));
					}
				})));
	}
}
