/*
 * Draws a 70x70 super-chain badge: the super_chain icon at 0.7777778 of its region size, with the
 * tile's number in a label scaled to 0.58. The label sits inside a transform-enabled Container, so
 * scaling that parent pops the number around its centre. setCount rewrites the text and plays that
 * pop.
 */
package app.board;

import app.game.assets.Assets;
import app.game.level.Tile;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class SuperChainView extends Group {
    private CountLabel countLabel;
    private int count = 0;
    private boolean active = false;

    public SuperChainView(Tile tile) {
        setSize(70f, 70f);
        TextureRegion region = Assets.getMainIconAtlas().findRegion("super_chain");
        addActor(new SpriteImage(region, region.getRegionWidth() * 0.7777778f, region.getRegionHeight() * 0.7777778f));
        countLabel = new CountLabel(tile.number + "", "booster");
        countLabel.setFontScale(0.58f);
        // Alignment 1 is Align.center.
        countLabel.setAlignment(1);
        Container<CountLabel> wrapper = new Container<>(countLabel);
        // The wrapper is sized once, from the starting text, so later longer numbers do not resize
        // it.
        wrapper.setSize(countLabel.getPrefWidth(), countLabel.getPrefHeight());
        wrapper.setPosition(34f, 10f);
        wrapper.setTransform(true);
        wrapper.setOrigin(Align.center);
        addActor(wrapper);
    }

    // Updates the number and pops its wrapper up and back to normal size.
    private void setCountText(int i) {
        countLabel.setText(i + "");
        // getParent() is the Container here, and its setTransform(true) is what lets the scale
        // show. The number grows to 1.5 over 0.3 seconds, then the second scaleTo has no duration
        // and snaps it straight back to 1.
        countLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.3f), Actions.scaleTo(1f, 1f)));
    }

    public void setCount(int i) {
        setCountText(i);
    }
}
