package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Heart that drains in five drips; bloodLeft counts the drips still available.
 */
public class SkeletonHeart extends Group {

    // === Fields ===
    SpineEffect heartAnimation = null;
    int bloodLeft = 5;
    ClippedGroup heartClip;

    // === Constructor ===
    public SkeletonHeart() {
        heartAnimation = new SpineEffect(
                "sau",
                Assets.loadAtlas("spine/sau.atlas"),
                0.05f
        );
        // Centred horizontally in the 140-wide group.
        heartAnimation.s0((140 - (heartAnimation.L())) / 2f, 2);
        heartAnimation.M0(GameConfig.fadeDuration);
        M0(heartAnimation);
        SpriteImage heartBg;
        heartBg = new SpriteImage(Assets.getMainIconEffectAtlas().l("skeleton_heart_bg"));
        heartBg.q0(12);
        heartBg.v0(0.7777778f);
        heartBg.s0(2, 0);
        M0(heartBg);
        TextureRegion region = Assets.getMainIconEffectAtlas().l("skeleton_heart_full");
        // The full heart is scaled to 7/9 and the clip is sized to match, so only what stays
        // inside the clip shows.
        SpriteImage heartTrue = new SpriteImage(
                region,
                region.c() * 0.7777778f,
                region.b() * 0.7777778f
        );
        heartClip = new ClippedGroup();
        heartClip.x0(heartTrue.L(), heartTrue.A());
        heartClip.M0(heartTrue);
        heartClip.s0(heartBg.M(), heartBg.O());
        M0(heartClip);
        x0(140, 140);
    }

    // === Actions ===
    public Actor dripBlood() {
        // Five drips of 28 add up to 140. Once bloodLeft reaches 0 every call returns null, so
        // callers must check the result.
        if (bloodLeft > 0) {
            heartClip.l(
                    Actions.E(
                            Actions.J(0, -28, 1)
                    )
            );
            bloodLeft--;

            Actor dropBlood =
                    new SpriteImage(Assets.getMainIconAtlas().l("skeleton_blood"));
            dropBlood.s0(0, heartClip.A());
            M0(dropBlood);
            // Only the fifth drip queues the closing sequence, which ends with d0 on E().
            if (bloodLeft == 0) {
                heartAnimation.l(
                        Actions.F(
                                Actions.c(0, 0.7f),
                                Actions.x(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                E().d0();
                                            }
                                        }
                                )
                        )
                );
            }
            return dropBlood;
        }
        return null;
    }

    // === Lifecycle ===
    public void onEnter() { }
}
