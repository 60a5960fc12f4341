/*
 * Drives the settings dialog in a headless game run and checks what each choice writes to the save
 * store and whether it holds after a new run. The language test starts on a French device with
 * progress set, so the play button leads to ResultScreen. There it cancels the dialog once, then
 * picks English, and checks the strings, the mode button's label, the loaded language pack and the
 * language after a resume. The sound and music tests switch a toggle off and wait for the saved
 * flag. They then check the toggle's off image and the audio manager after a restart.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.board.TouchCell;
import app.dialogs.SettingsDialog;
import app.game.assets.Assets;
import app.ui.AudioManager;
import app.ui.LanguageManager;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

import support.HeadlessGame;

/** The settings dialog: language (J11), sound (J12), music (J13); what it saves outlives a restart. */
public class SettingsDialogTest extends MenuTest {
	@Test
	public void englishChosenOnTheMapReplacesTheDeviceLanguageAndStays() throws Exception {
		// start("fr") clears the save store and reports French as the device language, so the
		// first run saves fr as CurrentLanguage, as asserted below.
		run = HeadlessGame.start("fr");
		run.waitFor(() -> run.game.getScreen() instanceof MainScreen, 60);
		run.call(() -> {
			// Progress 10 under 2_Progress is written on the game thread before home_play is
			// tapped; with it, the tap is expected to lead to ResultScreen.
			run.game.getClock().putInteger("2_Progress", 10);
			return null;
		});
		run.tap("home_play");
		waitScreen(ResultScreen.class);
		assertEquals("Mode", upperLabel());
		assertEquals("fr", saved("CurrentLanguage"));

		run.tap("setting_icon");
		dialog(SettingsDialog.class);
		// Annuler is the French cancel label; the dialog is dismissed once and opened again before
		// en is chosen.
		run.tap("Annuler");
		closed(SettingsDialog.class);
		run.tap("setting_icon");
		dialog(SettingsDialog.class);
		run.tap("en");
		run.tap("OK");
		closed(SettingsDialog.class);
		assertEquals("en", saved("CurrentLanguage"));
		assertEquals("Yes", LanguageManager.getInstance().getString("yes"));
		// The label found by upperLabel goes from Mode to Normal, so the screen already shown is
		// relabelled in place.
		assertEquals("Normal", upperLabel());
		// All three checks run together on the game thread: the English pack is loaded, the French
		// one is unloaded, and the atlas Assets hands out is the English pack.
		assertTrue(run.call(() -> run.game.getAssetManager().isLoaded("language_en.pak")
				&& !run.game.getAssetManager().isLoaded("language_fr.pak")
				&& Assets.getLanguageAtlas() == run.game.getAssetManager().get("language_en.pak")));
		run.stop();

		run = HeadlessGame.resume();
		run.waitFor(() -> run.game.getScreen() instanceof MainScreen, 60);
		assertEquals("en", run.call(() -> LanguageManager.getInstance().getLanguage()));
	}

	/** The upper word of the map's mode button. */
	private String upperLabel() throws Exception {
		// Takes the first Label, depth first, whose parent is a TouchCell and whose y within that
		// parent is exactly 57; if no label matches, find gives null and this line throws
		// NullPointerException.
		return run.find(Label.class, l -> l.getY() == 57 && l.getParent() instanceof TouchCell).getText().toString();
	}

	@Test
	public void soundSwitchedOffPlaysNoEffectAndStaysOff() throws Exception {
		start();
		run.tap("home_setting");
		dialog(SettingsDialog.class);
		run.tap("btn_sound");
		// Polls every 50 ms for up to 5 s until the saved Sound value reads false, then checks the
		// audio state.
		run.waitFor(() -> "false".equals(saved("Sound")), 5);
		AudioManager audio = run.game.getAudioManager();
		// With sound off, the Select effect comes back null, read on the game thread.
		assertNull(run.call(() -> audio.getEffect(AudioManager.EffectType.Select)));
		assertNotNull(run.button("btn_sound_off"));

		restart();
		run.tap("home_setting");
		dialog(SettingsDialog.class);
		assertNotNull(run.button("btn_sound_off"));
		assertFalse(run.game.getAudioManager().isSoundEnabled());
	}

	@Test
	public void musicSwitchedOffStaysOff() throws Exception {
		start();
		run.tap("home_setting");
		dialog(SettingsDialog.class);
		run.tap("btn_music");
		run.waitFor(() -> "false".equals(saved("Music")), 5);
		assertNotNull(run.button("btn_music_off"));

		restart();
		run.tap("home_setting");
		dialog(SettingsDialog.class);
		assertFalse(run.game.getAudioManager().isMusicEnabled());
		// The off image is itself the button that turns music back on.
		run.tap("btn_music_off");
		run.waitFor(() -> "true".equals(saved("Music")), 5);
		assertTrue(run.game.getAudioManager().isMusicEnabled());
	}
}
