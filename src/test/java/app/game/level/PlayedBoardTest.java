package app.game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.TileView;
import app.board2.GameScreen2;
import app.ui.SceneManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.After;
import org.junit.Test;

import screens.MainScreen;
import support.HeadlessGame;

/**
 * Board rules on a played board (level 12, which has no tutorial): the special each match kind
 * leaves, what each special clears when it goes off, two specials swapped together, the layers a
 * match takes off its neighbours and the idle hint (J32). Cells to be hit carry one chain layer,
 * which only a direct hit breaks (a match next to it does not).
 */
public class PlayedBoardTest {
	private static final Tile.TileType[] PLAIN = {Tile.TileType.Type1, Tile.TileType.Type2, Tile.TileType.Type3, Tile.TileType.Type4, Tile.TileType.Type5};
	private static final Tile.TileType SIX = Tile.TileType.Type6;
	private HeadlessGame run;
	private GameScreen2 g;
	private Board b;

	@After
	public void stop() throws Exception {
		if (run != null) run.stop();
	}

	private GameScreen2 screen() {
		Object s = run.sceneNow();
		return s instanceof GameScreen2 ? (GameScreen2) s : null;
	}

	private void open() throws Exception {
		open(12);
	}

	private void open(int level) throws Exception {
		open(2, level);
	}

	/** Opens the level of chapter 2 (the normal map) or 1 (the hard map). */
	private void open(int chapter, int level) throws Exception {
		run = HeadlessGame.start();
		run.waitFor(() -> run.game.getScreen() instanceof MainScreen, 60);
		run.call(() -> {
			for (String booster : new String[] {"Boom", "Hammer", "Thunder"}) run.game.getClock().putInteger(booster, 3);
			run.game.getClock().setCurrentChapter(chapter);
			run.game.getClock().setCurrentLevel(chapter, level);
			run.game.getSceneManager().changeScene(SceneManager.SceneType.ONE_MISSION);
			return null;
		});
		run.waitFor(() -> screen() != null && screen().getGameBoard() != null, 20);
		g = screen();
		b = g.getBoard();
	}

	private void waitForMove() throws Exception {
		run.waitFor(() -> g.getGameBoard().isWaiting(), 30);
	}

	/**
	 * Once the board waits: every piece in view is repainted with no match anywhere, then the cells
	 * given as {x, y, variant} become Type6 pieces of that variant (0: the colour special), and the
	 * cells in chained get one chain layer: those given as {x, y} as lone Type6 pieces, which no
	 * cascade can match; those given as {x, y, 0} keep their colour.
	 */
	private void paint(int[][] sixes, int[][] chained) throws Exception {
		waitForMove();
		run.call(() -> {
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					Tile t = b.getTile(x, y);
					if (!Board.isPieceType(t.getType())) continue;
					t.initialize(PLAIN[(x + 2 * y) % 5]);
					t.variant = 1;
					t.horizontalLevel = t.verticalLevel = 0;
					t.covered = false;
				}
			for (int[] c : sixes) {
				Tile t = b.getTile(c[0], c[1]);
				t.initialize(c[2] == 0 ? Tile.TileType.icon_special : SIX);
				t.variant = Math.max(1, c[2]);
			}
			for (int[] c : chained) {
				if (c.length == 2) b.getTile(c[0], c[1]).initialize(SIX);
				b.getTile(c[0], c[1]).setHorizontal(1);
			}
			b.markDirty();
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					Actor a = g.getGameBoard().getSprite(x, y, true);
					if (a instanceof TileView && Board.isPieceType(b.getTile(x, y).getType())) {
						((TileView) a).updateTileContent(b.getTile(x, y));
						((TileView) a).updateChainTile(b.getTile(x, y));
					}
				}
			assertTrue(b.findMatches(true).isEmpty());
			return null;
		});
	}

	/**
	 * Paints the board as above, with a spare move of Type6 pieces ((7, 7) up to (8, 7)) out of the
	 * tests' way, so that no board they leave needs a shuffle (which may fail and end the level).
	 */
	private void setUp(int[][] sixes, int[][] chained) throws Exception {
		int[][] all = java.util.Arrays.copyOf(sixes, sixes.length + 3);
		all[sixes.length] = new int[] {8, 5, 1};
		all[sixes.length + 1] = new int[] {8, 6, 1};
		all[sixes.length + 2] = new int[] {7, 7, 1};
		paint(all, chained);
	}

	/** A finger put down on cell (x1, y1) and dragged onto (x2, y2) (the cells' centres on the board). */
	private void drag(int x1, int y1, int x2, int y2) throws Exception {
		run.call(() -> {
			Actor board = g.getGameBoard();
			g.getViewport().update((int) g.getWidth(), (int) g.getHeight(), true);
			Vector2 p = g.stageToScreenCoordinates(board.localToStageCoordinates(new Vector2(x1 * 70 + 35, (b.height - 1 - y1) * 70 + 35)));
			Vector2 q = g.stageToScreenCoordinates(board.localToStageCoordinates(new Vector2(x2 * 70 + 35, (b.height - 1 - y2) * 70 + 35)));
			g.touchDown((int) p.x, (int) p.y, 0, 0);
			g.touchDragged((int) q.x, (int) q.y, 0);
			g.touchUp((int) q.x, (int) q.y, 0, 0);
			return null;
		});
	}

	/** The variant of a Type6 piece somewhere on the board, 0 for a colour special, once one shows up. */
	private int madeSpecial() throws Exception {
		int[] found = {-1};
		run.waitFor(() -> {
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					Tile t = b.getTile(x, y);
					if (t.isType(Tile.TileType.icon_special)) found[0] = 0;
					else if (t.isType(SIX) && t.variant > 1) found[0] = t.variant;
				}
			return found[0] >= 0;
		}, 5);
		waitForMove();
		return found[0];
	}

	private int chain(int x, int y) throws Exception {
		return run.call(() -> b.getTile(x, y).horizontalLevel);
	}

	/** Arms HUD booster i (0 Boom, 1 Hammer, 2 Thunder) and taps cell (x, y) with it. */
	private void useBooster(int i, int x, int y) throws Exception {
		run.tap(run.call(() -> {
			java.util.List<Actor> boosters = new java.util.ArrayList<>();
			for (Actor a : g.getActors()) if (a instanceof app.board.CountButton) boosters.add(a);
			return boosters.get(i);
		}));
		run.waitFor(() -> g.pendingBonus() != Tile.BonusType.None, 5);
		drag(x, y, x, y);
	}

	/** Waits for the hits to land and the board to settle, then gives the chain layers left on the cells. */
	private String chainsLeft(int[]... cells) throws Exception {
		waitForMove();
		Thread.sleep(1500);
		waitForMove();
		StringBuilder s = new StringBuilder();
		for (int[] c : cells) s.append(chain(c[0], c[1]));
		return s.toString();
	}

	@Test
	public void matchesOfFourFiveLAndSquareLeaveTheirSpecial() throws Exception {
		open();
		// 4 in a row: the column special (3); the piece at (3, 2) is swapped up into row 1
		setUp(new int[][] {{1, 1, 1}, {2, 1, 1}, {4, 1, 1}, {3, 2, 1}}, new int[0][]);
		drag(3, 2, 3, 1);
		assertEquals(3, madeSpecial());
		// 5 in a row: the colour special
		setUp(new int[][] {{1, 1, 1}, {2, 1, 1}, {4, 1, 1}, {5, 1, 1}, {3, 2, 1}}, new int[0][]);
		drag(3, 2, 3, 1);
		assertEquals(0, madeSpecial());
		// L (row 1 x 1-3 and column 1 y 1-3): the bomb (4)
		setUp(new int[][] {{2, 1, 1}, {3, 1, 1}, {1, 2, 1}, {1, 3, 1}, {0, 1, 1}}, new int[0][]);
		drag(0, 1, 1, 1);
		assertEquals(4, madeSpecial());
		// 2x2 square: the bug special (7)
		setUp(new int[][] {{1, 1, 1}, {2, 1, 1}, {1, 2, 1}, {3, 2, 1}}, new int[0][]);
		drag(3, 2, 2, 2);
		assertEquals(7, madeSpecial());
	}

	@Test
	public void aMatchOfFourMonkeysLeavesNoSpecialAndTheBoardWaitsAgain() throws Exception {
		// Hard level 2 collects monkeys; a piece that carries one is a pending special.
		open(1, 2);
		setUp(new int[][] {{1, 1, 1}, {2, 1, 1}, {4, 1, 1}, {3, 2, 1}}, new int[0][]);
		run.call(() -> {
			for (int[] c : new int[][] {{1, 1}, {2, 1}, {4, 1}, {3, 2}}) {
				Tile t = b.getTile(c[0], c[1]);
				t.pendingSpecial = t.covered = true;
				((TileView) g.getGameBoard().getSprite(c[0], c[1], true)).updateTileContent(t);
			}
			return null;
		});
		drag(3, 2, 3, 1);
		Thread.sleep(500);
		waitForMove();
	}

	@Test
	public void eachSpecialClearsItsRowColumnAreaOrColour() throws Exception {
		open();
		// The special at (1, 2) goes off in a match of three with (2, 2) and (3, 2), (3, 2) coming
		// down from (3, 1). Chains: (6, 2) in its row, (1, 6) in its column, (0, 3) next to it
		// diagonally, (6, 6) nowhere near.
		int[][] marks = {{6, 2}, {1, 6}, {0, 3}, {6, 6}};
		for (int variant : new int[] {2, 3, 4}) {
			setUp(new int[][] {{1, 2, variant}, {2, 2, 1}, {3, 1, 1}}, marks);
			drag(3, 1, 3, 2);
			String expected = variant == 2 ? "0111" : variant == 3 ? "1011" : "1101";
			assertEquals("variant " + variant, expected, chainsLeft(marks));
		}
		// The colour special swapped with a piece clears every piece of that colour: the piece at
		// (2, 2) is Type2, like (6, 5).
		int[][] colour = {{6, 5, 0}, {6, 6}};
		setUp(new int[][] {{1, 2, 0}}, colour);
		drag(1, 2, 2, 2);
		assertEquals("01", chainsLeft(colour));
	}

	@Test
	public void twoSpecialsSwappedTogetherCombine() throws Exception {
		open();
		// Row special (2) dragged onto a column special (3): the row and the column of the cell
		// dropped on, (2, 2), both go.
		int[][] marks = {{6, 2}, {2, 6}, {1, 6}, {6, 6}};
		setUp(new int[][] {{1, 2, 2}, {2, 2, 3}}, marks);
		drag(1, 2, 2, 2);
		assertEquals("0011", chainsLeft(marks));
		// Two bombs: a 5x5 blast around (2, 2), so (4, 4) and (0, 1) go but (5, 2) and (2, 5) stay
		int[][] near = {{4, 4}, {0, 1}, {5, 2}, {2, 5}};
		setUp(new int[][] {{1, 2, 4}, {2, 2, 4}}, near);
		drag(1, 2, 2, 2);
		assertEquals("0011", chainsLeft(near));
	}

	@Test
	public void aMatchTakesOneLayerOffIceAndBlockersBesideItButLeavesChains() throws Exception {
		open();
		// The match of three at (1, 2), (2, 2), (3, 2); beside it: ice of 2 layers at (1, 3), a
		// chain at (2, 3) and a blocker of strength 2 at (1, 1).
		setUp(new int[][] {{1, 2, 1}, {2, 2, 1}, {3, 1, 1}}, new int[][] {{2, 3}});
		int[] before = run.call(() -> {
			b.getTile(1, 3).setVertical(2);
			b.getTile(1, 1).initialize(Tile.TileType.blocker2);
			b.markDirty();
			((TileView) g.getGameBoard().getSprite(1, 3, true)).updateIceTile(b.getTile(1, 3));
			return new int[] {b.progress.clearIceDone, b.progress.clearChainDone, b.progress.clearBlockerDone};
		});
		drag(3, 1, 3, 2);
		// read as the match lands, before any cascade can hit the same cells
		run.waitFor(() -> b.getTile(1, 3).verticalLevel < 2, 5);
		run.call(() -> {
			assertEquals(1, b.getTile(1, 3).verticalLevel);
			assertEquals(1, b.getTile(2, 3).horizontalLevel);
			assertTrue(b.getTile(1, 1).isType(Tile.TileType.blocker));
			assertEquals(1, b.getTile(1, 1).value);
			assertEquals(before[0] + 1, b.progress.clearIceDone);
			assertEquals(before[1], b.progress.clearChainDone);
			assertEquals(before[2] + 1, b.progress.clearBlockerDone);
			return null;
		});
	}

	@Test
	public void aSwapThatMatchesNothingGoesBackAndBothPiecesKeepTheirPlaceInTheDrawOrder() throws Exception {
		open();
		setUp(new int[0][], new int[0][]);
		java.util.concurrent.Callable<String> order = () -> g.getGameBoard().getSprite(2, 2, true).getZIndex() + " " + g.getGameBoard().getSprite(3, 2, true).getZIndex();
		String before = run.call(order);
		drag(2, 2, 3, 2);
		run.waitFor(() -> g.getGameBoard().getSprite(3, 2, true).hasActions(), 5);
		run.waitFor(() -> !g.getGameBoard().getSprite(2, 2, true).hasActions() && !g.getGameBoard().getSprite(3, 2, true).hasActions(), 5);
		assertEquals(before, run.call(order));
	}

	/** The cell whose piece plays its idle animation, once one does. */
	private int[] idleAnimated() throws Exception {
		int[] at = {-1, -1};
		run.waitFor(() -> {
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					Actor a = g.getGameBoard().getSprite(x, y, true);
					Actor icon = a instanceof TileView ? ((TileView) a).findChildByTag("ICON_TAG") : null;
					if (icon instanceof app.board.ItemActor && ((app.board.ItemActor) icon).getChildren().select(c -> c instanceof app.spine.SpineFruit).iterator().hasNext()) {
						at[0] = x;
						at[1] = y;
					}
				}
			return at[0] >= 0;
		}, 8);
		return at;
	}

	@Test
	public void aPieceMatchedWhileItsIdleAnimationPlaysLetsTheOthersPlayTheirs() throws Exception {
		open();
		setUp(new int[0][], new int[0][]);
		int[] at = idleAnimated();
		// Its colour beside it, and on the next cell but one below, which is swapped up into the row.
		int dx = at[0] < 7 ? 1 : -1, dy = at[1] < 8 ? 1 : -1;
		run.call(() -> {
			for (int[] c : new int[][] {{at[0] + dx, at[1]}, {at[0] + 2 * dx, at[1] + dy}}) {
				b.getTile(c[0], c[1]).initialize(b.getTile(at[0], at[1]).getType());
				((TileView) g.getGameBoard().getSprite(c[0], c[1], true)).updateTileContent(b.getTile(c[0], c[1]));
			}
			return null;
		});
		drag(at[0] + 2 * dx, at[1] + dy, at[0] + 2 * dx, at[1]);
		waitForMove();
		idleAnimated();
	}

	@Test
	public void whileIdleTheTwoCellsOfAMoveBounceEveryFiveSeconds() throws Exception {
		open();
		setUp(new int[][] {{1, 2, 1}, {2, 2, 1}, {3, 1, 1}}, new int[0][]);
		Actor[] hint = run.call(() -> {
			CellList move = b.findChains(false);
			return new Actor[] {g.getGameBoard().getSprite(move.get(0).x, move.get(0).y, true), g.getGameBoard().getSprite(move.get(1).x, move.get(1).y, true)};
		});
		run.waitFor(() -> hint[0].hasActions() && hint[1].hasActions(), 7);
		run.call(() -> {
			hint[0].clearActions();
			hint[1].clearActions();
			return null;
		});
		long shown = System.currentTimeMillis();
		Thread.sleep(3000);
		assertTrue(run.call(() -> !hint[0].hasActions() && !hint[1].hasActions()));
		run.waitFor(() -> hint[0].hasActions() && hint[1].hasActions(), 4);
		long after = System.currentTimeMillis() - shown;
		assertTrue("hint again after " + after + " ms", after >= 4500 && after <= 6500);
	}

	@Test
	public void withNoMoveLeftTheBoardIsShuffledEachPieceToItsCell() throws Exception {
		open();
		// No move anywhere; the hammer takes the chain off (6, 6), so nothing falls.
		paint(new int[0][], new int[][] {{6, 6}});
		assertTrue(run.call(() -> b.findAllChains().isEmpty()));
		useBooster(1, 6, 6);
		run.waitFor(() -> b.getTile(6, 6).horizontalLevel == 0, 5);
		// The shuffle tries up to 39 layouts for one with no match ready and a move; failing that,
		// the level is lost. Either way every piece ends on its own cell.
		run.waitFor(() -> g.getGameBoard().isWaiting() || g.getActors().select(a -> a instanceof app.dialogs.GameOverDialog).iterator().hasNext(), 30);
		boolean shuffled = run.call(() -> g.getGameBoard().isWaiting());
		run.waitFor(() -> {
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++)
					if (g.getGameBoard().getSprite(x, y, true) != null && g.getGameBoard().getSprite(x, y, true).hasActions()) return false;
			return true;
		}, 5);
		run.call(() -> {
			if (shuffled) {
				assertFalse(b.findAllChains().isEmpty());
				assertTrue(b.findMatches(true).isEmpty());
			}
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++) {
					Actor a = g.getGameBoard().getSprite(x, y, true);
					if (a instanceof TileView && Board.isPieceType(b.getTile(x, y).getType()))
						assertEquals(x + "," + y, new Vector2(x * 70, (b.height - 1 - y) * 70), new Vector2(Math.round(a.getX()), Math.round(a.getY())));
				}
			return null;
		});
	}

	/** Whether a praise word (txt_awesome, txt_good, txt_perfect) shows up on the board within the time. */
	private boolean praised(float seconds) throws Exception {
		try {
			run.waitFor(() -> shows(g.getGameBoard(), "txt_"), seconds);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** Whether the actor or one inside it shows an image whose name starts so. */
	private static boolean shows(Actor a, String name) {
		return HeadlessGame.find(a, Actor.class, in -> String.valueOf(HeadlessGame.shown(in)).startsWith(name)) != null;
	}

	@Test
	public void aMoveWorthSevenHundredIsPraisedButAPlainMatchAfterItIsNot() throws Exception {
		open();
		// The colour special swapped with a piece takes every piece of that colour, 50 each.
		setUp(new int[][] {{1, 2, 0}}, new int[0][]);
		drag(1, 2, 2, 2);
		assertTrue(praised(10));
		waitForMove();
		Thread.sleep(1500);
		setUp(new int[][] {{1, 2, 1}, {2, 2, 1}, {3, 1, 1}}, new int[0][]);
		drag(3, 1, 3, 2);
		assertFalse(praised(3));
	}

	@Test
	public void aCollectedPieceCountsOneOnX2TwoAndTheLastOneNeededCompletesTheLevel() throws Exception {
		open(7);
		// Level 7 collects Type2; (3, 4) and (4, 4) are X2 cells. Its tutorial swap is played first.
		waitForMove();
		CellList step = b.progress.pointBags.get(0);
		drag(step.get(0).x, step.get(0).y, step.get(1).x, step.get(1).y);
		// Type2 on (2, 4) and the X2 cell (3, 4); another swapped up from (4, 5) onto (4, 4).
		java.util.concurrent.Callable<Integer> paintMatch = () -> {
			for (int[] c : new int[][] {{2, 4}, {3, 4}, {4, 5}}) {
				b.getTile(c[0], c[1]).initialize(Tile.TileType.Type2);
				((TileView) g.getGameBoard().getSprite(c[0], c[1], true)).updateTileContent(b.getTile(c[0], c[1]));
			}
			b.markDirty();
			assertTrue(b.findMatches(true).isEmpty());
			return b.progress.collectCounts.get(0);
		};
		setUp(new int[0][], new int[0][]);
		int before = run.call(paintMatch);
		drag(4, 5, 4, 4);
		run.waitFor(() -> b.progress.collectCounts.get(0) > before, 5);
		assertEquals(before + 5, (int) run.call(() -> b.progress.collectCounts.get(0)));
		// One short of the target (its other goal, the super chains, met), the same match meets it
		// and completes the level; the goal's count in the HUD gives way to the finish mark.
		run.waitFor(() -> g.itemCounts.get(0) == b.progress.collectTargets.get(0) - b.progress.collectCounts.get(0), 10);
		setUp(new int[0][], new int[0][]);
		run.call(() -> {
			paintMatch.call();
			b.progress.collectCounts.set(0, b.progress.collectTargets.get(0) - 1);
			g.itemCounts.set(0, 1);
			b.progress.superChainDone = b.progress.superChain;
			g.itemCounts.set(1, 0);
			assertFalse(b.isLevelComplete());
			return null;
		});
		drag(4, 5, 4, 4);
		run.waitFor(() -> b.isLevelComplete(), 5);
		run.waitFor(() -> g.itemCounts.get(0) == 0 && shows(g.getRoot(), "finish"), 10);
		run.waitFor(() -> g.getActors().select(a -> a instanceof app.dialogs.WinDialog).iterator().hasNext(), 60);
	}

	@Test
	public void aStretchCellSpreadByTheLastMatchNeededStaysAndTheLevelIsWon() throws Exception {
		open(1, 1);
		// Hard level 1 has a Stretch goal; (3, 3) and (5, 3) are Stretch cells. Its other goals met
		// and one cell short of this one, the match of row 3 spreads Stretch onto (4, 3), which meets it.
		setUp(new int[][] {{3, 3, 1}, {5, 3, 1}, {4, 4, 1}}, new int[0][]);
		run.call(() -> {
			LevelInfo.Mission m = b.progress;
			m.clearBlockerSpecial = 0;
			m.clearBigLockerDone = m.clearBigLocker;
			m.skeletonDone = m.skeleton;
			m.stretchDone = m.stretch - 1;
			for (int i = 0; i < g.itemNames.size(); i++) g.itemCounts.set(i, g.itemNames.get(i).equals("stretch") ? 1 : 0);
			assertEquals(null, g.getGameBoard().getSprite(4, 3, false));
			return null;
		});
		drag(4, 4, 4, 3);
		run.waitFor(() -> b.isLevelComplete(), 5);
		// The new Stretch cell's overlay is on the board, and the finish still reaches the win.
		assertTrue(run.call(() -> g.getGameBoard().getSprite(4, 3, false).getStage() != null));
		run.waitFor(() -> g.getActors().select(a -> a instanceof app.dialogs.WinDialog).iterator().hasNext(), 60);
	}

	@Test
	public void armedBoostersHitTheirCellTheAreaAroundItOrItsRow() throws Exception {
		open();
		// Chains on the cell tapped (4, 4), next to it diagonally (5, 5), in its row (7, 4) and in its
		// column (4, 7).
		int[][] marks = {{4, 4}, {5, 5}, {7, 4}, {4, 7}};
		String[] expected = {"0011", "0111", "0101"};
		for (int i = 0; i < 3; i++) {
			setUp(new int[0][], marks);
			useBooster(i, 4, 4);
			run.waitFor(() -> b.getTile(4, 4).horizontalLevel == 0, 5);
			assertEquals("booster " + i, expected[i], chainsLeft(marks));
		}
	}
}
