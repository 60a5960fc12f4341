package screens;

import app.dialogs.BaseDialog;
import app.game.level.BoardEvents;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.function.Predicate;

import org.junit.After;

import support.HeadlessGame;

/** What the menu tests share: a game started on a store holding given values, and waits on its scenes. */
abstract class MenuTest {
	protected HeadlessGame run;

	@After
	public void stop() throws Exception {
		if (run != null) run.stop();
		HeadlessGame.noGameInstalled = false;
	}

	/** Clears the store, saves the given "key=value" pairs, starts the game and waits for its first menu. */
	protected void start(String... saved) throws Exception {
		HeadlessPreferences prefs = HeadlessGame.store();
		prefs.clear();
		prefs.flush();
		restart(saved);
	}

	/** Starts the game again on the store as it is, with the given pairs saved first. */
	protected void restart(String... saved) throws Exception {
		if (run != null) run.stop();
		HeadlessPreferences prefs = HeadlessGame.store();
		for (String pair : saved) prefs.putString(pair.split("=")[0], pair.split("=", 2)[1]);
		prefs.flush();
		run = HeadlessGame.resume();
		run.waitFor(() -> run.game.getScreen() instanceof MainScreen || run.game.getScreen() instanceof IntroScreen, 60);
	}

	/** A value as saved on disk, read on the game's thread so that no flush of the game is half written. */
	protected String saved(String key) {
		try {
			return run.call(() -> HeadlessGame.store().getString(key, null));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected void waitScreen(Class<?> screen) throws Exception {
		run.waitFor(() -> screen.isInstance(run.game.getScreen()), 10);
	}

	protected <T extends BaseDialog> T dialog(Class<T> type) throws Exception {
		run.waitFor(() -> find(type) != null, 5);
		return find(type);
	}

	protected void closed(Class<? extends BaseDialog> type) throws Exception {
		run.waitFor(() -> find(type) == null, 5);
	}

	protected <T extends Actor> T find(Class<T> type) {
		return find(type, a -> true);
	}

	protected <T extends Actor> T find(Class<T> type, Predicate<T> match) {
		try {
			return run.find(type, match);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the scene shows the image (region or file) or the text. */
	protected boolean shows(String regionOrText) {
		try {
			run.button(regionOrText);
			return true;
		} catch (AssertionError e) {
			return false;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the first label that starts so, or null. */
	protected String text(String start) {
		Label label = find(Label.class, l -> l.getText().toString().startsWith(start));
		return label == null ? null : label.getText().toString();
	}

	protected void back() throws Exception {
		run.call(() -> run.scene().keyDown(Input.Keys.BACK));
	}

	/** Answers the last rewarded video as the ad SDK does: only its reward callback rewards. */
	protected void watchVideo(boolean toTheEnd) throws Exception {
		BoardEvents.AdListener ad = (BoardEvents.AdListener) run.hostArgs.get("showRewardedVideo")[0];
		run.call(() -> {
			if (toTheEnd) ad.onRewarded();
			else ad.onAdClosed();
			return null;
		});
	}

	protected int coins() throws Exception {
		return run.call(() -> run.game.getClock().getCoins());
	}
}
