package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.level.Tile;
import app.spine.SpineEffect;
import b4.f_2;
import b4.j_2;
import c4.b0_2;

public class MouseCharacter extends j_2 {
    private final float scale=0.7f;
    private SpineEffect mouseSpine;
    /**
     * The two spines alternate by tile.phase parity: an even phase shows mouseSpine, an odd phase
     * shows altMouseSpine.
     */
    SpineEffect altMouseSpine=null;
    public MouseCharacter(Tile tile) {
        this.initMouse(tile);
    }

    public static SpineEffect createMouse(boolean letter) {
        String skin="chuot2";
        if (!letter){
            skin="chuot3";
        }
        SpineEffect mouse=new SpineEffect(skin,Assets.loadAtlas("spine/chuot.atlas"),0.0410f);
        mouse.setUniformScale(GameConfig.fadeDuration);
        return mouse;
    }

    private void initMouse(Tile tile) {

        altMouseSpine=new SpineEffect("chuot",Assets.loadAtlas("spine/chuot.atlas"),0.0410f);
        altMouseSpine.s0((70-altMouseSpine.L())/2,0);
        altMouseSpine.setUniformScale(GameConfig.fadeDuration);

        // A phase below 2 picks skin chuot2, otherwise chuot3.
        mouseSpine=createMouse(tile.phase<2);
        mouseSpine.s0((70-mouseSpine.L())/2,0);

        if (tile.phase%2==0) M0(mouseSpine);
        else M0(altMouseSpine);

        x0(70,70);
    }

    /**
     * Returns mouseSpine, not altMouseSpine.
     */
    public f_2 getAltMouseSpine() {
        return mouseSpine;
    }

    public void updateMouse(Tile tile) {
        if (tile.phase%2==0){
            // Fades out over 0.8 and then calls d0, only when R() is true.
            if (altMouseSpine!=null && altMouseSpine.R()){
                altMouseSpine.l(b0_2.F(b0_2.c(0, 0.8f),b0_2.x(new Runnable() {
                    @Override
                    public void run() {
                        altMouseSpine.d0();
                    }
                })));
            }if (mouseSpine!=null && !mouseSpine.R()){
                mouseSpine.m0(1, 1, 1, 0);
                M0(mouseSpine);
                mouseSpine.l(b0_2.c(1,0.4f));
            }
        }else{
            // Phase 5 replaces mouseSpine with a chuot2 spine at m0 alpha 0.4 and returns early,
            // so altMouseSpine is not touched on that phase.
            if (tile.phase == 5 ) {
                mouseSpine=null;
                mouseSpine=createMouse(true);
                mouseSpine.m0(1, 1, 1, 0.4f);
                mouseSpine.s0((70-mouseSpine.L())/2, 0);
                M0(mouseSpine);
                return;
            }
            if (tile.phase%2==1){
                if (mouseSpine.R()) {
                    mouseSpine.l(b0_2.F(b0_2.c(0, 0.8f), b0_2.x(new Runnable() {
                        @Override
                        public void run() {
                            mouseSpine.d0();
                        }
                    })));
                }
                if (!altMouseSpine.R()) {
                    altMouseSpine.m0(1, 1, 1, 0);
                    M0(altMouseSpine);
                    altMouseSpine.l(b0_2.c(1, 0.4f));
                }
            }
        }

    }
}
