/*
 * Finishes a tile's arrival pulse. It unhides the tile, then either resolves a pending tile on the
 * board or pulses a frozen one. It also moves the view from the second effect layer back into the
 * fruit layer.
 */
package app.board;

import app.game.assets.UiFactory;
import app.game.level.Tile;

class ArrivalEnd implements Runnable {
    final ArrivalEffect effect;

    ArrivalEnd(ArrivalEffect effect) {
        this.effect = effect;
    }

    @Override
    public void run() {
        effect.tile.hidden = false;
        if (effect.tile.pending) {
            effect.tile.pending = false;
            effect.gameBoard.processCell(effect.cell.x, effect.cell.y, false, true, 0, true, true);
        } else if (effect.tile.frozen) {
            UiFactory.pulseAlpha(effect.fruit, 0.1f);
        }
        if (effect.fruit.getParent() == effect.gameBoard.effectLayer2) {
            // Tiles with a vertical level, or of blocker type, go to index 0 so they draw beneath
            // the other fruit.
            if (effect.tile.verticalLevel > 0 || effect.tile.isType(Tile.TileType.blocker))
                effect.gameBoard.fruitLayer.addActorAt(0, effect.fruit);
            else
                effect.gameBoard.fruitLayer.addActor(effect.fruit);
        }
    }
}
