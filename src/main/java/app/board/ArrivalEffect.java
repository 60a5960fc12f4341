/*
 * Refreshes a tile view from its tile, then plays a short pulse on it and hands off to ArrivalEnd,
 * which reads these fields once the pulse ends.
 */
package app.board;

import app.game.level.Cell;
import app.game.level.Tile;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class ArrivalEffect implements Runnable {
    final GameBoard gameBoard;
    final TileView fruit;
    final Tile tile;
    final Cell cell;
    ArrivalEffect(GameBoard gameBoard,TileView tileView, Tile t, Cell cell) {
        this.gameBoard = gameBoard;
        this.fruit = tileView;
        this.tile = t;
        this.cell = cell;
    }
    @Override
    public void run() {
        this.fruit.updateTileContent(tile);
        // Scale grows by 0.25, holds for 0.1 s, then shrinks by the same 0.25, so the view ends at
        // its starting scale.
        this.fruit.addAction(Actions.sequence(
                Actions.scaleBy(+0.25f, +0.25f, 0.1f, Interpolation.sine),
                Actions.delay(0.1f),
                Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine),
                Actions.run(new ArrivalEnd(this))
        ));
    }
}
