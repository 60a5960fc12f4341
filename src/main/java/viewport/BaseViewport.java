package viewport;

import com.badlogic.gdx.math.Matrix4;

import e4.j_2;

import h3.a_2;

import u3.e_2;

import w3.l_2;
import w3.m_2;
import w3.n_2;

/**
 * The viewport field starts null and apply, drawFrame and toScreen all dereference it, so
 * setViewport must be called before any of them.
 */
public abstract class BaseViewport {
	private a_2 viewport;
	private float worldWidth, worldHeight;
	private int screenX, screenY, screenWidth, screenHeight;
	private final n_2 tempVec = new n_2();

	public void apply (boolean centerCamera) {
		e_2.b(screenX, screenY, screenWidth, screenHeight);
		a_2 c = viewport;
		// The world size is written onto the viewport object before c() runs, so c() sees the size
		// from the latest setWorldSize.
		c.j = worldWidth;
		c.k = worldHeight;
		if (centerCamera) {
			// The camera is centred on the world midpoint, e.g. a 640 by 1066 world gives (320,
			// 533, 0).
			c.a.q(worldWidth / 2, worldHeight / 2, 0);
		}
		c.c();
	}

	public void drawFrame(Matrix4 batchMatrix, l_2 frame, l_2 frameAlpha) {
		j_2.a(viewport, screenX, screenY, screenWidth, screenHeight, batchMatrix, frame, frameAlpha);
	}

	public a_2 getViewport() {
		return viewport;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenX() {
		return screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	public float getWorldHeight() {
		return worldHeight;
	}

	public float getWorldWidth() {
		return worldWidth;
	}
	public void setViewport (a_2 viewport) {
		this.viewport = viewport;
	}

	/**
	 * Configures this viewport's screen bounds using the specified screen size and calls {@link #apply(boolean)}.
	 *
	 * @param centerCamera Passed to {@link #apply(boolean)}.
	 */
	public abstract void update (int screenWidth, int screenHeight, boolean centerCamera);

	/** Sets the viewport's screen bounds.
	 *
	 * @param screenX The screen x coordinate of the view port.
	 * @param screenY The screen y coordinate of the view port.
	 * @param screenWidth width in pixel in screen coordinates. */
	public void setScreenBounds (int screenX, int screenY, int screenWidth, int screenHeight) {
		this.screenX = screenX;
		this.screenY = screenY;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/** Sets the viewport's world size.
	 * @param worldWidth world width which will be display in screen
	 * @param worldHeight world height which will be display in screen */
	public void setWorldSize (float worldWidth, float worldHeight) {
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
	}

	/** Transforms the specified world coordinate to a screen coordinate. */
	public m_2 toScreen(m_2 worldCoords) {
		// tempVec is shared between calls, so toScreen must not overlap with itself. worldCoords
		// is overwritten in place and returned.
		tempVec.q(worldCoords.a, worldCoords.b, 1);
		viewport.b(tempVec, screenX, screenY, screenWidth, screenHeight);
		worldCoords.i(tempVec.a, tempVec.b);
		return worldCoords;
	}

}
