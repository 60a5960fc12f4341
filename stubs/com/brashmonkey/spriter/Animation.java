// Stand-in for the Spriter Java runtime (com.brashmonkey.spriter), which no registry serves:
// a small replacement with only what this project calls (see Player).
package com.brashmonkey.spriter;

/** A named animation of an entity: its length in ms, whether it loops, and its keys. */
public class Animation {
    public final int id;
    public final String name;
    public final float length;
    public final boolean looping;
    public final Mainline mainline;

    public Animation(int id, String name, float length, boolean looping, Mainline mainline) {
        this.id = id;
        this.name = name;
        this.length = length;
        this.looping = looping;
        this.mainline = mainline;
    }

    @Override
    public String toString() {
        return name;
    }
}
