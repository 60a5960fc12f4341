package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import b4.j_2;

public class JamPotOne extends j_2 {
    SpineEffect jamSpine=null;

    public JamPotOne() {
        jamSpine=new SpineEffect("jam1",Assets.loadAtlas("spine/jam1.atlas"),0.0550f);
        // Offset by (70-L())/2 within the 70 by 70 size. For example, L()=50 gives 10.
        jamSpine.s0((70-jamSpine.L())/2,0);
        jamSpine.setUniformScale(GameConfig.fadeDuration);
        M0(jamSpine);
        x0(70,70);
    }

}
