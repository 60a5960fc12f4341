package app.board;

import app.game.assets.Assets;
import app.game.level.Board;
import app.game.level.Cell;
import app.game.level.Tile;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class AttackAction implements Runnable {
    final GameBoard gameBoard;
    final Cell cell;
    final String hitType;
    final float x;
    final Group target;
    final float y;
    final boolean spread;
    final int targetRow;
    final int targetCol;
    final int kind;
    final Tile.TileType tileType;

    AttackAction(GameBoard gameBoard,Cell cell, String hitType, float x, Group target, float y, boolean spread, int targetRow, int targetCol, int kind, Tile.TileType tileType) {
        this.gameBoard = gameBoard;
        this.cell = cell;
        this.hitType = hitType;
        this.x = x;
        this.target = target;
        this.y = y;
        this.spread = spread;
        this.targetRow = targetRow;
        this.targetCol = targetCol;
        this.kind = kind;
        this.tileType = tileType;
    }

    @Override
    public void run() {
        Board levelBoard = gameBoard.board;
        Tile tile = levelBoard.getTile(this.cell.x, this.cell.y);
        // Cell cleared with no obstacle while this was in flight: drop the target and skip all hit
        // effects.
        if (tile.isType(Tile.TileType.sqEmpty) && (tile.obstacle == Tile.ObstacleType.None)) {
            target.remove();
            return;
        }
        // hitType forms the particle file name; "sqEmpty" gets no particle.
        if (!hitType.equals("sqEmpty")) {
            SpineSprite particle = new SpineSprite("effects/bug_effect_hit_" + hitType + ".xml", Assets.getDefaultLevelAtlas());
            // x and y are the target's lower-left corner; adding half its size centres the effect.
            particle.setPosition(x + target.getWidth() / 2, this.y + target.getHeight() / 2);
            gameBoard.overlayLayer.addActor(particle);
            particle.stopAnimation();
        }
        SpriteImage spriteImage = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("light2_special"));
        // Origin 1 is Align.center, so the flash grows around its middle.
        spriteImage.setOrigin(1);
        spriteImage.setPosition(x + target.getWidth() / 2 - spriteImage.getWidth() / 2, y + target.getHeight() / 2 - spriteImage.getHeight() / 2);
        spriteImage.setColor(1.0f, 1.0f, 1.0f, 0.9f);
        // Flash doubles in size and fades to half alpha over 0.2 s, then hands off to AttackEnd.
        spriteImage.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(2.0f, 2.0f, 0.2f),
                        Actions.alpha(0.5f, 0.2f)),
                Actions.run(new AttackEnd(this,spriteImage))
        ));
        this.gameBoard.effectLayer2.addActor(spriteImage);
        // Target goes now; the flash stands in for it until AttackEnd runs.
        this.target.remove();
    }
}
