/*
 * Builds a 70 by 70 group holding a frog Spine effect, centred horizontally two units above the
 * bottom and played at the game's spine time scale.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Group;

public class FrogActor extends Group {
	SpineEffect frog = null;

	public FrogActor() {
		super();
		frog = new SpineEffect("frog", Assets.loadAtlas("spine/frog.atlas"), 0.076f);
		frog.setPosition((70 - frog.getWidth()) / 2, 2);
		frog.setTimeScale(GameConfig.spineTimeScale);
		addActor(frog);
		setSize(70, 70);
	}
}
