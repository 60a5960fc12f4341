/*
 * Shows a mouse Spine in a 70 by 70 group and switches between two spines as a tile's phase
 * changes. Even phases show mouseSpine and odd phases show altMouseSpine. updateMouse fades the
 * outgoing spine over 0.8 and fades the incoming one in over 0.4. mouseSpine uses the chuot2 skin
 * below phase 2 and chuot3 from phase 2. Phase 5 adds a fresh chuot2 spine at alpha 0.4.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.level.Tile;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MouseCharacter extends Group {
    private final float scale=0.7f;
    private SpineEffect mouseSpine;
    SpineEffect altMouseSpine=null;
    public MouseCharacter(Tile tile) {
        this.initMouse(tile);
    }

    /**
     * letter true gives skin chuot2 and false gives chuot3. Both use the same atlas and scale
     * 0.041.
     */
    public static SpineEffect createMouse(boolean letter) {
        String skin="chuot2";
        if (!letter){
            skin="chuot3";
        }
        SpineEffect mouse=new SpineEffect(skin,Assets.loadAtlas("spine/chuot.atlas"),0.0410f);
        mouse.setTimeScale(GameConfig.spineTimeScale);
        return mouse;
    }

    private void initMouse(Tile tile) {

        altMouseSpine=new SpineEffect("chuot",Assets.loadAtlas("spine/chuot.atlas"),0.0410f);
        altMouseSpine.setPosition((70-altMouseSpine.getWidth())/2,0);
        altMouseSpine.setTimeScale(GameConfig.spineTimeScale);

        mouseSpine=createMouse(tile.phase<2);
        mouseSpine.setPosition((70-mouseSpine.getWidth())/2,0);

        // Only one spine is added at first, and the other waits for updateMouse. For example,
        // phase 1 adds altMouseSpine.
        if (tile.phase%2==0) addActor(mouseSpine);
        else addActor(altMouseSpine);

        setSize(70,70);
    }

    public Actor getAltMouseSpine() {
        return mouseSpine;
    }

    public void updateMouse(Tile tile) {
        if (tile.phase%2==0){
            // Fades out over 0.8 and then calls remove, only when hasParent() is true.
            if (altMouseSpine!=null && altMouseSpine.hasParent()){
                altMouseSpine.addAction(Actions.sequence(Actions.alpha(0, 0.8f),Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        altMouseSpine.remove();
                    }
                })));
            }if (mouseSpine!=null && !mouseSpine.hasParent()){
                // It is added at alpha 0 and faded in only when not already in the group, so
                // repeated even phases do not add it twice.
                mouseSpine.setColor(1, 1, 1, 0);
                addActor(mouseSpine);
                mouseSpine.addAction(Actions.alpha(1,0.4f));
            }
        }else{
            // Phase 5 replaces mouseSpine with a chuot2 spine at setColor alpha 0.4 and returns early,
            // so altMouseSpine is not touched on that phase.
            if (tile.phase == 5 ) {
                mouseSpine=null;
                mouseSpine=createMouse(true);
                mouseSpine.setColor(1, 1, 1, 0.4f);
                mouseSpine.setPosition((70-mouseSpine.getWidth())/2, 0);
                addActor(mouseSpine);
                return;
            }
            if (tile.phase%2==1){
                if (mouseSpine.hasParent()) {
                    mouseSpine.addAction(Actions.sequence(Actions.alpha(0, 0.8f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            mouseSpine.remove();
                        }
                    })));
                }
                // Brings the alternate spine back, faded in from alpha 0, if an earlier even phase
                // removed it.
                if (!altMouseSpine.hasParent()) {
                    altMouseSpine.setColor(1, 1, 1, 0);
                    addActor(altMouseSpine);
                    altMouseSpine.addAction(Actions.alpha(1, 0.4f));
                }
            }
        }

    }
}
