package com.cyrira.fruitwonderland;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL (the platform's EGL binding is native, and its javax.microedition.khronos
 * classes are not instrumented). libGDX's AndroidGraphics asks EGL once, before it makes its
 * GLSurfaceView, whether an OpenGL ES 2.0 config exists; this shadow answers yes, and leaves the
 * rest of AndroidGraphics as it is. No surface is ever made under Robolectric, so the GL thread
 * waits and the game's create() does not run. Use with
 * {@code @Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")}.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
