package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import b4.f_2;
import b4.j_2;
import c4.b0_2;
import i3.s_2;
import java.util.ArrayList;
import java.util.List;

/**
 * Six tomatoes. The first three are added at y 23 and the next three are inserted with N0 relative
 * to the fence at y 77. The list holds the y 23 row first, so harvesting from the end takes the y
 * 77 row first.
 */
public class TomatoFence extends j_2 {
    public List<f_2> tomatoes = new ArrayList<>();

    public TomatoFence() {
        s_2 tex = Assets.getMainEffectSpriteAtlas().l("tomato_fence");
        // 0.7777778 is 7/9. For example, 90 becomes 70.
        f_2 tomatoFence = new SpriteImage(tex, tex.c()*0.7777778f, tex.b()*0.7777778f);
        tomatoFence.s0(0, 1);
        M0(tomatoFence);

        for (int i = 0; i < 3; i++) {
            SpineEffect tomato = new SpineEffect("tomato", Assets.loadAtlas("spine/tomato.atlas"), 0.0564f);
            // Three columns at x 0, 40 and 80.
            tomato.s0(i * 40 + 0, 23);
            tomato.setUniformScale(GameConfig.fadeDuration);
            M0(tomato);
            tomatoes.add(tomato);
        }
        for (int i = 0; i < 3; i++) {
            SpineEffect tomato = new SpineEffect("tomato", Assets.loadAtlas("spine/tomato.atlas"), 0.0564f);
            tomato.s0(i * 40 + 0, 77);
            tomato.setUniformScale(GameConfig.fadeDuration);
            N0(tomatoFence, tomato);
            tomatoes.add(tomato);
        }

        x0(140,140);
    }

    public static f_2 createLockerGold() {
        s_2 tex = Assets.getMainIconAtlas().l("big_locker_gold");
        f_2 lockerGold = new SpriteImage(tex);
        return lockerGold;
    }

    /**
     * Returns null when no tomatoes remain. The gold image is offset by half the difference of the
     * tomato's and its own L() and A().
     */
    public f_2 harvestTomato() {
        if (tomatoes.size()>0) {
            f_2 tomato = tomatoes.get(tomatoes.size() - 1);
            tomatoes.remove(tomatoes.size() - 1);
            SpineEffect harvestEffect = new SpineEffect("tomato_harvest", Assets.loadAtlas("spine/tomato_harvest.atlas"), 0.0564f);
            harvestEffect.s0(tomato.M(),tomato.O());
            harvestEffect.setUniformScale(GameConfig.fadeDuration);
            P0(tomato, harvestEffect);
            f_2 goldImage = createLockerGold();
            goldImage.s0(tomato.M() + tomato.L() / 2 - goldImage.L() / 2, tomato.O() + tomato.A() / 2 - goldImage.A() / 2);
            goldImage.q0(1);
            goldImage.v0(0.4f);
            M0(goldImage);
            tomato.d0();
            // After the last tomato, the group fades over 1 and then d0 is called on E().
            if (tomatoes.size() == 0) {
                l(b0_2.F(b0_2.c(0, 1f), b0_2.x(new Runnable() {
                    @Override
                    public void run() {
                        E().d0();
                    }
                })));
            }
            return goldImage;
        }
        return null;

    }
}
