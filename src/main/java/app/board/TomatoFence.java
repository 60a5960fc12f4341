package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;
import java.util.List;

/**
 * Six tomatoes. The first three are added at y 23 and the next three are inserted with addActorAfter relative
 * to the fence at y 77. The list holds the y 23 row first, so harvesting from the end takes the y
 * 77 row first.
 */
public class TomatoFence extends Group {
    public List<Actor> tomatoes = new ArrayList<>();

    public TomatoFence() {
        TextureRegion tex = Assets.getMainEffectSpriteAtlas().findRegion("tomato_fence");
        // 0.7777778 is 7/9. For example, 90 becomes 70.
        Actor tomatoFence = new SpriteImage(tex, tex.getRegionWidth()*0.7777778f, tex.getRegionHeight()*0.7777778f);
        tomatoFence.setPosition(0, 1);
        addActor(tomatoFence);

        for (int i = 0; i < 3; i++) {
            SpineEffect tomato = new SpineEffect("tomato", Assets.loadAtlas("spine/tomato.atlas"), 0.0564f);
            // Three columns at x 0, 40 and 80.
            tomato.setPosition(i * 40 + 0, 23);
            tomato.setTimeScale(GameConfig.spineTimeScale);
            addActor(tomato);
            tomatoes.add(tomato);
        }
        for (int i = 0; i < 3; i++) {
            SpineEffect tomato = new SpineEffect("tomato", Assets.loadAtlas("spine/tomato.atlas"), 0.0564f);
            tomato.setPosition(i * 40 + 0, 77);
            tomato.setTimeScale(GameConfig.spineTimeScale);
            addActorAfter(tomatoFence, tomato);
            tomatoes.add(tomato);
        }

        setSize(140,140);
    }

    public static Actor createLockerGold() {
        TextureRegion tex = Assets.getMainIconAtlas().findRegion("big_locker_gold");
        Actor lockerGold = new SpriteImage(tex);
        return lockerGold;
    }

    /**
     * Returns null when no tomatoes remain. The gold image is offset by half the difference of the
     * tomato's and its own getWidth() and getHeight().
     */
    public Actor harvestTomato() {
        if (tomatoes.size()>0) {
            Actor tomato = tomatoes.get(tomatoes.size() - 1);
            tomatoes.remove(tomatoes.size() - 1);
            SpineEffect harvestEffect = new SpineEffect("tomato_harvest", Assets.loadAtlas("spine/tomato_harvest.atlas"), 0.0564f);
            harvestEffect.setPosition(tomato.getX(),tomato.getY());
            harvestEffect.setTimeScale(GameConfig.spineTimeScale);
            addActorBefore(tomato, harvestEffect);
            Actor goldImage = createLockerGold();
            goldImage.setPosition(tomato.getX() + tomato.getWidth() / 2 - goldImage.getWidth() / 2, tomato.getY() + tomato.getHeight() / 2 - goldImage.getHeight() / 2);
            goldImage.setOrigin(Align.center);
            goldImage.setScale(0.4f);
            addActor(goldImage);
            tomato.remove();
            // After the last tomato, the group fades over 1 and then remove is called on getParent().
            if (tomatoes.size() == 0) {
                addAction(Actions.sequence(Actions.alpha(0, 1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        getParent().remove();
                    }
                })));
            }
            return goldImage;
        }
        return null;

    }
}
