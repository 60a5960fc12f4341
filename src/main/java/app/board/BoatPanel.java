/*
 * Builds an animated water panel sized from a tile's shape, one 70-unit square per cell. A boat
 * rocks and sails about, and fish bob in every cell. moveBoat keeps rescheduling itself through an
 * action, so the boat keeps moving. addFishAt updates the boat's counter and drops a fish sprite
 * into a given cell.
 */
package app.board;

import app.game.assets.Assets;
import app.game.level.Cell;
import app.game.level.Tile;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class BoatPanel extends Group {
    /**
     * Rocking, sailing and the counter all live in this group so they move together.
     */
    Group boat;
    CountLabel levelLabel;

    public BoatPanel(Tile tile) {
        Cell cell = tile.getShape();

        // Only shapes taller than one row get this extra backdrop, which covers the full width and
        // all rows but one.
        if (cell.y > 1) {
            addActor(new TextureImage(Assets.getMainIconAtlasCopy().findRegion("water3_bg"), cell.x * 70.0F, (cell.y - 1) * 70.0F));
        }

        for (int i = 0; i < cell.y; i++){
            ScrollingTileStrip actor = new ScrollingTileStrip(Assets.getMainIconAtlasCopy().findRegion("water3_top"), Assets.getMainIconAtlasCopy().findRegion("water3_bg"), 1.8f, cell.x, 62.0F);
            actor.setPosition(0,i*70f);
            addActor(actor);
            actor = new ScrollingTileStrip(Assets.getMainIconAtlasCopy().findRegion("water2_top"), Assets.getMainIconAtlasCopy().findRegion("water2_bg"), 1.9f, cell.x, 38.0F);
            actor.setPosition(0,i*70f);
            addActor(actor);
        }

        // Added after the two back water strips and before the front strip, so the boat draws
        // between them.
        boat = new Group();
        boat.setPosition(12,5);
        addActor(boat);

        for (int i = 0; i < cell.y; i++){
            ScrollingTileStrip actor = new ScrollingTileStrip(Assets.getMainIconAtlasCopy().findRegion("water1_top"), Assets.getMainIconAtlasCopy().findRegion("water1_bg"), 2f, cell.x, 20.0F);
            actor.setPosition(0,i*70f);
            addActor(actor);
        }

        AnimationActor effect = new AnimationActor(Assets.getMainIconAtlasCopy().createSprites("boat_fish"), 0.4F);
        effect.setOrigin(0.0F, 0.0F);
        effect.setScale(0.7777778F);
        boat.addActor(effect);
        // Width applies the same 0.7777778 scale given to the fish sprite, so the group matches
        // what is drawn; height is left unscaled.
        boat.setSize(effect.getWidth() * 0.7777778F, effect.getHeight());
        boat.setOrigin(Align.bottom);

        levelLabel = new CountLabel(tile.value + "", "fntBoat");
        levelLabel.setSize(32.0F,22.0F);
        levelLabel.setAlignment(1);
        levelLabel.setFontScale(0.9f);
        Container<CountLabel> wrapper = new Container<>(levelLabel);
        wrapper.setSize(levelLabel.getWidth(),levelLabel.getHeight());
        wrapper.setPosition(22 ,32);
        wrapper.setTransform(true);
        wrapper.setOrigin(Align.center);
        boat.addActor(wrapper);

        // Swings 5 degrees one way and then back, 1.4 s each, forever.
        boat.addAction(Actions.forever(Actions.sequence(
                Actions.rotateBy(5, 1.4f),
                Actions.rotateBy(-5, 1.4f)
        )));


        addFish(cell);
        // Size must be set before moveBoat, which reads getWidth() to keep the boat inside the
        // panel.
        setSize(cell.x * 70.0F, cell.y * 70.0F);

        moveBoat(cell);
    }

    // Sails the boat to a random row or column after a short pause, then repeats.
    private void moveBoat(Cell cell) {
        // Mode 0 moves vertically, with a 2-in-5 chance and only when there is more than one row;
        // mode 1 moves horizontally.
        int mode = cell.y > 1 && MathUtils.random(1, 5) <= 2 ? 0 : 1;
        float toX = this.boat.getX(), toY = this.boat.getY(), dist;
        if (mode == 0) {
            toY = MathUtils.random(0, cell.y - 1) * 70.0F;
            dist = Math.abs(toY - this.boat.getY());
        } else {
            toX = MathUtils.random(0, cell.x - 1) * 70.0F;
            // Keeps the boat's right edge within the panel; e.g. a 3-column panel is 210 wide, so
            // for a boat 80 wide a toX of 140 becomes 130.
            if (toX + this.boat.getWidth() > getWidth()) {
                toX = getWidth() - this.boat.getWidth();
            }
            dist = Math.abs(toX - this.boat.getX());
        }
        // 1.5 s per 70 units travelled, so a 140-unit move takes 3 s; zero distance gives an
        // instant move after the delay.
        float duration = dist / 70.0F * 1.5F;
        this.boat.addAction(Actions.sequence(
                Actions.delay(MathUtils.random(1.7f, 2.7f)),
                Actions.moveTo(toX, toY, duration),
                Actions.run(new Runnable() {
                              public void run() {
                                  BoatPanel.this.moveBoat(cell);
                              }
                          }
                )));
    }

    private void addFish(Cell cell) {
        for (int row = 0; row < cell.y; ++row) {
            for (int col = 0; col < cell.x; ++col) {
                // Two fish per cell, half a cell (35 units) apart horizontally.
                for (int i = 0; i < 2; ++i) {
                    Actor fish = new SpriteImage(Assets.getMainIconAtlas().findRegion("fish"), 20F, 14F);
                    fish.setOrigin(Align.center);
                    fish.setPosition(col * 70.0F + i * 70.0F / 2.0F + 3.0F, row * 70.0F + 4.0F);
                    float duration = MathUtils.random(0.45f, 0.63f), distX = MathUtils.random(10, 15);
                    // Each cycle rises 5 while tilting by distX, then drops 5 while tilting back.
                    // The back tilt always takes 0.5 s, while the other steps use the random
                    // duration.
                    fish.addAction(Actions.forever(Actions.sequence(
                            Actions.sequence(Actions.parallel(
                                    Actions.rotateBy(distX, duration),
                                    Actions.moveBy(0.0F, 5f, duration))
                            ),
                            Actions.sequence(Actions.parallel(
                                    Actions.rotateBy(-distX, 0.5f),
                                    Actions.moveBy(0.0F, -5f, duration))
                            )
                    )));
                    addActor(fish);
                }
            }
        }
    }

    public Actor addFishAt(Tile t, int x, int y) {
        // A value of 0 or less shows a blank space instead of a number.
        levelLabel.setText(t.value > 0?t.value+"":" ");
        levelLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.3f,1.3f,0.25f), Actions.scaleTo(1f,1f,0.1f)));

        SpriteImage fish = new SpriteImage(Assets.getMainIconAtlas().findRegion("fish"));
        fish.setAlign(Align.center);
        fish.setScale(0.7F);
        // Places the fish inside cell (x, y), offset by half the cell's leftover space on each
        // axis.
        fish.setPosition(x * 70.0F + (70.0F - fish.getWidth()) / 2.0F, y * 70.0F + (70.0F - fish.getHeight()) / 2.0F);
        this.addActor(fish);
        return fish;
    }

}
