package app.board2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.board.CountButton;
import app.dialogs.FreeCoinDialog2;
import app.dialogs.MissionDialog;
import app.dialogs.WinDialog;
import app.dialogs.ExtraMoveDialog;
import app.dialogs.GameOverDialog;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellList;
import app.game.level.Tile;
import app.ui.LanguageManager;
import app.ui.SceneManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;

import screens.MainScreen;
import support.HeadlessGame;

/** The play screen's jobs (J30-J45), each run from its start through GameApp, GameScreen2 and GameBoard. */
public class PlayScreenTest {
	private HeadlessGame run;

	/** Starts the game on a fresh store (with the given prefs) and opens level n of the normal map. */
	private GameScreen2 play(int n, Object... prefs) throws Exception {
		run = HeadlessGame.start();
		run.waitFor(() -> run.game.getScreen() instanceof MainScreen, 60);
		run.call(() -> {
			for (int i = 0; i < prefs.length; i += 2)
				if (prefs[i + 1] instanceof Boolean) run.game.getClock().putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
				else run.game.getClock().putInteger((String) prefs[i], (Integer) prefs[i + 1]);
			run.game.getClock().setCurrentChapter(2);
			run.game.getClock().setCurrentLevel(2, n);
			run.game.getSceneManager().changeScene(SceneManager.SceneType.ONE_MISSION);
			return null;
		});
		run.waitFor(() -> screen() != null && screen().getGameBoard() != null, 20);
		return screen();
	}

	/** The play scene now showing, or null (read on the game thread). */
	private GameScreen2 screen() {
		Object s = run.sceneNow();
		return s instanceof GameScreen2 ? (GameScreen2) s : null;
	}

	private void waitForMove(GameScreen2 g) throws Exception {
		run.waitFor(() -> g.getGameBoard().isWaiting(), 30);
	}

	private void waitForDialog(Class<? extends Actor> type) throws Exception {
		run.waitFor(() -> has(type), 30);
	}

	/** A dialog of the type is on the play scene (read on the game thread). */
	private boolean has(Class<? extends Actor> type) {
		return screen() != null && screen().getActors().select(type::isInstance).iterator().hasNext();
	}

	private void tapText(String key) throws Exception {
		run.tap(LanguageManager.getInstance().getString(key));
	}

	/** Taps the button in the open dialog of the type that shows the region or text, once it is still. */
	private void tapIn(Class<? extends Actor> dialog, String shows) throws Exception {
		Vector2 last = null;
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			Actor button = run.call(() -> {
				Actor d = findOf(screen().getRoot(), dialog), a = d == null ? null : find(d, shows);
				while (a != null && !(a instanceof app.board.TouchCell)) a = a.getParent();
				return a;
			});
			if (button == null) continue;
			// a point of the button that no decoration covers, once it is still (done sliding in)
			Vector2 at = run.call(() -> {
				for (float f = 0.5f; f > 0.05f; f -= 0.1f) {
					Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() * f, button.getHeight() / 2));
					Actor hit = button.getStage().hit(p.x, p.y, true);
					if (hit != null && hit.isDescendantOf(button)) return p;
				}
				return null;
			});
			if (at != null && at.equals(last)) {
				run.call(() -> {
					Stage stage = button.getStage();
					stage.getViewport().update((int) stage.getWidth(), (int) stage.getHeight(), true);
					Vector2 sc = stage.stageToScreenCoordinates(at.cpy());
					stage.touchDown((int) sc.x, (int) sc.y, 0, 0);
					stage.touchUp((int) sc.x, (int) sc.y, 0, 0);
					return null;
				});
				return;
			}
			last = at;
		}
		throw new AssertionError(shows + " not ready to tap");
	}

	private static Actor findOf(Actor a, Class<? extends Actor> type) {
		if (type.isInstance(a)) return a;
		if (a instanceof com.badlogic.gdx.scenes.scene2d.Group)
			for (Actor c : ((com.badlogic.gdx.scenes.scene2d.Group) a).getChildren()) {
				Actor f = findOf(c, type);
				if (f != null) return f;
			}
		return null;
	}

	private static Actor find(Actor a, String shows) {
		if (shows.equals(HeadlessGame.shown(a)) || a instanceof com.badlogic.gdx.scenes.scene2d.ui.Label
				&& ((com.badlogic.gdx.scenes.scene2d.ui.Label) a).getText().toString().equals(shows)) return a;
		if (a instanceof com.badlogic.gdx.scenes.scene2d.Group)
			for (Actor c : ((com.badlogic.gdx.scenes.scene2d.Group) a).getChildren()) {
				Actor f = find(c, shows);
				if (f != null) return f;
			}
		return null;
	}

	/** The ad network's reward for the last rewarded video the game asked the host for. */
	private void rewardVideo() throws Exception {
		rewardVideo(run.lastArgs("showRewardedVideo")[0]);
	}

	private void rewardVideo(Object listener) throws Exception {
		BoardEvents.AdListener ad = (BoardEvents.AdListener) listener;
		run.call(() -> {
			ad.onRewarded();
			return null;
		});
	}

	private String lang(String key) {
		return LanguageManager.getInstance().getString(key);
	}

	/** A new rewarded video asked for since the one given. */
	private Object nextVideo(Object last) throws Exception {
		run.waitFor(() -> run.lastArgs("showRewardedVideo")[0] != last, 10);
		return run.lastArgs("showRewardedVideo")[0];
	}

	private int pref(String key) throws Exception {
		return run.call(() -> run.game.getClock().getInteger(key));
	}

	/** Plays out the last move: the level is left with one and a match is made. */
	private void playLastMove(GameScreen2 g) throws Exception {
		waitForMove(g);
		CellList c = run.call(() -> {
			g.getLevelData().moves = 1;
			return g.getBoard().findChains(false);
		});
		drag(g, c.get(0), c.get(1));
	}

	/** What the HUD's moves counter (the scene's first CountLabel) reads (on the game thread). */
	private static String movesShown(GameScreen2 g) {
		for (Actor a : g.getActors()) if (a instanceof app.board.CountLabel) return ((app.board.CountLabel) a).getText().toString();
		return null;
	}

	private <T extends Actor> T dialog(Class<T> type) throws Exception {
		return run.find(type, a -> true);
	}

	private Actor cell(GameScreen2 g, Cell c) throws Exception {
		return run.call(() -> g.getGameBoard().getSprite(c.x, c.y, true));
	}

	/** A finger put down on cell a and dragged onto cell b. */
	private void drag(GameScreen2 g, Cell a, Cell b) throws Exception {
		Actor from = cell(g, a), to = cell(g, b);
		run.call(() -> {
			Stage stage = g;
			stage.getViewport().update((int) stage.getWidth(), (int) stage.getHeight(), true);
			Vector2 p = stage.stageToScreenCoordinates(from.localToStageCoordinates(new Vector2(35, 35)));
			Vector2 q = stage.stageToScreenCoordinates(to.localToStageCoordinates(new Vector2(35, 35)));
			stage.touchDown((int) p.x, (int) p.y, 0, 0);
			stage.touchDragged((int) q.x, (int) q.y, 0);
			stage.touchUp((int) q.x, (int) q.y, 0, 0);
			return null;
		});
	}

	/** A finger put down on a cell and lifted. */
	private void touch(GameScreen2 g, Cell c) throws Exception {
		Actor at = cell(g, c);
		run.call(() -> {
			Vector2 p = g.stageToScreenCoordinates(at.localToStageCoordinates(new Vector2(35, 35)));
			g.touchDown((int) p.x, (int) p.y, 0, 0);
			g.touchUp((int) p.x, (int) p.y, 0, 0);
			return null;
		});
	}

	/** HUD booster button i: 0 Boom, 1 Hammer, 2 Thunder, 3 Color. */
	private CountButton booster(GameScreen2 g, int i) throws Exception {
		return run.call(() -> {
			java.util.List<CountButton> all = new java.util.ArrayList<>();
			for (Actor a : g.getActors()) if (a instanceof CountButton) all.add((CountButton) a);
			return all.get(i);
		});
	}

	private int count(Board b, Tile.TileType type) {
		int n = 0;
		for (int x = b.viewX; x < b.viewX + b.viewSize; x++)
			for (int y = b.viewY; y < b.viewY + b.viewSize; y++)
				if (b.getTile(x, y).isType(type)) n++;
		return n;
	}

	/** An adjacent pair in view, apart from the tutorial step's cells, whose swap makes a match or makes none. */
	private Cell[] swap(Board b, boolean matching) {
		CellList step = b.progress.pointBags == null ? new CellList() : b.progress.pointBags.get(0);
		for (int x = b.viewX; x < b.viewX + b.viewSize; x++)
			for (int y = b.viewY; y < b.viewY + b.viewSize; y++)
				for (Cell n : new Cell[] {new Cell(x + 1, y), new Cell(x, y + 1)}) {
					if (!b.isInView(n.x, n.y) || !Board.isPieceType(b.getTile(x, y).getType()) || !Board.isPieceType(b.getTile(n.x, n.y).getType())
							|| step.hasCell(new Cell(x, y)) || step.hasCell(n)) continue;
					b.swapTiles(x, y, n.x, n.y);
					boolean none = b.findPairChains(new Cell(x, y), n, true).isEmpty();
					b.swapTiles(x, y, n.x, n.y);
					if (none != matching) return new Cell[] {new Cell(x, y), n};
				}
		throw new AssertionError("no such swap");
	}

	private Cell find(Board b, Tile.TileType type) {
		for (int x = b.viewX; x < b.viewX + b.viewSize; x++)
			for (int y = b.viewY; y < b.viewY + b.viewSize; y++)
				if (b.getTile(x, y).isType(type)) return new Cell(x, y);
		throw new AssertionError("no " + type);
	}

	@Test
	public void levelOneIntroTutorialSwapsBoosterAndWinUnlockingLevelTwo() throws Exception {
		GameScreen2 g = play(1, "Color", 3);
		try {
			// J30: level 1 of the normal map is loaded and the page visit logged.
			Board b = g.getBoard();
			assertEquals(1, g.getLevelData().level);
			assertTrue(run.hostCalled("logStringEvent[visit_page, page, OneMissionStage]"));
			int moves = g.getLevelData().moves;
			// J31: the intro shows the goals, closes by itself and the board waits for a move.
			assertNotNull(dialog(MissionDialog.class));
			waitForMove(g);
			assertEquals(null, dialog(MissionDialog.class));
			// J33: the tutorial tip is up and only the highlighted swap is taken.
			assertTrue(b.progress.configured);
			assertNotNull(dialog(FreeCoinDialog2.class));
			CellList step = b.progress.pointBags.get(0);
			Cell[] dud = run.call(() -> swap(b, false));
			drag(g, dud[0], dud[1]);
			assertEquals(moves, g.getLevelData().moves);
			drag(g, step.get(0), step.get(1));
			assertEquals(moves - 1, g.getLevelData().moves);
			waitForMove(g);
			assertFalse(b.progress.configured);
			// J32: a swap that matches nothing goes back and costs nothing; a match scores.
			Cell[] dud2 = run.call(() -> swap(b, false));
			Tile.TileType was = run.call(() -> b.getTile(dud2[0].x, dud2[0].y).getType());
			drag(g, dud2[0], dud2[1]);
			waitForMove(g);
			assertEquals(was, run.call(() -> b.getTile(dud2[0].x, dud2[0].y).getType()));
			assertEquals(moves - 1, g.getLevelData().moves);
			CellList chain = run.call(() -> b.findChains(false));
			int score = g.getScore();
			drag(g, chain.get(0), chain.get(1));
			waitForMove(g);
			assertEquals(moves - 2, g.getLevelData().moves);
			assertTrue(g.getScore() > score);
			// J34: the armed colour booster clears every piece of the tapped colour.
			CountButton color = booster(g, 3);
			int got = b.progress.collectCounts.get(0), type1 = run.call(() -> count(b, Tile.TileType.Type1));
			assertTrue(run.tap(color));
			run.waitFor(() -> g.pendingBonus() == Tile.BonusType.Special, 5);
			touch(g, run.call(() -> find(b, Tile.TileType.Type1)));
			run.waitFor(() -> g.getGameBoard().isWaiting() || b.isLevelComplete(), 30);
			assertEquals(2, run.call(() -> run.game.getClock().getInteger("Color")).intValue());
			assertEquals(2, color.getCount());
			assertTrue(b.progress.collectCounts.get(0) >= Math.min(got + type1, b.progress.collectTargets.get(0)));
			assertEquals(moves - 2, g.getLevelData().moves);
			// J40: the goal met, the moves left become specials, then the win saves and unlocks.
			while (true) {
				run.waitFor(() -> g.getGameBoard().isWaiting() || b.isLevelComplete(), 30);
				if (run.call(b::isLevelComplete)) break;
				if (color.getCount() > 0 && run.call(() -> count(b, Tile.TileType.Type1)) > 0) {
					run.tap(color);
					run.waitFor(() -> g.pendingBonus() == Tile.BonusType.Special, 5);
					touch(g, run.call(() -> find(b, Tile.TileType.Type1)));
				} else {
					CellList c = run.call(() -> b.findChains(false));
					drag(g, c.get(0), c.get(1));
				}
				Thread.sleep(300);
			}
			run.waitFor(() -> has(WinDialog.class), 60);
			// The moves left were flown to the board as specials before the win.
			assertEquals(0, g.getLevelData().moves);
			int stars = g.getScore() >= g.getLevelData().star3 ? 3 : g.getScore() >= g.getLevelData().star2 ? 2 : 1;
			assertEquals(stars, run.call(() -> run.game.getClock().getStars(2, 1)).intValue());
			assertEquals(g.getScore(), run.call(() -> run.game.getClock().getLevelScore(2, 1)).intValue());
			assertTrue(run.call(() -> run.game.getClock().isUnlocked(2, 2)));
			run.tap("next_icon");
			run.waitFor(() -> screen().getLevelData().level == 2 && screen().getBoard() != b, 20);
			assertTrue(run.call(() -> run.game.getClock().getBoolean("IsNextLevel")));
			// Coins of the 2nd and 3rd stars are credited at the latest when the dialog closes.
			assertEquals((stars - 1) * 10, run.call(() -> run.game.getClock().getCoins()).intValue());
		} finally {
			run.stop();
		}
	}

	@Test
	public void outOfMovesGivesFiveByCoinsOrVideoThenDecliningEndsInGameOver() throws Exception {
		GameScreen2 g = play(12, "Coin", 350);
		try {
			// J39: out of moves, the offer counts one fail per level and each opening.
			playLastMove(g);
			waitForDialog(ExtraMoveDialog.class);
			assertEquals(1, pref("2_Fail12"));
			assertEquals(1, pref("extra_move_12"));
			// (in the dialog: the score in the HUD may read 150 too)
			tapIn(ExtraMoveDialog.class, "150");
			// A second tap once paid, while the dialog is still up, pays nothing more.
			run.waitFor(() -> run.game.getClock().getCoins() == 200, 5);
			run.tap(run.call(() -> find(findOf(screen().getRoot(), ExtraMoveDialog.class), "150").getParent()));
			run.waitFor(() -> !has(ExtraMoveDialog.class), 10);
			assertEquals(5, g.getLevelData().moves);
			run.waitFor(() -> "5".equals(movesShown(g)), 3);
			assertEquals(200, pref("Coin"));
			assertEquals(150, pref("SpentCoin"));
			playLastMove(g);
			waitForDialog(ExtraMoveDialog.class);
			assertEquals(1, pref("2_Fail12"));
			assertEquals(2, pref("extra_move_12"));
			tapIn(ExtraMoveDialog.class, lang("free"));
			run.waitFor(() -> run.hostCalled("showRewardedVideo"), 5);
			assertTrue(run.hostCalled("logStringEvent[my_ads, video_reward, extra_move]"));
			assertNotNull(dialog(ExtraMoveDialog.class));
			rewardVideo();
			run.waitFor(() -> !has(ExtraMoveDialog.class), 10);
			assertEquals(5, g.getLevelData().moves);
			run.waitFor(() -> "5".equals(movesShown(g)), 3);
			assertEquals(-1, pref("video_reward_count"));
			// J43: No ends the level: game over counts a fail, its video gives a booster, No goes to the map.
			playLastMove(g);
			waitForDialog(ExtraMoveDialog.class);
			tapText("no");
			waitForDialog(GameOverDialog.class);
			assertEquals(2, pref("2_Fail12"));
			int boosters = pref("Boom") + pref("Hammer") + pref("Thunder");
			tapIn(GameOverDialog.class, "video");
			run.waitFor(() -> run.hostCalled("logStringEvent[my_ads, video_reward, game_over_booster]"), 5);
			rewardVideo();
			assertEquals(boosters + 1, pref("Boom") + pref("Hammer") + pref("Thunder"));
			tapText("no");
			run.waitFor(() -> run.game.getScreen() instanceof screens.ResultScreen, 10);
		} finally {
			run.stop();
		}
	}

	/** The Android back key (keycode 4), as the play scene's input processor gets it. */
	private void back(GameScreen2 g) throws Exception {
		run.call(() -> g.keyDown(4));
	}

	@Test
	public void boosterVideoAndPurchasesPauseShopAndBackKey() throws Exception {
		GameScreen2 g = play(12, "Coin", 1000);
		try {
			waitForMove(g);
			// J35: the free-booster offer plays a video; its reward gives one booster and the offer slides away.
			assertTrue(run.tap(g.hint));
			run.waitFor(() -> run.hostCalled("logStringEvent[my_ads, video_reward, play_screen_free_booster]"), 5);
			rewardVideo();
			assertEquals(1, pref("Boom") + pref("Hammer") + pref("Thunder"));
			run.waitFor(() -> g.hint == null, 5);
			// J36: a booster with none left opens its shop; the 250 row buys 1 colour booster.
			CountButton color = booster(g, 3);
			run.tap(color);
			waitForDialog(app.dialogs.BoosterDialog.class);
			tapIn(app.dialogs.BoosterDialog.class, "250");
			run.waitFor(() -> run.hostCalled("logStringEvent[my_game, buy_booster, Color]"), 5);
			assertEquals(1, pref("Color"));
			assertEquals(750, pref("Coin"));
			// J45: back closes the dialog; with none open it pauses the game (J37).
			back(g);
			run.waitFor(() -> !has(app.dialogs.BoosterDialog.class), 5);
			back(g);
			waitForDialog(app.dialogs.PauseDialog.class);
			// J38: the shop sells one colour booster for 250.
			tapText("btn_shop");
			run.waitFor(() -> run.hostCalled("logStringEvent[visit_shop, shop, ShopDlg]"), 5);
			assertEquals(1, pref("Shop_Launch"));
			tapIn(app.dialogs.PauseDialog.class, "250");
			// the price spent floats up in sight
			run.waitFor(() -> find(screen().getRoot(), "-250") != null && find(screen().getRoot(), "-250").getParent().getColor().a == 1, 2);
			run.waitFor(() -> run.game.getClock().getInteger("Color") == 2, 5);
			assertEquals(500, pref("Coin"));
			assertEquals(500, pref("SpentCoin"));
			back(g);
			run.waitFor(() -> !has(app.dialogs.ShopDialog.class) && color.getCount() == 2, 5);
			assertTrue(has(app.dialogs.PauseDialog.class));
			tapText("btn_continue");
			run.waitFor(() -> !has(app.dialogs.PauseDialog.class), 5);
			CellList c = run.call(() -> g.getBoard().findChains(false));
			int moves = g.getLevelData().moves;
			drag(g, c.get(0), c.get(1));
			assertEquals(moves - 1, g.getLevelData().moves);
			// Replay builds the level anew; Home goes to the map.
			back(g);
			tapText("btn_replay");
			run.waitFor(() -> screen().getLevelData().moves == moves, 10);
			waitForMove(g);
			back(g);
			tapText("btn_home");
			run.waitFor(() -> run.game.getScreen() instanceof screens.ResultScreen, 10);
		} finally {
			run.stop();
		}
	}

	@Test
	public void missionAdGameOverSwitchAndPassThenWinVideoCoinsAndRatePrompt() throws Exception {
		GameScreen2 g = play(11, "launch_count", 3, "countWatchVideoFor100Coins", 15, "2_PassLevel11", 3, "ChallengeMode", true,
				"ChallengeFail11", 2);
		try {
			// J31: from level 4 the intro offers 5 moves for a video.
			int moves = g.getLevelData().moves;
			tapIn(MissionDialog.class, lang("free"));
			run.waitFor(() -> run.hostCalled("logStringEvent[my_ads, video_reward, mission_dlg_free_move]"), 5);
			Object ad = run.lastArgs("showRewardedVideo")[0];
			rewardVideo(ad);
			assertEquals(moves + 5, g.getLevelData().moves);
			waitForMove(g);
			// J44: the 3rd challenge-mode fail offers normal mode. No keeps challenge mode (the game
			// over's Yes replays); at the next fail Yes switches and restarts the level.
			run.call(() -> {
				g.onRefreshFailed();
				return null;
			});
			waitForDialog(GameOverDialog.class);
			tapIn(app.dialogs.SwitchModeDialog.class, lang("no"));
			run.waitFor(() -> findOf(screen().getRoot(), app.dialogs.SwitchModeDialog.class) == null, 5);
			assertTrue(run.call(() -> run.game.getClock().isChallengeMode()));
			tapIn(GameOverDialog.class, lang("yes"));
			run.waitFor(() -> !has(GameOverDialog.class), 10);
			waitForMove(g);
			run.call(() -> {
				g.onRefreshFailed();
				return null;
			});
			waitForDialog(GameOverDialog.class);
			tapIn(app.dialogs.SwitchModeDialog.class, lang("yes"));
			run.waitFor(() -> !run.game.getClock().isChallengeMode() && has(MissionDialog.class), 10);
			waitForMove(g);
			// After 4 fails a video passes the level: level 12 opens unlocked.
			run.call(() -> {
				g.onRefreshFailed();
				return null;
			});
			waitForDialog(GameOverDialog.class);
			assertFalse(has(app.dialogs.SwitchModeDialog.class));
			tapIn(app.dialogs.PassLevelDialog.class, lang("pass"));
			ad = nextVideo(ad);
			assertTrue(run.hostCalled("logStringEvent[my_ads, video_reward, pass_level]"));
			rewardVideo(ad);
			run.waitFor(() -> screen().getLevelData().level == 12, 10);
			assertTrue(run.call(() -> run.game.getClock().isUnlocked(2, 12) && run.game.getClock().getBoolean("IsNextLevel")));
			waitForMove(g);
			// J41: the 16th win, once a video can be shown, counts down to a video worth 100 coins.
			run.call(() -> {
				g.onFinished();
				return null;
			});
			waitForDialog(WinDialog.class);
			run.waitFor(() -> run.hostCalled("checkRewardedVideo"), 10);
			run.call(() -> {
				((BoardEvents.BoardCallback) run.lastArgs("checkRewardedVideo")[0]).onComplete();
				return null;
			});
			assertEquals(0, pref("countWatchVideoFor100Coins"));
			ad = nextVideo(ad);
			int coins = pref("Coin");
			rewardVideo(ad);
			run.waitFor(() -> run.game.getClock().getCoins() == coins + 100, 10);
			// J42: a later win (no video offer) asks for a rating; Rate now opens the rating.
			tapIn(WinDialog.class, "replay_icon");
			run.waitFor(() -> !has(WinDialog.class), 10);
			waitForMove(g);
			run.call(() -> {
				g.onFinished();
				return null;
			});
			waitForDialog(WinDialog.class);
			run.waitFor(() -> findOf(screen().getRoot(), app.dialogs.RateDialog.class) != null, 15);
			assertEquals(1, pref("ShowRateCount"));
			tapIn(app.dialogs.RateDialog.class, lang("rate_now"));
			run.waitFor(() -> run.hostCalled("rateApp"), 5);
			assertTrue(run.hostCalled("logStringEvent[my_game, rate_dialog, yes]"));
		} finally {
			run.stop();
		}
	}

	@Test
	public void aTimedTutorialStepGoesAtTheFirstTouchAndLeavesEverySwapFree() throws Exception {
		GameScreen2 g = play(9);
		try {
			// J33, timed (levels 9 and 10): the tip is up, yet a match away from its cells is taken.
			Board b = g.getBoard();
			waitForMove(g);
			assertTrue(b.progress.configured && b.progress.timed);
			assertNotNull(dialog(FreeCoinDialog2.class));
			Cell[] other = run.call(() -> swap(b, true));
			int moves = g.getLevelData().moves;
			drag(g, other[0], other[1]);
			assertEquals(moves - 1, g.getLevelData().moves);
			assertFalse(b.progress.configured);
			assertEquals(null, dialog(FreeCoinDialog2.class));
		} finally {
			run.stop();
		}
	}

	@Test
	public void boosterShopsSixthOpeningOffersAVideoAndItsFreeRowPaysOnceByVideo() throws Exception {
		GameScreen2 g = play(12, "launch_count", 3, "countWatchVideoForFreeOnBooster", 5);
		try {
			waitForMove(g);
			// J36: the 6th opening, once an ad can be shown, counts down to a video worth one booster.
			run.tap(booster(g, 3));
			waitForDialog(app.dialogs.BoosterDialog.class);
			run.waitFor(() -> run.hostCalled("checkRewardInterstitial"), 5);
			run.call(() -> {
				((BoardEvents.BoardCallback) run.lastArgs("checkRewardInterstitial")[0]).onComplete();
				return null;
			});
			assertEquals(0, pref("countWatchVideoForFreeOnBooster"));
			run.waitFor(() -> run.hostCalled("showRewardInterstitial"), 10);
			rewardVideo(run.lastArgs("showRewardInterstitial")[0]);
			assertEquals(1, pref("Color"));
			assertTrue(run.call(() -> run.game.getClock().getBoolean("one_booster_free")));
			back(g);
			run.waitFor(() -> !has(app.dialogs.BoosterDialog.class), 5);
			// On a store whose free row is unused, the bomb shop's free row plays a video for one bomb,
			// and then the row is gone.
			run.call(() -> {
				run.game.getClock().putBoolean("one_booster_free", false);
				return null;
			});
			run.tap(booster(g, 0));
			waitForDialog(app.dialogs.BoosterDialog.class);
			tapIn(app.dialogs.BoosterDialog.class, lang("free"));
			run.waitFor(() -> run.hostCalled("logStringEvent[my_ads, video_reward, buy_one_free_booster]"), 5);
			rewardVideo();
			assertEquals(1, pref("Boom"));
			assertTrue(run.call(() -> run.game.getClock().getBoolean("one_booster_free")
					&& find(findOf(screen().getRoot(), app.dialogs.BoosterDialog.class), lang("free")) == null));
		} finally {
			run.stop();
		}
	}

	@Test
	public void aLowerWinKeepsTheStarsAndTheLastLevelsNextOffersTheHardMap() throws Exception {
		GameScreen2 g = play(12, "2_Star12", 3, "Rated", true);
		try {
			// J40: a 1-star win on a 3-star level leaves 3; level 12 is the map's last, so Next
			// suggests the hard map, and Yes opens it.
			waitForMove(g);
			run.call(() -> {
				g.onFinished();
				return null;
			});
			waitForDialog(WinDialog.class);
			assertEquals(3, pref("2_Star12"));
			// J42: a player who rated is not asked again (the check runs 2 s after the count).
			WinDialog win = dialog(WinDialog.class);
			run.waitFor(() -> win.getActions().size > 0, 10);
			run.waitFor(() -> win.getActions().size == 0, 10);
			assertEquals(0, pref("ShowRateCount"));
			tapIn(WinDialog.class, "next_icon");
			run.waitFor(() -> findOf(screen().getRoot(), app.dialogs.HardMapDialog.class) != null, 10);
			assertEquals(12, g.getLevelData().level);
			tapIn(app.dialogs.HardMapDialog.class, lang("yes"));
			run.waitFor(() -> run.game.getScreen() instanceof screens.LevelScreen, 10);
			assertTrue(run.call(() -> run.game.getClock().isHardUnlocked()));
		} finally {
			run.stop();
		}
	}

	@Test
	public void backOnTheOutOfMovesOfferDeclinesItAndOnTheGameOverGoesToTheMap() throws Exception {
		GameScreen2 g = play(12);
		try {
			// J45 on the play dialogs: the offer's back is its No (J39), the game over's its No (J43).
			playLastMove(g);
			waitForDialog(ExtraMoveDialog.class);
			back(g);
			waitForDialog(GameOverDialog.class);
			assertFalse(has(ExtraMoveDialog.class));
			back(g);
			run.waitFor(() -> run.game.getScreen() instanceof screens.ResultScreen, 10);
		} finally {
			run.stop();
		}
	}
}
