package viewport;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu and play stages lay out in a 640x1066 world that may grow to 800x1344. */
public class ExtendingViewportTest {
	@BeforeClass
	public static void noWindow() {
		com.badlogic.gdx.utils.GdxNativesLoader.load();
		// No window here: GL calls do nothing and the screen reports no size of its own.
		Gdx.gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> null);
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
				(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
	}

	@Test
	public void worldGrowsWithTheScreenUpToItsMaximum() {
		ExtendingViewport viewport = new ExtendingViewport(640, 1066, 800, 1344);

		viewport.update(720, 1440, true);
		assertEquals(640, viewport.getWorldWidth(), 0.5f);
		assertEquals(1280, viewport.getWorldHeight(), 1f);
		assertEquals(320, viewport.getCamera().position.x, 0.5f);

		viewport.update(720, 2400, true);
		assertEquals(1344, viewport.getWorldHeight(), 0.01f);
		assertEquals(0, viewport.getScreenX());

		viewport.update(1440, 1066, true);
		assertEquals(800, viewport.getWorldWidth(), 0.01f);
		assertEquals(1066, viewport.getWorldHeight(), 0.01f);
		assertEquals((1440 - viewport.getScreenWidth()) / 2, viewport.getScreenX());
	}
}
