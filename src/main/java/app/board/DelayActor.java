/*
 * Removes itself from its parent once its duration, 0.2 seconds unless one is given, of act time
 * has run out.
 */
package app.board;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class DelayActor extends Actor {
	private float timeLeft = 0.2f;

	public DelayActor() {
		super();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		timeLeft-=delta;
		if (timeLeft<=0) {
			remove();
		}
	}

	public DelayActor(float duration) {
		timeLeft = duration;
	}
}
