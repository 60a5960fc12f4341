package app.board;

import b4.f_2;
import b4.r_2;
import i3.b_2;
import i3.h_2;
import i3.p_2;
import y2.i_2;

public class SpineSprite extends f_2 {
    h_2 spine;
    public SpineSprite(String file, p_2 format){
        z0(r_2.disabled);
        spine=new h_2();
        spine.l(i_2.e.a(file), format);
    }
    public  void stopAnimation(){
        spine.S();
    }
    /**
     * The spine advances by each delta, and d0 is called once spine.j() reports true.
     */
    @Override
    public void k(float delta) {
        super.k(delta);
        spine.T(delta);
        if (spine.j()) d0();
    }
    /**
     * Forwards to spine.R without calling super.
     */
    @Override
    public void s0(float x,float y) {
        spine.R(x,y);
    }

    @Override
    public void t(b_2 batch, float parentAlpha) {
        spine.f(batch);
    }

    public SpineSprite(h_2 spine) {
        z0(r_2.disabled);
        this.spine = new h_2(spine);
    }
}
