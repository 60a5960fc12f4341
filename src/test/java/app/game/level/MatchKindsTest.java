package app.game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import screens.MainScreen;
import support.HeadlessGame;

/** The match kinds the board rules give a shape of one colour: the special each one makes. */
public class MatchKindsTest {
	private static final Tile.TileType[] PLAIN = {Tile.TileType.Type1, Tile.TileType.Type2, Tile.TileType.Type3, Tile.TileType.Type4, Tile.TileType.Type5};

	/** Level 1's board with no match anywhere, then the cells given (x, y pairs) in Type6; the kind of the match found. */
	private static int kind(Board b, int... cells) {
		for (int x = 0; x < b.viewSize; x++)
			for (int y = 0; y < b.viewSize; y++) b.getTile(b.viewX + x, b.viewY + y).initialize(PLAIN[(x + 2 * y) % 5]);
		assertTrue(b.findMatches(true).isEmpty());
		for (int i = 0; i < cells.length; i += 2) b.getTile(b.viewX + cells[i], b.viewY + cells[i + 1]).initialize(Tile.TileType.Type6);
		CellGroup found = b.findMatches(true);
		assertEquals(1, found.size());
		assertEquals(cells.length / 2, found.get(0).size());
		return found.get(0).getMatchType();
	}

	@Test
	public void rowsColumnsLTAndSquaresMakeTheirSpecials() throws Exception {
		HeadlessGame run = HeadlessGame.start();
		try {
			run.waitFor(() -> run.game.getScreen() instanceof MainScreen, 60);
			run.call(() -> {
				LevelInfo level = new LevelInfo();
				level.loadLevel(1, 2);
				Board b = new Board();
				b.loadLevel(level);
				assertTrue(kind(b, 1, 1, 2, 1, 3, 1) <= 1);
				// 4 in a row: a horizontal special (3); 4 in a column: a vertical one (2)
				assertEquals(3, kind(b, 1, 1, 2, 1, 3, 1, 4, 1));
				assertEquals(2, kind(b, 1, 1, 1, 2, 1, 3, 1, 4));
				// 5 in a line: the colour special (6)
				assertEquals(6, kind(b, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1));
				// L: an arm of 2 from an end (4); T: an arm from the middle (5)
				assertEquals(4, kind(b, 1, 1, 2, 1, 3, 1, 1, 2, 1, 3));
				assertEquals(5, kind(b, 1, 1, 2, 1, 3, 1, 2, 2, 2, 3));
				// 2x2 square (7)
				assertEquals(7, kind(b, 1, 1, 2, 1, 1, 2, 2, 2));
				return null;
			});
		} finally {
			run.stop();
		}
	}
}
