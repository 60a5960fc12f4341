// Stand-in for the Spriter Java runtime (com.brashmonkey.spriter), which no registry serves:
// a small replacement with only what this project calls (see Player).
package com.brashmonkey.spriter;

/** A named entity with its animations; the first one is the default. */
public class Entity {
    public final String name;
    private final Animation[] animations;

    public Entity(String name, Animation[] animations) {
        this.name = name;
        this.animations = animations;
    }

    public int animations() {
        return animations.length;
    }

    public Animation getAnimation(int index) {
        return animations[index];
    }

    public Animation getAnimation(String name) {
        for (Animation animation : animations)
            if (animation.name.equals(name)) return animation;
        return null;
    }
}
