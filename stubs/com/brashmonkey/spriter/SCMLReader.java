// Stand-in for the Spriter Java runtime (com.brashmonkey.spriter), which no registry serves:
// a small replacement with only what this project calls (see Player).
package com.brashmonkey.spriter;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Reads this project's small SCML-like sprite data:
 * <pre>
 * &lt;spriter_data&gt;
 *   &lt;entity name="coin"&gt;
 *     &lt;animation name="default" length="600" looping="true"&gt;
 *       &lt;key time="0" image="coin" index="0" x="0" y="0" pivot_x="0" pivot_y="0"
 *            angle="0" scale="1" alpha="1"/&gt;
 *       &lt;key time="300" index="1"/&gt;
 *     &lt;/animation&gt;
 *   &lt;/entity&gt;
 * &lt;/spriter_data&gt;
 * </pre>
 * Times and lengths are in ms; {@code looping} defaults to true. A key leaves out what stays as
 * in the key before it (the first key starts from index -1, position and pivot 0, angle 0,
 * scale 1, alpha 1). Keys are given in time order, the first at time 0.
 */
public class SCMLReader {
    private final Data data;

    public SCMLReader(String xml) {
        XmlReader.Element root = new XmlReader().parse(xml);
        Array<XmlReader.Element> entityElements = root.getChildrenByName("entity");
        Entity[] entities = new Entity[entityElements.size];
        for (int e = 0; e < entities.length; e++) {
            XmlReader.Element entity = entityElements.get(e);
            Array<XmlReader.Element> animationElements = entity.getChildrenByName("animation");
            Animation[] animations = new Animation[animationElements.size];
            for (int a = 0; a < animations.length; a++)
                animations[a] = readAnimation(a, animationElements.get(a));
            entities[e] = new Entity(entity.getAttribute("name", ""), animations);
        }
        data = new Data(entities);
    }

    private static Animation readAnimation(int id, XmlReader.Element element) {
        Array<XmlReader.Element> keyElements = element.getChildrenByName("key");
        if (keyElements.size == 0)
            throw new IllegalArgumentException("animation without keys: " + element.getAttribute("name", ""));
        Mainline.Key[] keys = new Mainline.Key[keyElements.size];
        Mainline.Key previous = new Mainline.Key();
        for (int k = 0; k < keys.length; k++) {
            XmlReader.Element e = keyElements.get(k);
            Mainline.Key key = new Mainline.Key(previous);
            key.id = k;
            key.time = e.getFloatAttribute("time", k == 0 ? 0 : previous.time);
            key.image = e.getAttribute("image", previous.image);
            key.index = e.getIntAttribute("index", previous.index);
            key.x = e.getFloatAttribute("x", previous.x);
            key.y = e.getFloatAttribute("y", previous.y);
            key.pivotX = e.getFloatAttribute("pivot_x", previous.pivotX);
            key.pivotY = e.getFloatAttribute("pivot_y", previous.pivotY);
            key.angle = e.getFloatAttribute("angle", previous.angle);
            key.scale = e.getFloatAttribute("scale", previous.scale);
            key.alpha = e.getFloatAttribute("alpha", previous.alpha);
            keys[k] = key;
            previous = key;
        }
        float length = element.getFloatAttribute("length", previous.time);
        boolean looping = element.getBooleanAttribute("looping", true);
        return new Animation(id, element.getAttribute("name", ""), length, looping, new Mainline(keys));
    }

    public Data getData() {
        return data;
    }
}
