// Stand-in for the Spriter Java runtime (com.brashmonkey.spriter), which no registry serves:
// a small replacement with only what this project calls (see Player).
package com.brashmonkey.spriter;

/** The entities of one sprite data file. */
public class Data {
    private final Entity[] entities;

    public Data(Entity[] entities) {
        this.entities = entities;
    }

    public Entity getEntity(int index) {
        return entities[index];
    }

    public Entity getEntity(String name) {
        for (Entity entity : entities)
            if (entity.name.equals(name)) return entity;
        return null;
    }
}
