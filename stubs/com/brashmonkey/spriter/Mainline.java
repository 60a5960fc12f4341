// Stand-in for the Spriter Java runtime (com.brashmonkey.spriter), which no registry serves:
// a small replacement with only what this project calls (see Player).
package com.brashmonkey.spriter;

/** The timed keys of one animation, in time order. */
public class Mainline {
    public final Key[] keys;

    public Mainline(Key[] keys) {
        this.keys = keys;
    }

    /** The last key whose time is at or before {@code time} (the first key if none is). */
    public Key getKeyBeforeTime(float time) {
        Key found = keys[0];
        for (Key key : keys) {
            if (key.time > time) break;
            found = key;
        }
        return found;
    }

    /**
     * One key: from {@code time} (ms) on, image {@code image} (frame {@code index}, -1 = any) is
     * shown with its pivot ({@code pivotX}, {@code pivotY}, fractions of the image size) at
     * ({@code x}, {@code y}), turned by {@code angle} degrees, scaled by {@code scale}, with
     * {@code alpha}. Position, angle, scale and alpha are tweened linearly towards the next key.
     */
    public static class Key {
        public int id;
        public float time;
        public String image;
        public int index = -1;
        public float x, y, pivotX, pivotY, angle, scale = 1, alpha = 1;

        public Key() {
        }

        public Key(Key other) {
            set(other);
        }

        public void set(Key o) {
            id = o.id; time = o.time; image = o.image; index = o.index;
            x = o.x; y = o.y; pivotX = o.pivotX; pivotY = o.pivotY;
            angle = o.angle; scale = o.scale; alpha = o.alpha;
        }
    }
}
