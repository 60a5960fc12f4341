/*
 * Shows an onion tile over a soil image. It starts either as the growing onion Spine effect or,
 * when isFull, directly in the grown onion2 state. playHarvest runs the transition: the current
 * onion fades out over 0.3 seconds and is then removed, while onion2 fades in from transparent
 * over 0.4 seconds.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class OnionActor extends Group {
	private TextureImage soil;

	private boolean animating = false;
	SpineEffect spine = null;


	public OnionActor(boolean isFull) {
		super();

		setSize(70, 70);
		setOrigin(Align.center);

		soil = new TextureImage(Assets.getMainIconAtlas().findRegion("onion_soil"));
		// Scaling about the bottom centre keeps the shrunken soil centred and resting on the
		// group's bottom edge.
		soil.setOrigin(Align.bottom);
		soil.setScale(0.7777778f);
		soil.setPosition((70 -soil.getWidth())/2, 0);
		addActor(soil);

		if (isFull) {
			playTransition(false);
		} else {
			spine = new SpineEffect("onion", Assets.loadAtlas("spine/onion.atlas"), 0.05f);
			spine.setPosition((70 - spine.getWidth()) / 2, 9);
			spine.setTimeScale(GameConfig.spineTimeScale);
			addActor(spine);
		}

	}

	private void playTransition(boolean playSound) {
		// animating is never reset, so the transition runs at most once per actor; in the isFull
		// case spine is still null, and only onion2 is added.
		if (!animating) {
			animating = true;

			if (spine != null) {
				spine.addAction(Actions.sequence(
						Actions.fadeOut(0.3f, Interpolation.fade),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								spine.remove();
								spine = null;
							}
						})));
			}
			SpineEffect newSpine = new SpineEffect("onion2", Assets.loadAtlas("spine/onion.atlas"), 0.05f);
			newSpine.setPosition((70 - newSpine.getWidth()) / 2, 3);
			newSpine.setTimeScale(GameConfig.spineTimeScale);
			newSpine.setColor(1, 1, 1, 0);
			addActor(newSpine);

			newSpine.addAction(Actions.fadeIn(0.4f, Interpolation.fade));

		}
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();

	}

	public void playHarvest() {
		playTransition(true);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
	}
}
