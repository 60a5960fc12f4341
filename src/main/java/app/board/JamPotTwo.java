/*
 * Places a jam2 Spine effect at scale 0.0654 and the shared time scale, centered horizontally
 * along the bottom of a 70 by 70 group.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Group;

public class JamPotTwo extends Group {
    SpineEffect jamSpine=null;

    public JamPotTwo() {
        jamSpine=new SpineEffect("jam2",Assets.loadAtlas("spine/jam2.atlas"),0.06540f);
        jamSpine.setPosition((70-jamSpine.getWidth())/2,0);
        jamSpine.setTimeScale(GameConfig.spineTimeScale);
        addActor(jamSpine);

        setSize(70,70);
    }

}
