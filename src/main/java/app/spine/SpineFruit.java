/*
 * Turns the sprite data for the first entity into a Player and an actor. act advances that Player,
 * and draw renders the image of the Player's current key. At construction the actor is sized from
 * the keys of the first animation. draw and the sizing loop both look up images through region(),
 * which caches each image and index pair. The finish callback fires only once: the listener clears
 * it before running it.
 */
package app.spine;

import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Entity;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.SCMLReader;

/**
 * Sprite data ({@code sprite/<name>.xml}, read through {@link UiFactory#readSpriteData}) played by
 * a Spriter {@link Player} as a scene2d actor. Each key names an image: a region of the given atlas
 * ({@code findRegion(image, index)}, or {@code findRegion(image)} for index -1). Key positions are in
 * actor coordinates; the size is the box around the images of the first animation. The first
 * animation plays from the start. With a finish callback set, the end of an animation that does not
 * loop calls it and removes the actor.
 */
public class SpineFruit extends Actor {
    private final Player player;
    private final TextureAtlas atlas;
    private final ObjectMap<String, TextureRegion> regions = new ObjectMap<>();
    private BoardEvents.BoardCallback finishCallback;

    public SpineFruit(String xmlPath, TextureAtlas atlas) {
        this.atlas = atlas;
        String xml = UiFactory.readSpriteData(xmlPath);
        // A null result means the sprite data could not be read, and construction fails at once so
        // no half-built actor is left behind.
        if (xml == null) throw new GdxRuntimeException("Unreadable sprite data: " + xmlPath);
        // Only the entity at index 0 is used; any further entities in the data are ignored.
        Entity entity = new SCMLReader(xml).getData().getEntity(0);
        player = new Player(entity);
        player.addListener(new Player.PlayerListener() {
            public void preProcess(Player p) {
            }

            public void postProcess(Player p) {
            }

            public void animationFinished(Animation animation) {
                // Looping animations never reach this branch. The callback is cleared before it
                // runs, so a callback that sets a new one keeps it, and the old one cannot fire
                // twice. remove() detaches the actor only after the callback has run.
                if (finishCallback != null && !animation.looping) {
                    BoardEvents.BoardCallback callback = finishCallback;
                    finishCallback = null;
                    callback.onComplete();
                    remove();
                }
            }

            public void animationChanged(Animation oldAnim, Animation newAnim) {
            }

            public void mainlineKeyChanged(Mainline.Key prevKey, Mainline.Key newKey) {
            }
        });

        // The bounds start inverted. If no key has a region, maxX stays below minX and the size is
        // left unchanged.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Mainline.Key key : entity.getAnimation(0).mainline.keys) {
            TextureRegion region = region(key);
            if (region == null) continue;
            // Worked example: a 40x20 region at scale 0.5 with pivot (0.5, 0.5) at key (10, 10)
            // gives w=20, h=10 and a corner at (0, 5), so the box spans x 0..20 and y 5..15.
            float w = region.getRegionWidth() * key.scale, h = region.getRegionHeight() * key.scale;
            float x = key.x - key.pivotX * w, y = key.y - key.pivotY * h;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x + w);
            maxY = Math.max(maxY, y + h);
        }
        if (maxX > minX) setSize(maxX - minX, maxY - minY);
    }

    public void setAnimation(String name) {
        player.setAnimation(name);
    }

    public void addAnimationListener(Player.PlayerListener listener) {
        player.addListener(listener);
    }

    public void setFinishCallback(BoardEvents.BoardCallback callback) {
        finishCallback = callback;
    }

    public Player getPlayer() {
        return player;
    }

    private TextureRegion region(Mainline.Key key) {
        if (key.image == null) return null;
        // The cache key joins the image and index, so the same image at different indices gets
        // separate entries.
        String id = key.image + "#" + key.index;
        // containsKey is checked instead of testing for null because missing regions are cached as
        // null, so each missing region is looked up and logged only once.
        if (regions.containsKey(id)) return regions.get(id);
        TextureRegion region = key.index < 0 ? atlas.findRegion(key.image) : atlas.findRegion(key.image, key.index);
        if (region == null) Gdx.app.error("SpineFruit", "No region " + id);
        regions.put(id, region);
        return region;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // act's delta is in seconds, and the player is advanced by delta*1000, for example 0.016 s
        // becomes 16.
        player.update(delta * 1000f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only the image of the player's current key is drawn; a key without an image draws
        // nothing.
        Mainline.Key key = player.getObject();
        TextureRegion region = region(key);
        if (region == null) return;
        float w = region.getRegionWidth(), h = region.getRegionHeight();
        float sx = getScaleX(), sy = getScaleY(), ox = getOriginX(), oy = getOriginY();
        float px = key.pivotX * w, py = key.pivotY * h;
        // The key position is scaled about the actor's origin, then shifted by the pivot, because
        // batch.draw scales and rotates about (px, py). Example: getX=100, origin 0, key.x=10,
        // sx=2, px=5 gives x=115, which puts the pivot at 120.
        float x = getX() + ox + (key.x - ox) * sx - px, y = getY() + oy + (key.y - oy) * sy - py;
        Color c = getColor();
        // The batch's packed colour is saved here and restored after drawing, so this tint and
        // alpha do not carry over to later draws.
        float old = batch.getPackedColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha * key.alpha);
        batch.draw(region, x, y, px, py, w, h, sx * key.scale, sy * key.scale, getRotation() + key.angle);
        batch.setPackedColor(old);
    }
}
