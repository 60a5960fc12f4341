package screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dialogs.ExitDialog;
import app.dialogs.SettingsDialog;

import org.junit.Test;

/** The back key on the menu scenes (J45): it closes the open dialog, else goes up one scene. */
public class BackKeyTest extends MenuTest {
	@Test
	public void backClosesTheOpenDialogElseLeavesTheScene() throws Exception {
		start();
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		run.tap("setting_icon");
		dialog(SettingsDialog.class);
		back();
		closed(SettingsDialog.class);
		assertTrue(run.game.getScreen() instanceof ResultScreen);
		back();
		waitScreen(MainScreen.class);
		back();
		dialog(ExitDialog.class);
		back();
		closed(ExitDialog.class);
		assertFalse(run.hostCalled("exitGame"));

		restart("LastDateRunGame=1");
		waitScreen(IntroScreen.class);
		back();
		waitScreen(ResultScreen.class);
	}
}
