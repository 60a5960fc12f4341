/*
 * Opens the normal map, whose keys carry the chapter prefix 2, on a seeded store. It checks locks
 * and stars, the questions asked before the hard map and challenge mode, video coins on both maps,
 * and what entry does with the last level and pending unlocks. level() and stars() read buttons
 * through their child actors.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.board.BackgroundPicker;
import app.board.LevelButton;
import app.dialogs.ChallengeDialog;
import app.dialogs.HardMapDialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import org.junit.Test;

import support.HeadlessGame;

/** The normal map: levels (J18), hard map tile (J19), mode switch (J20), video coins (J21), entry (J25). */
public class LevelMapTest extends MenuTest {
	private void openMap(String... saved) throws Exception {
		start(saved);
		run.tap("home_play");
		waitScreen(ResultScreen.class);
	}

	/**
	 * Picks the button holding a Label whose text equals n exactly, so level(1) does not match the
	 * button labelled "10".
	 */
	private LevelButton level(int n) {
		return find(LevelButton.class, b -> b.getChildren().select(a -> a instanceof Label
				&& ((Label) a).getText().toString().equals("" + n)).iterator().hasNext());
	}

	private static int stars(Group button) {
		int n = 0;
		// Counts only children whose shown image is star_active; the seeded 2_Star1=3 gives 3.
		for (Actor a : button.getChildren()) if ("star_active".equals(HeadlessGame.shown(a))) n++;
		return n;
	}

	@Test
	public void unlockedLevelsOpenWithTheirStarsAndLockedOnesRefuse() throws Exception {
		openMap("2_Active2=true", "2_Star1=3", "2_Star2=1");
		// Entry unlocks the first level even though only level 2 was seeded.
		assertEquals("true", saved("2_Active1"));
		assertEquals(3, stars(level(1)));
		assertEquals(1, stars(level(2)));
		assertFalse(level(3).unlocked);
		assertFalse(run.tap(level(3)));
		assertTrue(run.tap(level(2)));
		waitScreen(OptionScreen.class);
		assertEquals("2", saved("CurrentChapter"));
		assertEquals("2", saved("2_LastLevel"));
	}

	@Test
	public void hardMapTileAsksFirstThenOpensTheHardMap() throws Exception {
		openMap("2_Progress=12");
		run.tap("hard_map");
		dialog(HardMapDialog.class);
		run.tap("No");
		closed(HardMapDialog.class);
		// No leaves the hard map locked; after Yes the unlock is saved, so after the restart the
		// tile opens the map with no dialog.
		assertFalse(run.game.getClock().isHardUnlocked());
		run.tap("hard_map");
		dialog(HardMapDialog.class);
		run.tap("Yes");
		waitScreen(LevelScreen.class);
		assertTrue(run.hostCalled("logStringEvent[my_game, challenge, hardmap]"));

		restart();
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		run.tap("hard_map");
		waitScreen(LevelScreen.class);
		assertNull(find(HardMapDialog.class));
	}

	@Test
	public void modeButtonSwitchesToChallengeOnYesOnly() throws Exception {
		openMap("2_Progress=10");
		run.tap("Normal");
		dialog(ChallengeDialog.class);
		run.tap("No");
		closed(ChallengeDialog.class);
		assertFalse(run.game.getClock().isChallengeMode());
		run.tap("Normal");
		dialog(ChallengeDialog.class);
		run.tap("Yes");
		closed(ChallengeDialog.class);
		assertEquals("true", saved("ChallengeMode"));
		assertTrue(run.hostCalled("logStringEvent[my_game, challenge, challenge]"));
		assertTrue(shows("Challenge"));
		assertFalse(shows("Normal"));
	}

	@Test
	public void videoGivesOneHundredCoinsOnEachMapOnlyWhenWatched() throws Exception {
		openMap("HardMap=true");
		for (Class<?> map : new Class<?>[] {ResultScreen.class, LevelScreen.class}) {
			waitScreen(map);
			run.tap("x100");
			run.waitFor(() -> run.hostCalled("showRewardedVideo"), 5);
			assertTrue(run.hostCalled("logStringEvent[my_ads, video_reward, level_screen_50_coin]"));
			int before = coins();
			watchVideo(false);
			watchVideo(true);
			// The x100 button goes away once rewarded; coins rise by exactly 100, both saved and
			// in memory, even though an early close came first.
			run.waitFor(() -> !shows("x100"), 5);
			assertEquals("" + (before + 100), saved("Coin"));
			assertEquals(before + 100, coins());
			run.hostCalls.clear();
			// With HardMap=true the tile opens the hard map without a dialog for the second round.
			if (map == ResultScreen.class) run.tap("hard_map");
		}
	}

	@Test
	public void entryScrollsToTheLastLevelAndAppliesPendingUnlocks() throws Exception {
		// The empty entry in "8,,10" is skipped: 8 and 10 unlock, 9 stays locked, and the key is
		// emptied.
		openMap("2_LastLevel=4", "2_Active4=true", "2_Active5=true", "PendingUnlocks=8,,10", "launch_count=4");
		ScrollPane scroll = find(ScrollPane.class);
		float first = run.call(scroll::getScrollPercentY);
		// With level 4 as the last played, the map starts scrolled partway, neither at the top nor
		// at the bottom.
		assertTrue(first > 0 && first < 1);
		// Child 1 of level 5, the unlocked level after the last played, is animated; that child of
		// level 4 is not.
		assertTrue(level(5).getChildren().get(1).hasActions());
		assertFalse(level(4).getChildren().get(1).hasActions());
		assertNotNull(find(BackgroundPicker.class));
		run.waitFor(() -> level(10).unlocked && level(8).unlocked && !level(9).unlocked, 5);
		assertEquals("", saved("PendingUnlocks"));
		assertEquals("true", saved("2_Active10"));
		// Once the pending unlocks are applied, the map is scrolled fully to the end.
		assertEquals(1, run.call(scroll::getScrollPercentY), 0);

		// Counts the earlier smart-wall calls so the wait sees exactly one more, made by opening
		// the map again, with argument 4.
		int walls = run.hostCallArgs.getOrDefault("showSmartWall", java.util.Collections.emptyList()).size();
		back();
		waitScreen(MainScreen.class);
		run.tap("home_play");
		run.waitFor(() -> run.hostCallArgs.getOrDefault("showSmartWall", java.util.Collections.emptyList()).size() == walls + 1, 5);
		assertEquals(4, run.hostArgs.get("showSmartWall")[0]);
	}
}
