/*
 * Seeds the last start as more than six hours past so the game opens on the spin scene. It checks
 * that a spin saves exactly one reward and only once, and that a watched video doubles it. It also
 * checks that both exits go home and unload the wheel's asset pack.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The daily spin: the free spin (J15), doubling by video (J16), leaving (J17). */
public class LuckyScreenTest extends MenuTest {
	private static final String[] KEYS = {"Coin", "Color", "Hammer", "Thunder", "Boom"};

	/** The last start was more than six hours ago. */
	private static String longAgo() {
		// 7 * 3600 * 1000L is 25,200,000 ms, seven hours; the L keeps the product in long
		// arithmetic.
		return "LastDateRunGame=" + (System.currentTimeMillis() - 7 * 3600 * 1000L);
	}

	/** Spins and returns the key that won and its amount, once the reward is saved. */
	private String[] spin() throws Exception {
		waitScreen(IntroScreen.class);
		int[] before = new int[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) before[i] = run.game.getClock().getInteger(KEYS[i]);
		run.tap("Spin");
		run.waitFor(() -> text("You got +") != null, 10);
		String won = null;
		// Compares every key before and after the spin; a second changed key fails
		// assertEquals(null, won), and an unsaved key counts as 0.
		int amount = 0;
		for (int i = 0; i < KEYS.length; i++) {
			int now = Integer.parseInt(saved(KEYS[i]) == null ? "0" : saved(KEYS[i]));
			if (now != before[i]) {
				assertEquals(null, won);
				won = KEYS[i];
				amount = now - before[i];
			}
		}
		// Coins come in steps of 10 from 10 to 40; every other item comes as a single unit.
		assertTrue(won.equals("Coin") ? amount % 10 == 0 && amount >= 10 && amount <= 40 : amount == 1);
		assertEquals("You got +" + amount, text("You got +"));
		return new String[] {won, "" + amount};
	}

	@Test
	public void theFreeSpinSavesOneRewardAndSpinsOnlyOnce() throws Exception {
		start(longAgo());
		String[] won = spin();
		assertFalse(shows("Spin"));
		assertFalse(run.tap(run.button("center_circle")));
		restart();
		// start() cleared the store, so the saved total equals the amount won.
		assertEquals(Integer.parseInt(won[1]), run.game.getClock().getInteger(won[0]));
	}

	@Test
	public void aWatchedVideoDoublesTheRewardThenGoesHome() throws Exception {
		start(longAgo());
		String[] won = spin();
		int amount = Integer.parseInt(won[1]);
		run.tap("x2");
		run.waitFor(() -> run.hostCalled("showRewardedVideo"), 5);
		assertTrue(run.hostCalled("logStringEvent[my_ads, video_reward, spin]"));
		watchVideo(false);
		// Closing early keeps the single reward; onRewarded makes it 2 * amount and then returns
		// home.
		assertEquals(amount, run.game.getClock().getInteger(won[0]));
		watchVideo(true);
		assertEquals("" + 2 * amount, saved(won[0]));
		waitScreen(MainScreen.class);
	}

	@Test
	public void nextAndPlayLeaveForHomeAndUnloadTheWheel() throws Exception {
		start(longAgo());
		waitScreen(IntroScreen.class);
		run.tap("next_icon");
		waitScreen(MainScreen.class);
		assertFalse(run.game.getAssetManager().isLoaded("lucky.pak"));
		restart(longAgo());
		spin();
		run.tap("Play");
		waitScreen(MainScreen.class);
		assertFalse(run.game.getAssetManager().isLoaded("lucky.pak"));
	}
}
