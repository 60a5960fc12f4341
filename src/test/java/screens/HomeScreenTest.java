/*
 * Starts on the home scene and checks that play opens the normal map and that settings open from
 * both home and the map. It also checks that back raises the exit dialog, whose extra buttons keep
 * it open and whose Yes ends the game.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialogs.ExitDialog;
import app.dialogs.SettingsDialog;
import app.spine.SpineFruit;

import org.junit.Test;

/** Home: play (J9), settings (J10), the exit dialog (J14). */
public class HomeScreenTest extends MenuTest {
	@Test
	public void playOpensTheNormalMap() throws Exception {
		start();
		assertNotNull(find(SpineFruit.class));
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		assertTrue(run.hostCalled("setCurrentScreen[Level]"));
	}

	@Test
	public void gearOnHomeAndIconOnTheMapOpenSettings() throws Exception {
		start();
		// Cancel must close the home settings dialog before the map's own icon is tried.
		run.tap("home_setting");
		dialog(SettingsDialog.class);
		run.tap("Cancel");
		closed(SettingsDialog.class);
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		run.tap("setting_icon");
		dialog(SettingsDialog.class);
	}

	@Test
	public void backOffersExitRateAndMoreGames() throws Exception {
		start("TurnOffPlusCoin=true");
		back();
		dialog(ExitDialog.class);
		assertTrue(run.hostCalled("logDialog[AskExitDlg]"));
		run.tap("freemoregame");
		run.waitFor(() -> run.hostCalled("openMoreGames"), 5);
		assertTrue(run.hostCalled("logStringEvent[my_game, rate_dialog, more_game]"));
		run.tap("Rate now");
		run.waitFor(() -> run.hostCalled("rateApp"), 5);
		assertTrue(run.hostCalled("logStringEvent[my_game, rate_dialog, rate_exit]"));
		// The more-games and rate buttons leave the dialog open; only No closes it, and without
		// exiting.
		run.tap("No");
		closed(ExitDialog.class);
		assertFalse(run.hostCalled("exitGame"));

		back();
		dialog(ExitDialog.class);
		run.tap("Yes");
		run.waitFor(() -> run.hostCalled("exitGame"), 5);
		// Choosing Yes saves TurnOffPlusCoin back as false, overwriting the seeded true.
		assertEquals("false", saved("TurnOffPlusCoin"));
	}
}
