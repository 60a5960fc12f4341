package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import b4.j_2;

public class JamPotTwo extends j_2 {
    SpineEffect jamSpine=null;

    public JamPotTwo() {
        jamSpine=new SpineEffect("jam2",Assets.loadAtlas("spine/jam2.atlas"),0.06540f);
        // Same layout as JamPotOne, with a 0.0654 spine scale instead of 0.055.
        jamSpine.s0((70-jamSpine.L())/2,0);
        jamSpine.setUniformScale(GameConfig.fadeDuration);
        M0(jamSpine);

        x0(70,70);
    }

}
