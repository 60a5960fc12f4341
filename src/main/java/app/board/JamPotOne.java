/*
 * Places a jam1 Spine effect at scale 0.055 and the shared spine time scale, centered horizontally
 * along the bottom of a 70 by 70 group.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Group;

public class JamPotOne extends Group {
    SpineEffect jamSpine=null;

    public JamPotOne() {
        jamSpine=new SpineEffect("jam1",Assets.loadAtlas("spine/jam1.atlas"),0.0550f);
        // Offset by (70-getWidth())/2 within the 70 by 70 size. For example, getWidth()=50 gives 10.
        jamSpine.setPosition((70-jamSpine.getWidth())/2,0);
        jamSpine.setTimeScale(GameConfig.spineTimeScale);
        addActor(jamSpine);
        setSize(70,70);
    }

}
