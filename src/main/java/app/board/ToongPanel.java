/*
 * Builds a one-cell, 70-unit panel holding a centred toong animation; createBlocker separately
 * returns a sprite of the blocker_key region.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ToongPanel extends Group {
    SpineEffect toongSpine = null;
    public ToongPanel() {
        toongSpine = new SpineEffect("toong", Assets.loadAtlas("spine/toong.atlas"), 0.046f);
        // Centred horizontally and raised 2 units from the bottom.
        toongSpine.setPosition((70 - toongSpine.getWidth()) / 2, 2);
        toongSpine.setTimeScale(GameConfig.spineTimeScale);
        addActor(toongSpine);
        setSize(70.0F, 70.0F);
    }

    public static Actor createBlocker() {
        return new SpriteImage(Assets.getMainIconAtlas().findRegion("blocker_key"));
    }
}
