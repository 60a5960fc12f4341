/*
 * Builds a 70 by 70 cell holding a Spine lock animation named after the tile's linked type with
 * "_slocker" added. The animation is loaded from its own atlas at scale 0.08, centred across with
 * a 3-unit shift right, and played at the shared Spine time scale.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.level.Tile;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Group;

public class LockedItemIcon extends Group {

    // === Fields ===
    SpineEffect lockAnimation;

    // === Constructor ===
    public LockedItemIcon(Tile tile) {
        String lockName = tile.linkedType + "_slocker";
        lockAnimation = new SpineEffect(
                lockName,
                Assets.loadAtlas("spine/" + lockName + ".atlas"),
                0.08f
        );
        lockAnimation.setPosition(3 + (70 - lockAnimation.getWidth()) / 2f, 0);
        lockAnimation.setTimeScale(GameConfig.spineTimeScale);
        addActor(lockAnimation);
        setSize(70, 70);
    }
}
