// Stand-in for the Spriter Java runtime (com.brashmonkey.spriter), which no registry serves:
// a small replacement with only what this project calls: Player with its PlayerListener,
// Animation, Mainline.Key, and the reader (SCMLReader, Data, Entity) that SpineFruit loads with.
package com.brashmonkey.spriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the animations of one entity: {@link #update(float)} moves the time on, picks the
 * current key and tweens it towards the next one; {@link #getObject()} gives what to draw.
 * A looping animation wraps to its start, any other stops at its end; both report
 * {@link PlayerListener#animationFinished} each time the end is reached.
 */
public class Player {
    /** Told about each update and about animation and key changes. */
    public interface PlayerListener {
        void preProcess(Player player);

        void postProcess(Player player);

        void animationFinished(Animation animation);

        void animationChanged(Animation oldAnim, Animation newAnim);

        void mainlineKeyChanged(Mainline.Key prevKey, Mainline.Key newKey);
    }

    private final Entity entity;
    private final List<PlayerListener> listeners = new ArrayList<>();
    private final Mainline.Key object = new Mainline.Key();
    private Animation animation;
    private Mainline.Key currentKey;
    private float time;
    private boolean stopped;
    /** Multiplies the time given to {@link #update(float)}. */
    public float speed = 1;

    public Player(Entity entity) {
        this.entity = entity;
        setAnimation(entity.getAnimation(0));
    }

    public Entity getEntity() {
        return entity;
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(String name) {
        Animation next = entity.getAnimation(name);
        if (next == null) throw new IllegalArgumentException("no animation " + name + " in " + entity.name);
        setAnimation(next);
    }

    /** Switches to {@code next} from its start; the animation already playing is left running. */
    public void setAnimation(Animation next) {
        if (next == animation && !stopped) return;
        Animation old = animation;
        animation = next;
        time = 0;
        stopped = false;
        if (old != next && old != null)
            for (PlayerListener l : copy()) l.animationChanged(old, next);
        if (animation == next) updateKey();
    }

    public float getTime() {
        return time;
    }

    /** True once an animation that does not loop has reached its end. */
    public boolean isStopped() {
        return stopped;
    }

    public Mainline.Key getCurrentKey() {
        return currentKey;
    }

    /** The current key with its position, angle, scale and alpha tweened for the current time. */
    public Mainline.Key getObject() {
        return object;
    }

    /** Moves the time on by {@code deltaMillis} (times {@link #speed}). */
    public void update(float deltaMillis) {
        for (PlayerListener l : copy()) l.preProcess(this);
        Animation playing = animation;
        if (!stopped) {
            time += deltaMillis * speed;
            if (time >= playing.length) {
                if (playing.looping && playing.length > 0) time %= playing.length;
                else {
                    time = playing.length;
                    stopped = true;
                }
                for (PlayerListener l : copy()) l.animationFinished(playing);
            }
        }
        if (animation == playing) updateKey();
        for (PlayerListener l : copy()) l.postProcess(this);
    }

    private void updateKey() {
        Mainline.Key[] keys = animation.mainline.keys;
        Mainline.Key key = animation.mainline.getKeyBeforeTime(time);
        Mainline.Key previous = currentKey;
        currentKey = key;
        object.set(key);
        Mainline.Key next = null;
        float nextTime = 0;
        if (key.id + 1 < keys.length) {
            next = keys[key.id + 1];
            nextTime = next.time;
        } else if (animation.looping && keys.length > 1) {
            next = keys[0];
            nextTime = animation.length;
        }
        if (next != null && nextTime > key.time) {
            float t = Math.min(1, (time - key.time) / (nextTime - key.time));
            object.x += (next.x - key.x) * t;
            object.y += (next.y - key.y) * t;
            object.angle += (next.angle - key.angle) * t;
            object.scale += (next.scale - key.scale) * t;
            object.alpha += (next.alpha - key.alpha) * t;
        }
        if (key != previous)
            for (PlayerListener l : copy()) l.mainlineKeyChanged(previous, key);
    }

    private PlayerListener[] copy() {
        return listeners.toArray(new PlayerListener[0]);
    }
}
