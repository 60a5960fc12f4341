/*
 * Reaches the hard map straight from the normal map, with HardMap seeded so no question dialog
 * comes first. It then checks level locks, what a chosen level saves, and the footer buttons' host
 * calls on both maps.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.HardLevelButton;

import org.junit.Test;

/** The hard map (J27) and the footer buttons both maps share (J22–J24). */
public class HardMapTest extends MenuTest {
	private void openHardMap(String... saved) throws Exception {
		start(saved);
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		run.tap("hard_map");
		waitScreen(LevelScreen.class);
	}

	@Test
	public void unlockedHardLevelsOpenAndLockedOnesRefuse() throws Exception {
		openHardMap("HardMap=true", "1_Active2=true");
		// Entering the map unlocks its first level; this map's levels are chapter 1, as the
		// CurrentChapter check below shows.
		assertEquals("true", saved("1_Active1"));
		assertTrue(run.hostCalled("showSmartWall[4]"));
		HardLevelButton locked = find(HardLevelButton.class, b -> !b.unlocked);
		assertFalse(run.tap(locked));
		run.tap("2");
		waitScreen(OptionScreen.class);
		assertTrue(run.hostCalled("logScreenView[Page_GameStage"));
		assertEquals("1", saved("CurrentChapter"));
		assertEquals("2", saved("1_LastLevel"));
	}

	@Test
	public void footerButtonsReachTheHostOnBothMaps() throws Exception {
		openHardMap("HardMap=true");
		for (int map = 0; map < 2; map++) {
			// Cleared each round so the wait sees only this map's calls; back then leads from the
			// hard map to the normal map, and from there home.
			run.hostCalls.clear();
			run.tap("achieve_icon");
			run.tap("rate_icon");
			run.tap("share_icon");
			run.waitFor(() -> run.hostCalled("showAchievements") && run.hostCalled("rateApp") && run.hostCalled("shareGame"), 5);
			back();
			waitScreen(map == 0 ? ResultScreen.class : MainScreen.class);
		}
		restart("dontshowagain=true");
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		assertFalse(shows("rate_icon"));
	}
}
