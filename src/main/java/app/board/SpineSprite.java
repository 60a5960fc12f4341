/*
 * Wraps a libGDX ParticleEffect as an untouchable scene2d Actor. The actor updates the effect each
 * frame, draws it with the batch and removes itself once the effect completes.
 */
package app.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpineSprite extends Actor {
    ParticleEffect spine;
    public SpineSprite(String file, TextureAtlas format){
        setTouchable(Touchable.disabled);
        spine=new ParticleEffect();
        spine.load(Gdx.files.internal(file), format);
    }
    public  void stopAnimation(){
        spine.start();
    }
    /**
     * The spine advances by each delta, and remove is called once spine.isComplete() reports true.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        spine.update(delta);
        if (spine.isComplete()) remove();
    }
    /**
     * Forwards to spine.setPosition without calling super.
     */
    @Override
    public void setPosition(float x,float y) {
        // The actor's own x and y stay unchanged, so actor position queries do not reflect where
        // the effect is drawn.
        spine.setPosition(x,y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draws without applying parentAlpha or the actor's color.
        spine.draw(batch);
    }

    public SpineSprite(ParticleEffect spine) {
        setTouchable(Touchable.disabled);
        // Uses a copy of the given effect, so several sprites can play from the same template
        // independently.
        this.spine = new ParticleEffect(spine);
    }
}
