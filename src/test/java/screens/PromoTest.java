/*
 * Marks every promoted game as not installed before each start. It taps each promotion image on
 * home, in the exit dialog and on both maps, and waits for the store-page call carrying that
 * game's id. stop() in MenuTest clears the flag again.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.board.BackgroundPicker;
import app.dialogs.ExitDialog;

import org.junit.Before;
import org.junit.Test;

import support.HeadlessGame;

/** Promoted games (J26), none installed: Home picker, exit dialog options, the map tiles and picker. */
public class PromoTest extends MenuTest {
	@Before
	public void noneInstalled() {
		HeadlessGame.noGameInstalled = true;
	}

	private void tapOpens(String image, String page) throws Exception {
		run.tap(image);
		// Only a host call carrying this exact page id ends the wait.
		run.waitFor(() -> run.hostCalled("openStorePage[" + page + "]"), 5);
	}

	@Test
	public void homePickerAndExitOptionsOpenTheirGames() throws Exception {
		start("launch_count=4");
		BackgroundPicker picker = find(BackgroundPicker.class);
		assertTrue(picker.isVisible());
		tapOpens("backgrounds/com.cyrira.jewelsatlantic.png", "com.cyrira.jewelsatlantic");
		run.tap("PRGame_close");
		// The close button removes the picker from the scene rather than only hiding it.
		run.waitFor(() -> !picker.hasParent(), 5);

		back();
		dialog(ExitDialog.class);
		run.waitFor(() -> shows("backgrounds/pr_com.cyrira.witchforest.jpg") || shows("backgrounds/pr_com.cyrira.jewelsancient.jpg"), 5);
		// The dialog shows one of two promotions; the id is taken from whichever image appears.
		String id = shows("backgrounds/pr_com.cyrira.witchforest.jpg") ? "com.cyrira.witchforest" : "com.cyrira.jewelsancient";
		tapOpens("backgrounds/pr_" + id + ".jpg", id);
	}

	@Test
	public void mapTilesAndPickerOpenTheirStorePages() throws Exception {
		start("launch_count=4", "HardMap=true");
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		tapOpens("backgrounds/pr_jewels.png", "com.example.jewelsancient");
		tapOpens("backgrounds/pr_com.cyrira.bubbleprehistoric.jpg", "com.example.bubbleprehistoric");
		// The map's picker records its game as displayed once.
		assertEquals("1", saved("display_com.cyrira.jewelsatlantic"));
		tapOpens("backgrounds/com.cyrira.jewelsatlantic.png", "com.cyrira.jewelsatlantic");

		run.tap("hard_map");
		waitScreen(LevelScreen.class);
		tapOpens("backgrounds/pr_jewels.png", "com.cyrira.jewelsancient");
		tapOpens("backgrounds/pr_com.cyrira.fruitblock.jpg", "com.cyrira.fruitblock");
	}
}
