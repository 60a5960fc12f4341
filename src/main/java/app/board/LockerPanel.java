/*
 * Draws a locker holding four fruit icons, taken from a tile's first four subtypes, in a 2 by 2
 * grid. One icon at a time is shaken at random every 6 to 20 seconds. removeItem hands icons out
 * to the caller. closeLocker zooms and fades the panel, then removes its parent.
 */
package app.board;

import app.game.assets.Assets;
import app.game.level.Tile;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;
import java.util.List;

public class LockerPanel extends Group {

    private List<Actor> items;
    public LockerPanel(Tile tile) {
        TextureRegion back = Assets.getMainIconAtlas().findRegion("big_s_locker_bg");
        Actor lockerBg=new SpriteImage(back,back.getRegionWidth()*0.7777778f,back.getRegionHeight()*0.7777778f);
        lockerBg.setPosition((140-lockerBg.getWidth())/2,0);
        addActor(lockerBg);


        items=new ArrayList<>();
        // The tile must have at least four subTypes, and any beyond the fourth are ignored.
        addItem(tile.subTypes.get(0), 21, 30);
        addItem(tile.subTypes.get(1), 72, 30);
        addItem(tile.subTypes.get(2), 21, 79.333336f);
        addItem(tile.subTypes.get(3), 72, 79.333336f);
        jitterItem();
        setSize(140f,140f);

    }

    private void addItem(Tile.TileType type, float x, float y) {
        TextureRegion back = Assets.getMainIconAtlas().findRegion(type.toString());
        // Scales each icon by 0.8142857 times 0.7777778, about 0.633, so a 100-wide region becomes
        // about 63 wide.
        Actor lockerFruit=new SpriteImage(back,back.getRegionWidth()*0.8142857f*0.7777778f,back.getRegionHeight()*0.8142857f*0.7777778f);
        // removeItem matches items by comparing getUserObject() with the type using ==.
        lockerFruit.setUserObject(type);
        lockerFruit.setPosition(x, y);
        addActor(lockerFruit);
        items.add(lockerFruit);
    }

    /**
     * Each run schedules the next shake from inside itself, so the chain continues while items
     * remain. Once removeItem empties the list, the next run stops rescheduling.
     */
    private void jitterItem() {
        addAction(Actions.sequence(
                Actions.delay(MathUtils.random(6f,20f))
                , Actions.run(new Runnable() {
            @Override
            public void run() {
                if (items.size()>0) {
                    // MathUtils.random(int,int) includes both ends, so any remaining item can be
                    // chosen.
                    Actor item = items.get(MathUtils.random(0, items.size()-1));
                    float x = item.getX();
                    float y = item.getY();
                    // Shifted by -1 before the shake. The closing moveTo(x,y) uses the values read
                    // before the shift.
                    item.setPosition(x -1, y);
                    // Five pairs of 2-unit moves, 0.08 each, give 0.8 of shaking.
                    item.addAction(Actions.sequence(Actions.repeat(5, Actions.sequence(Actions.moveBy(2, 0, 0.08f), Actions.moveBy(-2, 0, 0.08f))),Actions.moveTo(x,y)));
                    jitterItem();
                }
            }
        })));

    }

    public Actor removeItem(Tile.TileType type) {
        if (items.size()>0){
            // Searches from the end, so the last-added match is returned. Returns null when there
            // is no match. This method does not call remove on the item.
            for (int i = items.size()-1; i >=0 ; i--) {
                if (type== items.get(i).getUserObject()){
                    Actor item=items.get(i);
                    items.remove(i);
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Scales to 7 around the center over 1.5 while fading over 1.4. The parent is then removed,
     * taking this panel with it.
     */
    public void closeLocker() {
        setOrigin(Align.center);
        addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(7,7,1.5f), Actions.alpha(0, 1.4f)),Actions.run(new Runnable() {
            @Override
            public void run() {
                getParent().remove();
            }
        })));
    }
}
