package support;

import app.game.level.BoardEvents;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.cyrira.fruitwonderland.GameApp;

import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;
import app.board2.GameScreen;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the real GameApp on libGDX's headless backend (no window; GL calls do nothing) with a
 * BoardEvents host that records every call and gives the neutral answer.
 */
public final class HeadlessGame {
	private static final String PREFS = "FruitWonderland";
	/** The tests' own save store folder (in the home folder), apart from the desktop player's .prefs/. */
	private static final String PREFS_DIR = ".prefs-tests/";
	/** When set, the host answers at once that no promoted game is installed, as the Android host does. */
	public static volatile boolean noGameInstalled;
	public final List<String> hostCalls = new ArrayList<>();
	/** The arguments of the last call of each host method (e.g. the AdListener a rewarded video got). */
	public final Map<String, Object[]> hostArgs = new HashMap<>();
	/** The arguments of every host call, by method name, in call order. */
	public final Map<String, List<Object[]>> hostCallArgs = new HashMap<>();
	public final GameApp game;
	private final HeadlessApplication app;
	private volatile Thread gameThread;

	private HeadlessGame(String deviceLanguage) {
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
						hostArgs.put(method.getName(), args);
						hostCallArgs.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(args);
					}
					if (method.getName().equals("getDeviceLanguage")) return deviceLanguage;
					if (method.getName().equals("getDisplayLanguage")) return args[0];
					if (noGameInstalled && method.getName().equals("checkGameNotInstalled")) ((BoardEvents.BoardCallback) args[1]).onComplete();
					Class<?> type = method.getReturnType();
					return type == boolean.class ? false : type == String.class ? "en" : null;
				});
		game = new GameApp(host);
		// The unpaid store stand-in, as the desktop start hands it over.
		game.billing = new PurchaseManagerGoogleBilling(null);
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		config.preferencesDirectory = PREFS_DIR;
		app = new HeadlessApplication(game, config);
	}

	/** Clears the save store, then starts the game. */
	public static HeadlessGame start() {
		return start("en");
	}

	/** Clears the save store, then starts the game on a device set to the given language. */
	public static HeadlessGame start(String deviceLanguage) {
		HeadlessPreferences prefs = store();
		prefs.clear();
		prefs.flush();
		return new HeadlessGame(deviceLanguage);
	}

	/** The save store the game reads and writes here, as it is on disk. */
	public static HeadlessPreferences store() {
		return new HeadlessPreferences(PREFS, PREFS_DIR);
	}

	/** Starts the game on the save store as it is. */
	public static HeadlessGame resume() {
		return new HeadlessGame("en");
	}

	/** Runs on the game's thread and waits for the result. */
	public <T> T call(Callable<T> work) throws Exception {
		if (Thread.currentThread() == gameThread) return work.call();
		CompletableFuture<T> result = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			gameThread = Thread.currentThread();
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

	/** The scene (stage) the current screen shows. */
	public GameScreen scene() throws Exception {
		return call(this::sceneNow);
	}

	/** The scene (stage) the current screen shows, read on the calling thread (the game's, as in waitFor). */
	public GameScreen sceneNow() {
		try {
			java.lang.reflect.Field field = screens.BaseScreen.class.getDeclaredField("scene");
			field.setAccessible(true);
			return (GameScreen) field.get(game.getScreen());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first actor of the current scene (depth first) of the given type that matches. */
	public <T extends Actor> T find(Class<T> type, java.util.function.Predicate<T> match) throws Exception {
		GameScreen stage = scene();
		return call(() -> find(stage.getRoot(), type, match));
	}

	/** The first actor of the type that matches, the actor itself or one inside it (on the game thread). */
	public static <T extends Actor> T find(Actor actor, Class<T> type, java.util.function.Predicate<T> match) {
		if (type.isInstance(actor) && match.test(type.cast(actor))) return type.cast(actor);
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren()) {
				T found = find(child, type, match);
				if (found != null) return found;
			}
		return null;
	}

	/** What an image actor shows: its atlas region's name or its texture's file; else null. */
	public static String shown(Actor actor) {
		TextureRegion region = null;
		if (actor instanceof SpriteImage) region = ((SpriteImage) actor).getSprite();
		if (actor instanceof TextureImage) try {
			java.lang.reflect.Field field = TextureImage.class.getDeclaredField("texture");
			field.setAccessible(true);
			region = (TextureRegion) field.get(actor);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		if (region instanceof TextureAtlas.AtlasRegion) return ((TextureAtlas.AtlasRegion) region).name;
		if (region != null && region.getTexture().getTextureData() instanceof FileTextureData)
			return ((FileTextureData) region.getTexture().getTextureData()).getFileHandle().path();
		return null;
	}

	/** The button showing the image (region or file) or the text given: the nearest TouchCell around it, else the actor itself. */
	public Actor button(String regionOrText) throws Exception {
		Actor shown = find(Actor.class, a -> regionOrText.equals(shown(a))
				|| a instanceof Label && ((Label) a).getText().toString().equals(regionOrText));
		if (shown == null) throw new AssertionError("nothing shows " + regionOrText);
		Actor cell = shown;
		while (cell != null && !(cell instanceof TouchCell)) cell = cell.getParent();
		return cell != null ? cell : shown;
	}

	/**
	 * Touches the stage at the centre of the actor, as a finger would (touchDown, then touchUp),
	 * and says whether the actor was what the stage hit there (false: covered or untouchable).
	 */
	public boolean tap(Actor actor) throws Exception {
		return call(() -> {
			Stage stage = actor.getStage();
			stage.getViewport().update((int) stage.getWidth(), (int) stage.getHeight(), true);
			Vector2 at = centre(actor);
			Actor hit = stage.hit(at.x, at.y, true);
			Vector2 screen = stage.stageToScreenCoordinates(at.cpy());
			stage.touchDown((int) screen.x, (int) screen.y, 0, 0);
			stage.touchUp((int) screen.x, (int) screen.y, 0, 0);
			return hit != null && (hit == actor || hit.isDescendantOf(actor));
		});
	}

	/**
	 * Taps the button showing the region or text once it is on screen and still (nothing around it
	 * moving); it must take the touch.
	 */
	public void tap(String regionOrText) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			Actor button = safeButton(regionOrText);
			if (button != null && call(() -> {
				// a finger scrolls a list until the button is in the middle of it
				for (Actor up = button.getParent(); up != null; up = up.getParent())
					if (up instanceof ScrollPane) {
						Vector2 at = button.localToAscendantCoordinates(((ScrollPane) up).getActor(), new Vector2());
						((ScrollPane) up).scrollTo(at.x, at.y, button.getWidth(), button.getHeight(), true, true);
						((ScrollPane) up).updateVisualScroll();
					}
				Actor hit = button.getStage() == null ? null : button.getStage().hit(centre(button).x, centre(button).y, true);
				return still(button) && hit != null && hit.isDescendantOf(button);
			})) {
				if (!tap(button)) throw new AssertionError(regionOrText + " did not take the touch");
				return;
			}
			if (System.currentTimeMillis() > end) throw new AssertionError(regionOrText + " not ready to tap");
			Thread.sleep(50);
		}
	}

	/** The arguments of the last call of a host method. */
	public Object[] lastArgs(String method) {
		synchronized (hostCalls) {
			if (!hostArgs.containsKey(method)) throw new AssertionError(method + " was not called");
			return hostArgs.get(method);
		}
	}

	private Actor safeButton(String regionOrText) {
		try {
			return button(regionOrText);
		} catch (Throwable t) {
			return null;
		}
	}

	private static Vector2 centre(Actor actor) {
		return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
	}

	private static boolean still(Actor actor) {
		for (Actor up = actor.getParent(); up != null; up = up.getParent())
			if (up.getActions().size > 0) return false;
		return true;
	}

	public void stop() throws InterruptedException {
		app.exit();
		// The game saves on its way out: the next start must not find that write still to come.
		if (gameThread != null) gameThread.join(10000);
	}
}
