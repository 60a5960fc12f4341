package effect;

import app.game.level.Board;
import app.game.level.BoardEvents.CellHandler;
import app.game.level.Cell;

/**
 * The blast of two swapped bombs: like MatchExplosion, over radius 2 (a 5x5 square).
 */
public class SwapExplosion extends MatchExplosion {
	public SwapExplosion(Cell center, Board board, CellHandler handler) {
		super(center, board, handler, 2);
	}
}
