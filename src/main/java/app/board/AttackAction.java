/*
 * Runs when a flying bug reaches its target cell. If the cell is now empty with no obstacle, the
 * bug is simply removed. Otherwise it spawns an optional hit particle and a white flash centred on
 * the bug, removes the bug, and lets AttackEnd apply the hit once the flash has grown. The fields
 * carry everything AttackEnd needs: the target cell, the launch cell used for spreading, and the
 * kind and tile type that pick a follow-up effect.
 */
package app.board;

import app.game.assets.Assets;
import app.game.level.Board;
import app.game.level.Cell;
import app.game.level.Tile;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

class AttackAction implements Runnable {
    final GameBoard gameBoard;
    final Cell cell;
    final String hitType;
    final float x;
    final Group bug;
    final float y;
    final boolean spread;
    final int sourceX;
    final int sourceY;
    final int kind;
    final Tile.TileType tileType;

    AttackAction(GameBoard gameBoard,Cell cell, String hitType, float x, Group bug, float y, boolean spread, int sourceX, int sourceY, int kind, Tile.TileType tileType) {
        this.gameBoard = gameBoard;
        this.cell = cell;
        this.hitType = hitType;
        this.x = x;
        this.bug = bug;
        this.y = y;
        this.spread = spread;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.kind = kind;
        this.tileType = tileType;
    }

    @Override
    public void run() {
        Board levelBoard = gameBoard.board;
        Tile tile = levelBoard.getTile(this.cell.x, this.cell.y);
        // Cell cleared with no obstacle while this was in flight: drop the bug and skip all hit
        // effects.
        if (tile.isType(Tile.TileType.sqEmpty) && (tile.obstacle == Tile.ObstacleType.None)) {
            bug.remove();
            return;
        }
        // The string "sqEmpty" means no hit particle; any other value names the effect file
        // bug_effect_hit_<hitType>.xml.
        if (!hitType.equals("sqEmpty")) {
            SpineSprite particle = new SpineSprite("effects/bug_effect_hit_" + hitType + ".xml", Assets.getDefaultLevelAtlas());
            // x and y are the bug's lower-left corner; adding half its size centres the effect.
            particle.setPosition(x + bug.getWidth() / 2, this.y + bug.getHeight() / 2);
            gameBoard.overlayLayer.addActor(particle);
            particle.stopAnimation();
        }
        SpriteImage spriteImage = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("light2_special"));
        spriteImage.setOrigin(Align.center);
        // Subtracting half the flash's own size puts the flash's centre on the bug's centre.
        spriteImage.setPosition(x + bug.getWidth() / 2 - spriteImage.getWidth() / 2, y + bug.getHeight() / 2 - spriteImage.getHeight() / 2);
        spriteImage.setColor(1.0f, 1.0f, 1.0f, 0.9f);
        // The flash doubles in scale while fading to half alpha over 0.2 s, then AttackEnd takes
        // over.
        spriteImage.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(2.0f, 2.0f, 0.2f),
                        Actions.alpha(0.5f, 0.2f)),
                Actions.run(new AttackEnd(this,spriteImage))
        ));
        this.gameBoard.effectLayer2.addActor(spriteImage);
        // The bug goes now; the flash stands in for it until AttackEnd runs.
        this.bug.remove();
    }
}
