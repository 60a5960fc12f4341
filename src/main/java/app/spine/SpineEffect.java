package app.spine;

import app.game.level.BoardEvents;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * A Spine skeleton shown as a scene2d actor. The skeleton is read from {@code spine/<name>.json}
 * with its region attachments taken from the given atlas, scaled by {@code scale}. It loops its
 * default animation (the one named "animation", otherwise the first) from the start.
 * The actor's size is the skeleton's setup-pose bounds, with their lower left corner at the
 * actor's position. Actor colour, alpha and scale (about the origin) apply; rotation does not.
 */
public class SpineEffect extends Actor {
    private static SkeletonRenderer renderer;

    private final Skeleton skeleton;
    private final AnimationState state;
    private final Animation defaultAnimation;
    private final float boundsX, boundsY;
    private BoardEvents.BoardCallback completeListener;

    public SpineEffect(String skeletonName, TextureAtlas atlas, float scale) {
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);
        SkeletonData data = json.readSkeletonData(Gdx.files.internal("spine/" + skeletonName + ".json"));
        skeleton = new Skeleton(data);
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();
        Vector2 offset = new Vector2(), size = new Vector2();
        skeleton.getBounds(offset, size, new FloatArray());
        boundsX = offset.x;
        boundsY = offset.y;
        setSize(size.x, size.y);

        state = new AnimationState(new AnimationStateData(data));
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (completeListener != null) completeListener.onComplete();
            }
        });
        Animation animation = data.findAnimation("animation");
        if (animation == null && data.getAnimations().size > 0) animation = data.getAnimations().first();
        defaultAnimation = animation;
        if (animation != null) state.setAnimation(0, animation, true);
        state.apply(skeleton);
    }

    /** Animation speed: 1 is normal, 0.4 plays at 40 %. */
    public void setTimeScale(float timeScale) {
        state.setTimeScale(timeScale);
    }

    /** Called each time the current animation completes (every loop while it loops). */
    public void setListener(BoardEvents.BoardCallback listener) {
        completeListener = listener;
    }

    /** Plays the default animation once from its start and calls {@code onDone} when it ends. */
    public void play(final BoardEvents.BoardCallback onDone) {
        if (defaultAnimation == null) {
            if (onDone != null) onDone.onComplete();
            return;
        }
        AnimationState.TrackEntry entry = state.setAnimation(0, defaultAnimation, false);
        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry e) {
                if (onDone != null) onDone.onComplete();
            }
        });
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
        state.apply(skeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float sx = getScaleX(), sy = getScaleY(), ox = getOriginX(), oy = getOriginY();
        skeleton.setScale(sx, sy);
        skeleton.setPosition(getX() + ox + (-boundsX - ox) * sx, getY() + oy + (-boundsY - oy) * sy);
        skeleton.updateWorldTransform();
        Color color = skeleton.getColor().set(getColor());
        color.a *= parentAlpha;

        if (renderer == null) renderer = new SkeletonRenderer();
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        int srcA = batch.getBlendSrcFuncAlpha(), dstA = batch.getBlendDstFuncAlpha();
        renderer.draw(batch, skeleton);
        batch.setBlendFunctionSeparate(src, dst, srcA, dstA);
    }
}
