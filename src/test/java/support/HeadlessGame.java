package support;

import app.game.level.BoardEvents;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.cyrira.fruitwonderland.GameApp;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the real GameApp on libGDX's headless backend (no window; GL calls do nothing) with a
 * BoardEvents host that records every call and gives the neutral answer.
 */
public final class HeadlessGame {
	public static final String PREFS = "FruitWonderland";
	public final List<String> hostCalls = new ArrayList<>();
	public final GameApp game;
	private final HeadlessApplication app;

	private HeadlessGame() {
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> {
					if (args != null && args.length == 3 && args[2] instanceof IntBuffer) ((IntBuffer) args[2]).put(0, 1);
					Class<?> type = method.getReturnType();
					return type == int.class ? 1 : type == boolean.class ? false : type == float.class ? 0f : type == String.class ? "" : null;
				});
		BoardEvents host = (BoardEvents) Proxy.newProxyInstance(BoardEvents.class.getClassLoader(), new Class<?>[] {BoardEvents.class},
				(proxy, method, args) -> {
					synchronized (hostCalls) {
						hostCalls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
					}
					Class<?> type = method.getReturnType();
					return type == boolean.class ? false : type == String.class ? "en" : null;
				});
		game = new GameApp(host);
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		app = new HeadlessApplication(game, config);
	}

	/** Clears the save store, then starts the game. */
	public static HeadlessGame start() {
		HeadlessPreferences prefs = new HeadlessPreferences(PREFS, ".prefs/");
		prefs.clear();
		prefs.flush();
		return new HeadlessGame();
	}

	/** Starts the game on the save store as it is. */
	public static HeadlessGame resume() {
		return new HeadlessGame();
	}

	/** Runs on the game's thread and waits for the result. */
	public <T> T call(Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	public void waitFor(BooleanSupplier condition, float seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!call(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	public boolean hostCalled(String prefix) {
		synchronized (hostCalls) {
			return hostCalls.stream().anyMatch(c -> c.startsWith(prefix));
		}
	}

	public void stop() throws InterruptedException {
		app.exit();
		Thread.sleep(200);
	}
}
