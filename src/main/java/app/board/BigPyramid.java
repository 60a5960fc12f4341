package app.board;

import app.game.assets.Assets;
import app.spine.SpineEffect;
import b4.f_2;
import b4.j_2;
import c4.b0_2;
import i3.s_2;
import java.util.ArrayList;
import java.util.List;

public class BigPyramid extends j_2 {
    SpriteImage pyramidBase;
    j_2 windowLayer;
    SpriteImage pyramidButton;
    int harvestIndex = 0;
    private List<SpriteImage> windows;
    /**
     * Holds pyramidBase at index 0 plus the six wind backgrounds. All of them are d0'd together
     * when the last window advances.
     */
    private List<SpriteImage> windowBackgrounds = new ArrayList<>(7);

    public BigPyramid() {

        s_2 tex = Assets.getMainIconAtlasCopy().l("big_pyramid_bg");
        pyramidBase = new SpriteImage(tex, tex.c() * 0.7777778f, tex.b() * 0.7777778f);
        pyramidBase.s0((140 - pyramidBase.L()) / 2, 0);
        windowBackgrounds.add(pyramidBase);
        M0(pyramidBase);
        windows = new ArrayList<>(7);

        windowLayer = new j_2();
        windowLayer.s0(0, 0);
        windowLayer.x0(140 * 1, 140 * 1);
        // Uses the same pair as windows 2 to 7. The final t(-360, 5f) action runs on this layer.
        windowLayer.p0(71.55556f, 72.333336f);
        M0(windowLayer);

        // Window 1 is placed with P0 relative to pyramidBase. The other six go into windowLayer at
        // 60 degree steps, from 0 to 300.
        addWindow(1, 27.222223f, 0.7777778f, 0, Assets.getMainIconAtlas().l("big_pyramid_house"));
        addWindow(2, 71.55556f, 72.333336f, 0, Assets.getMainIconAtlas().l("big_pyramid_wind"));
        addWindow(3, 71.55556f, 72.333336f, 60, Assets.getMainIconAtlas().l("big_pyramid_wind"));
        addWindow(4, 71.55556f, 72.333336f, 120, Assets.getMainIconAtlas().l("big_pyramid_wind"));
        addWindow(5, 71.55556f, 72.333336f, 180, Assets.getMainIconAtlas().l("big_pyramid_wind"));
        addWindow(6, 71.55556f, 72.333336f, 240, Assets.getMainIconAtlas().l("big_pyramid_wind"));
        addWindow(7, 71.55556f, 72.333336f, 300, Assets.getMainIconAtlas().l("big_pyramid_wind"));

        tex = Assets.getMainIconAtlasCopy().l("big_pyramid_button");
        pyramidButton = new SpriteImage(tex, tex.c() * 0.7777778f, tex.b() * 0.7777778f);
        pyramidButton.s0(55.22222f, 62.22222f);
        pyramidButton.B0(false);
        M0(pyramidButton);

        x0(140, 140);

    }

    private void addWindow(int i, float x, float y, float angle, s_2 wind) {
        SpriteImage windHouse = new SpriteImage(wind, wind.c() * 0.7777778f, wind.b() * 0.7777778f);
        windHouse.s0(x, y);
        windHouse.q0(12);
        windHouse.u0(angle);
        // Each window starts at m0(1,1,1,0). advanceWindow later runs c(1, 0.7f) on it.
        windHouse.m0(1,1,1,0);
        if (i==1){
            P0(pyramidBase,windHouse);
        }else{
            s_2 bg = Assets.getMainIconAtlas().l("big_pyramid_wind_bg");
            SpriteImage windBg = new SpriteImage(bg, bg.c() * 0.7777778f, bg.b() * 0.7777778f);
            windBg.s0(x, y);
            windBg.q0(12);
            windBg.u0(angle);
            windowBackgrounds.add(windBg);
            windowLayer.M0(windBg);
            windowLayer.M0(windHouse);
        }
        windows.add(windHouse);
    }

    /**
     * harvestIndex counts advanced windows, so calls after the seventh do nothing. The button
     * appears on the first call. On the seventh, the backgrounds are removed and windowLayer gets
     * b0_2.i of t(-360, 5f).
     */
    public void advanceWindow() {
        if (harvestIndex < windows.size()) {
            f_2 windHouse = windows.get(harvestIndex);
            windHouse.l(b0_2.E(b0_2.o(b0_2.c(1, 0.7f))));
            final SpineEffect effect = new SpineEffect("bua", Assets.getMainIconAtlas(), 0.17f);
            effect.s0(
                    windHouse.M() + windHouse.L() / 2 - effect.L() / 2,
                    windHouse.O() + windHouse.A() / 2 - effect.A() / 2);
            effect.setUniformScale(1.6f);
            M0(effect);
            effect.l(b0_2.F(b0_2.e(0.8f),b0_2.x(new Runnable(){
                @Override
                public void run() {
                    effect.d0();
                }
            })));

            if (harvestIndex == 0) {
                pyramidButton.B0(true);
            }
            if (harvestIndex >= windows.size() - 1) {
                for (int i = windowBackgrounds.size() - 1; i >= 0; i--) {
                    windowBackgrounds.get(i).d0();
                }
                windowBackgrounds.clear();
                windowLayer.l(b0_2.i(b0_2.t(-360, 5f)));
            }
            harvestIndex++;

        }
    }

}
