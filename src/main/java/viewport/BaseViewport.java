package viewport;

import com.badlogic.gdx.math.Matrix4;

import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import com.badlogic.gdx.graphics.Camera;

import com.badlogic.gdx.graphics.glutils.HdpiUtils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The camera starts null and apply, calculateScissors and project all dereference it, so
 * setCamera must be called before any of them.
 */
public abstract class BaseViewport extends Viewport {
	private final Vector3 tempVec = new Vector3();

	public void apply (boolean centerCamera) {
		HdpiUtils.glViewport(getScreenX(), getScreenY(), getScreenWidth(), getScreenHeight());
		Camera c = getCamera();
		// The world size is written onto the camera before update() runs, so update() sees the
		// size from the latest setWorldSize.
		c.viewportWidth = getWorldWidth();
		c.viewportHeight = getWorldHeight();
		if (centerCamera) {
			// The camera is centred on the world midpoint, e.g. a 640 by 1066 world gives (320,
			// 533, 0).
			c.position.set(getWorldWidth() / 2, getWorldHeight() / 2, 0);
		}
		c.update();
	}

	public void calculateScissors(Matrix4 batchMatrix, Rectangle frame, Rectangle frameAlpha) {
		ScissorStack.calculateScissors(getCamera(), getScreenX(), getScreenY(), getScreenWidth(), getScreenHeight(), batchMatrix, frame, frameAlpha);
	}

	/**
	 * Configures this viewport's screen bounds using the specified screen size and calls {@link #apply(boolean)}.
	 *
	 * @param centerCamera Passed to {@link #apply(boolean)}.
	 */
	public abstract void update (int screenWidth, int screenHeight, boolean centerCamera);

	/** Transforms the specified world coordinate to a screen coordinate. */
	public Vector2 project(Vector2 worldCoords) {
		// tempVec is shared between calls, so project must not overlap with itself. worldCoords
		// is overwritten in place and returned.
		tempVec.set(worldCoords.x, worldCoords.y, 1);
		getCamera().project(tempVec, getScreenX(), getScreenY(), getScreenWidth(), getScreenHeight());
		worldCoords.set(tempVec.x, tempVec.y);
		return worldCoords;
	}

}
