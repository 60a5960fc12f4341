/*
 * Builds a 70 by 70 cell with a monkey Spine animation named "monkey_" plus the tile's describe()
 * text. Every variant comes from spine/monkey.atlas at scale 0.061 and is centred across, resting
 * on the bottom; onEnter and onExit do nothing.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.level.Tile;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Group;

public class MonkeySpineActor extends Group {

    // === Fields ===
    SpineEffect monkeyAnimation;

    // === Lifecycle Hooks ===
    public void onEnter() { }
    public void onExit() { }

    // === Constructor ===
    public MonkeySpineActor(Tile tile) {
        String monkeyName = "monkey_" + tile.describe();

        monkeyAnimation = new SpineEffect(
                monkeyName,
                Assets.loadAtlas("spine/monkey.atlas"),
                0.061f
        );
        monkeyAnimation.setPosition((70 - monkeyAnimation.getWidth()) / 2f, 0);
        monkeyAnimation.setTimeScale(GameConfig.spineTimeScale);
        addActor(monkeyAnimation);
        setSize(70, 70);
    }
}
