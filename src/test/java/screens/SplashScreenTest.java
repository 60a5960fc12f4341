/*
 * Runs the game three times on one save store: a fresh start, a start after French was written to
 * the store, and a start with the last-run time set more than six hours back. Each run is stopped
 * in a finally block, so the next start finds the store fully written.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessPreferences;

import org.junit.Test;

import support.HeadlessGame;

/** J1: the splash preloads, picks the language and goes home, or to the lucky spin after 6 h. */
public class SplashScreenTest {
	@Test
	public void firstRunGoesHomeAndARunSixHoursLaterOpensTheLuckySpin() throws Exception {
		HeadlessGame run = HeadlessGame.start();
		long stored;
		try {
			run.waitFor(() -> run.game.getScreen() instanceof MainScreen, 60);
			stored = run.call(() -> run.game.getClock().getLong("LastDateRunGame", 0));
			// stored keeps the first run's time, so the third run can check that it moved forward.
			assertTrue(stored > 0);
			assertEquals("en", run.call(() -> run.game.getClock().getString("CurrentLanguage")));
			assertTrue(run.hostCalled("setCurrentScreen[Home]"));
		} finally {
			run.stop();
		}

		// A language saved earlier (French here) outlives a restart on an English device.
		HeadlessPreferences saved = HeadlessGame.store();
		saved.putString("CurrentLanguage", "fr");
		saved.flush();
		HeadlessGame again = HeadlessGame.resume();
		try {
			again.waitFor(() -> again.game.getScreen() instanceof MainScreen, 60);
			assertEquals("fr", again.call(() -> again.game.getClock().getString("CurrentLanguage")));
		} finally {
			again.stop();
		}

		HeadlessPreferences prefs = HeadlessGame.store();
		// 6 * 3600 * 1000 is 21,600,000 ms; one more minute keeps the gap past six hours however
		// long the start takes.
		prefs.putLong("LastDateRunGame", System.currentTimeMillis() - 6 * 3600 * 1000L - 60000);
		prefs.flush();
		HeadlessGame later = HeadlessGame.resume();
		try {
			later.waitFor(() -> later.game.getScreen() instanceof IntroScreen, 60);
			assertTrue(later.call(() -> later.game.getClock().getLong("LastDateRunGame", 0)) > stored);
		} finally {
			later.stop();
		}
	}
}
