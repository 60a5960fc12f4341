/*
 * Builds a 70 by 70 cell with the "rom" Spine animation from spine/rom.atlas at scale 0.061,
 * centred across, resting on the bottom and played at the shared time scale.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Group;

public class RomSpineActor extends Group {

    // === Fields ===
    SpineEffect romAnimation = null;

    // === Constructor ===
    public RomSpineActor() {
        romAnimation = new SpineEffect(
                "rom",
                Assets.loadAtlas("spine/rom.atlas"),
                0.061f
        );
        romAnimation.setPosition((70 - romAnimation.getWidth()) / 2f, 0);
        romAnimation.setTimeScale(GameConfig.spineTimeScale);
        addActor(romAnimation);
        setSize(70, 70);
    }
}
