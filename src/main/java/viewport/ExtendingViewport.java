/*
 * A viewport that fits a minimum world size to the screen, then extends the world along whichever
 * axis leaves unused screen space, up to a maximum world size. It then centers the result and
 * applies the camera.
 */
package viewport;

import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.math.Vector2;

public class ExtendingViewport extends BaseViewport {
	private Scaling scaling = Scaling.fit;
	private float minWorldWidth, minWorldHeight;
	private float maxWorldWidth, maxWorldHeight;

	/** Creates a new viewport using a new {@link OrthographicCamera} camera. */
	public ExtendingViewport (float minWorldWidth, float minWorldHeight, float maxWorldWidth, float maxWorldHeight) {
		this(minWorldWidth, minWorldHeight, maxWorldWidth, maxWorldHeight, new OrthographicCamera());

	}

	/** Creates a new viewport using the specified camera. */
	public ExtendingViewport (float minWorldWidth, float minWorldHeight, float maxWorldWidth, float maxWorldHeight, Camera camera) {
		this.minWorldWidth = minWorldWidth;
		this.minWorldHeight = minWorldHeight;
		this.maxWorldWidth = maxWorldWidth;
		this.maxWorldHeight = maxWorldHeight;

		setCamera(camera);
	}

	@Override
	public void update (int screenWidth, int screenHeight, boolean centerCamera) {
		float viewportWidth = minWorldWidth;
		float viewportHeight = minWorldHeight;

		Vector2 scaled = scaling.apply(viewportWidth, viewportHeight, screenWidth, screenHeight);
		int viewportX = Math.round(scaled.x);
		int viewportY = Math.round(scaled.y);

		if (viewportX < screenWidth) {
			float toViewportSpace = viewportY / viewportHeight;
			float toWorldSpace = viewportHeight / viewportY;
			float lengthen = (screenWidth - viewportX) * toWorldSpace;
			// A maximum of zero or less leaves the extension uncapped.
			if (maxWorldWidth > 0) lengthen = Math.min(lengthen, maxWorldWidth - minWorldWidth);
			viewportWidth += lengthen;
			viewportX += Math.round(lengthen * toViewportSpace);
		}

		// Example: a 1080 by 2340 screen with a 640 by 1066 minimum fits at 1.6875, giving 1080 by
		// 1799. The 541 spare pixels are 320.6 world units, capped at 278, so the world becomes
		// 640 by 1344 and viewportY becomes 1799 + 469 = 2268.
		if (viewportY < screenHeight) {
			float toViewportSpace = viewportX / viewportWidth;
			float toWorldSpace = viewportWidth / viewportX;
			float lengthen = (screenHeight - viewportY) * toWorldSpace;
			if (maxWorldHeight > 0) lengthen = Math.min(lengthen, maxWorldHeight - minWorldHeight);
			viewportHeight += lengthen;
			viewportY += Math.round(lengthen * toViewportSpace);
		}

		// Any screen space left after capping becomes equal bars; in the example, (2340 - 2268)/2
		// gives a 36-pixel offset at top and bottom.
		setWorldSize(viewportWidth, viewportHeight);

		// Center.
		setScreenBounds((screenWidth - viewportX) / 2, (screenHeight - viewportY) / 2, viewportX, viewportY);

		apply(centerCamera);
	}

}
