package effect;

import app.game.assets.Assets;
import app.game.level.Board;
import app.game.level.BoardEvents.CellHandler;
import app.game.level.Cell;
import app.game.level.CellList;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

/**
 * Area blast around a cell: the cells of the visible view within radius 1 (a 3x3 square) are
 * handed to the handler ring by ring, 0.08 s apart, under a growing light; then the actor removes
 * itself. It lives in board coordinates (70 per cell, rows flipped).
 */
public class MatchExplosion extends Actor {
	private final CellList cells = new CellList();
	private final TextureRegion light = Assets.getMainEffectAtlas().findRegion("light_special");

	public MatchExplosion(Cell center, Board board, CellHandler handler) {
		this(center, board, handler, 1);
	}

	protected MatchExplosion(Cell center, Board board, final CellHandler handler, int radius) {
		setTouchable(Touchable.disabled);
		setSize(70, 70);
		setOrigin(35, 35);
		setPosition(center.x * 70f, (board.height - 1 - center.y) * 70f);
		SequenceAction steps = Actions.sequence();
		for (int r = 0; r <= radius; r++) {
			final CellList ring = new CellList();
			for (int x = center.x - r; x <= center.x + r; x++)
				for (int y = center.y - r; y <= center.y + r; y++)
					if (Math.max(Math.abs(x - center.x), Math.abs(y - center.y)) == r && board.isInView(x, y))
						ring.add(new Cell(x, y));
			cells.addAll(ring);
			steps.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					for (Cell c : ring) handler.handleCell(c.x, c.y);
				}
			}));
			steps.addAction(Actions.delay(0.08f));
		}
		steps.addAction(Actions.removeActor());
		addAction(Actions.parallel(steps, Actions.scaleTo(2 * radius + 1, 2 * radius + 1, 0.08f * (radius + 1))));
	}

	public CellList getAffectedCells() {
		return cells;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (light == null) return;
		batch.setColor(1, 1, 1, getColor().a * parentAlpha * 0.8f);
		batch.draw(light, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), 0);
		batch.setColor(1, 1, 1, 1);
	}
}
