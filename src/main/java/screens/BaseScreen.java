package screens;

import app.board2.GameScreen;

import c4.b0_2;

import com.cyrira.fruitwonderland.GameApp;

import y2.i_2;
import y2.q_2;

import z2.d_2;

public abstract class BaseScreen implements q_2 {
    protected GameScreen scene = null;
    /**
     * Starts true so the setup in g() cannot run until show() clears it.
     */
    private boolean pendingInit = true;
    private boolean transitioning = false;

    private d_2 assets = ((GameApp) i_2.a.p()).getAssets();

    @Override
    public void N() {
        if (scene != null) {
            scene.a0();
            scene.G0();
            scene = null;
        }

        // Undoes show(): the attachment made there is cleared and flag 4 is set back to false.
        i_2.d.c(null);
        i_2.d.i(4, false);
    }

    @Override
    public void a() {

    }

    @Override
    public void c(int width, int height) {
        if (scene != null) {
            scene.l0().n(width, height, true);
        }
    }

    protected GameScreen createScene() {
        return new GameScreen();
    }

    @Override
    public void g(float delta) {
        i_2.g.glClearColor(0f, 0f, 0f, 1f);
        // GL_COLOR_BUFFER_BIT
        i_2.g.glClear(16384);
        if (scene != null) {
            // The setup runs once per show(), only after assets report ready. pendingInit goes
            // back to true before any setup call.
            if (!pendingInit && assets.h0()) {
                pendingInit = true;
                scene.u0();
                scene.w0();
                scene.k0().y().d = 0.3f;
                scene.x0();
                scene.k0().l(b0_2.c(1.0f, 0.3f));
                transitioning = true;
            }

            scene.R(delta);

            // Checked again in case the update cleared scene.
            if (scene != null) {
                scene.c0();
            }
        }
    }

    @Override
    public void pause() {
        if (scene != null) {
            scene.B0();
        }
    }

    @Override
    public void resume() {
        if (scene != null) {
            scene.C0();
        }
    }

    @Override
    public void show() {
        if (scene == null) {
            // A scene set in a constructor is kept. A new one is made only after N() has nulled
            // it.
            scene = createScene();
        }

        scene.E0();
        scene.z0();
        pendingInit = false;

        i_2.d.c(scene);
        i_2.d.i(4, true);
    }
}
