/*
 * Draws a 140 by 140 heart made of a Spine animation, a background sprite and a full-heart sprite
 * shown through a ClippedGroup. Each dripBlood call shrinks the clip by 28 units over one second,
 * hiding more of the full heart from the top, and adds a blood drop sprite that it returns to the
 * caller. bloodLeft starts at 5, so the fifth call fades the animation and then removes this
 * actor's parent; calls after that return null and change nothing.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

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
        heartAnimation.setPosition((140 - (heartAnimation.getWidth())) / 2f, 2);
        heartAnimation.setTimeScale(GameConfig.spineTimeScale);
        addActor(heartAnimation);
        SpriteImage heartBg;
        heartBg = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("skeleton_heart_bg"));
        heartBg.setOrigin(Align.bottomLeft);
        // The background is scaled by 7/9 from its bottom left, while the full heart gets its
        // scaled size as width and height; the clip reads the unscaled getWidth() and getHeight(),
        // so the explicit sizes make the clip match the drawn heart.
        heartBg.setScale(0.7777778f);
        heartBg.setPosition(2, 0);
        addActor(heartBg);
        TextureRegion region = Assets.getMainIconEffectAtlas().findRegion("skeleton_heart_full");
        SpriteImage heartTrue = new SpriteImage(
                region,
                region.getRegionWidth() * 0.7777778f,
                region.getRegionHeight() * 0.7777778f
        );
        heartClip = new ClippedGroup();
        heartClip.setSize(heartTrue.getWidth(), heartTrue.getHeight());
        heartClip.addActor(heartTrue);
        heartClip.setPosition(heartBg.getX(), heartBg.getY());
        addActor(heartClip);
        setSize(140, 140);
    }

    // === Actions ===
    public Actor dripBlood() {
        if (bloodLeft > 0) {
            heartClip.addAction(
                    Actions.sequence(
                            Actions.sizeBy(0, -28, 1)
                    )
            );
            bloodLeft--;

            Actor dropBlood =
                    new SpriteImage(Assets.getMainIconAtlas().findRegion("skeleton_blood"));
            // The drop starts at the clip's current top, read before the shrink action has
            // advanced.
            dropBlood.setPosition(0, heartClip.getHeight());
            addActor(dropBlood);
            // Only the fifth drip queues the closing sequence, which ends with remove on getParent().
            if (bloodLeft == 0) {
                heartAnimation.addAction(
                        Actions.sequence(
                                Actions.alpha(0, 0.7f),
                                Actions.run(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                getParent().remove();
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
