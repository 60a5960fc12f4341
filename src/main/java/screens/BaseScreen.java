package screens;

import app.board2.GameScreen;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.assets.AssetManager;

public abstract class BaseScreen implements Screen {
    protected GameScreen scene = null;
    /**
     * Starts true so the setup in render() cannot run until show() clears it.
     */
    private boolean pendingInit = true;
    private boolean transitioning = false;

    private AssetManager assets = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();

    @Override
    public void hide() {
        if (scene != null) {
            scene.clear();
            scene.hide();
            scene = null;
        }

        // Undoes show(): the attachment made there is cleared and flag 4 is set back to false.
        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchKey(4, false);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void resize(int width, int height) {
        if (scene != null) {
            scene.getViewport().update(width, height, true);
        }
    }

    protected GameScreen createScene() {
        return new GameScreen();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        // GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(16384);
        if (scene != null) {
            // The setup runs once per show(), only after assets report ready. pendingInit goes
            // back to true before any setup call.
            if (!pendingInit && assets.update()) {
                pendingInit = true;
                scene.dismissOverlay();
                scene.onExit();
                scene.getRoot().getColor().a = 0.3f;
                scene.onUpdate();
                scene.getRoot().addAction(Actions.alpha(1.0f, 0.3f));
                transitioning = true;
            }

            scene.act(delta);

            // Checked again in case the update cleared scene.
            if (scene != null) {
                scene.draw();
            }
        }
    }

    @Override
    public void pause() {
        if (scene != null) {
            scene.onPause();
        }
    }

    @Override
    public void resume() {
        if (scene != null) {
            scene.onResume();
        }
    }

    @Override
    public void show() {
        if (scene == null) {
            // A scene set in a constructor is kept. A new one is made only after hide() has nulled
            // it.
            scene = createScene();
        }

        scene.showOverlay();
        scene.startLoading();
        pendingInit = false;

        Gdx.input.setInputProcessor(scene);
        Gdx.input.setCatchKey(4, true);
    }
}
