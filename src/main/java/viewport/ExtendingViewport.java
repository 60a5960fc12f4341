package viewport;

import f4.p0_2;

import h3.a_2;
import h3.j_2;

import w3.m_2;

public class ExtendingViewport extends BaseViewport {
	private p0_2 scaling = p0_2.b;
	private float minWorldWidth, minWorldHeight;
	private float maxWorldWidth, maxWorldHeight;

	/** Creates a new viewport using a new {@link j_2} camera. */
	public ExtendingViewport (float minWorldWidth, float minWorldHeight, float maxWorldWidth, float maxWorldHeight) {
		this(minWorldWidth, minWorldHeight, maxWorldWidth, maxWorldHeight, new j_2());

	}

	/** Creates a new viewport using the specified camera. */
	public ExtendingViewport (float minWorldWidth, float minWorldHeight, float maxWorldWidth, float maxWorldHeight, a_2 camera) {
		this.minWorldWidth = minWorldWidth;
		this.minWorldHeight = minWorldHeight;
		this.maxWorldWidth = maxWorldWidth;
		this.maxWorldHeight = maxWorldHeight;

		setViewport(camera);
	}

	@Override
	public void update (int screenWidth, int screenHeight, boolean centerCamera) {
		float viewportWidth = minWorldWidth;
		float viewportHeight = minWorldHeight;

		m_2 scaled = scaling.a(viewportWidth, viewportHeight, screenWidth, screenHeight);
		int viewportX = Math.round(scaled.a);
		int viewportY = Math.round(scaled.b);

		// Width is extended first. The height pass then reads the widened viewportX and
		// viewportWidth, whose ratio this pass keeps.
		if (viewportX < screenWidth) {
			float toViewportSpace = viewportY / viewportHeight;
			float toWorldSpace = viewportHeight / viewportY;
			float lengthen = (screenWidth - viewportX) * toWorldSpace;
			// A max of zero or less leaves the extension uncapped.
			if (maxWorldWidth > 0) lengthen = Math.min(lengthen, maxWorldWidth - minWorldWidth);
			viewportWidth += lengthen;
			viewportX += Math.round(lengthen * toViewportSpace);
		}

		// E.g. if scaling yields 720x1199 for a 640x1066 world on a 720x1440 screen: 241 * 640/720
		// ≈ 214 is under the 278 cap, giving height ≈ 1280 and viewportY 1440.
		if (viewportY < screenHeight) {
			float toViewportSpace = viewportX / viewportWidth;
			float toWorldSpace = viewportWidth / viewportX;
			float lengthen = (screenHeight - viewportY) * toWorldSpace;
			if (maxWorldHeight > 0) lengthen = Math.min(lengthen, maxWorldHeight - minWorldHeight);
			viewportHeight += lengthen;
			viewportY += Math.round(lengthen * toViewportSpace);
		}

		setWorldSize(viewportWidth, viewportHeight);

		// Center.
		setScreenBounds((screenWidth - viewportX) / 2, (screenHeight - viewportY) / 2, viewportX, viewportY);

		apply(centerCamera);
	}

}
