/*
 * Shows a cow animation with a level counter in a 140 by 70 panel. While the tile's value is above
 * zero, each update swaps walkSpine for the smile; the smile's completion listener puts walkSpine
 * back. At zero, the counter is hidden and a new cowwalk animation replaces both. updateLevel also
 * adds a rock sprite on every call and returns it.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.level.BoardEvents;
import app.game.level.Tile;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class CowPanel extends Group {
    SpineEffect walkSpine, smileSpine;
    CountLabel levelLabel;

    public CowPanel(Tile tile) {
        walkSpine = new SpineEffect("cowsua", Assets.loadAtlas("spine/cow.atlas"), 0.14f);
        walkSpine.setPosition((140 - walkSpine.getWidth()) / 2, 0);
        walkSpine.setTimeScale(GameConfig.spineTimeScale);
        addActor(walkSpine);

        smileSpine = new SpineEffect("cowsmile", Assets.loadAtlas("spine/cow.atlas"), 0.14f);
        smileSpine.setPosition((140 - smileSpine.getWidth()) / 2, 0);
        // When the smile completes, it removes itself and, if walkSpine was taken off, puts
        // walkSpine back at index 0, behind the counter.
        smileSpine.setListener(new BoardEvents.BoardCallback() {
            @Override
            public void onComplete() {
                if (smileSpine.hasParent())
                    smileSpine.remove();
                if (!walkSpine.hasParent())
                    addActorAt(0, walkSpine);
            }
        });
        smileSpine.setTimeScale(1.2f);
        // Added but hidden; updateLevel makes it visible when a non-zero value arrives.
        smileSpine.setVisible(false);
        addActor(smileSpine);

        levelLabel = new CountLabel(tile.value + "", "fntLevelNumber");
        levelLabel.setSize(40.0F,26.0F);
        levelLabel.setFontScale(0.7f);
        levelLabel.setAlignment(1);
        Container<CountLabel> wrapper = new Container<>(levelLabel);
        wrapper.setSize(levelLabel.getWidth(),levelLabel.getHeight());
        wrapper.setPosition(90 ,33);
        wrapper.setTransform(true);
        wrapper.setOrigin(Align.center);
        addActor(wrapper);

        setSize(140, 70);
    }

    public Actor updateLevel(Tile tile) {
        levelLabel.setText(tile.value > 0?tile.value+"":" ");
        levelLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f,1.3f,0.25f), Actions.scaleTo(1f,1f,0.1f)));
        // At zero, walkSpine is replaced with a new cowwalk animation, so later updates act on
        // that one.
        if (tile.value == 0) {
            levelLabel.setVisible(false);
            levelLabel.getParent().setVisible(false);
            if (walkSpine.hasParent())
                walkSpine.remove();
            if (smileSpine.hasParent())
                smileSpine.remove();
            walkSpine = new SpineEffect("cowwalk", Assets.loadAtlas("spine/cow.atlas"), 0.2f);
            walkSpine.setPosition(10, 0);
            walkSpine.setTimeScale(2.0f);
            addActor(walkSpine);
        } else {
            if (walkSpine.hasParent())
                walkSpine.remove();
            // Re-adds the smile only when it has no parent, such as after its listener removed it;
            // a smile still attached is left as is.
            if (!smileSpine.hasParent()){
                smileSpine.setVisible(true);
                addActorAt(0, smileSpine);
            }
        }

        SpriteImage rockSprite = new SpriteImage(Assets.getMainIconAtlas().findRegion("rock"));
        rockSprite.setPosition(80, 0);
        addActor(rockSprite);
        return rockSprite;
    }
}
