package screens;

import app.board2.GameScreen;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.assets.AssetManager;

public abstract class BaseScreen implements Screen {
    protected GameScreen scene = null;
    /**
     * Starts true so the setup in render() cannot run until show() clears it.
     */
    private boolean setupDone = true;
    private boolean transitioning = false;

    private AssetManager assets = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();

    @Override
    public void hide() {
        if (scene != null) {
            scene.clear();
            scene.hide();
            scene = null;
        }

        // Undoes show(): the attachment made there is cleared and the back key is no longer caught.
        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchKey(Input.Keys.BACK, false);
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
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (scene != null) {
            // The setup runs once per show(), only after assets report ready. setupDone goes
            // back to true before any setup call.
            if (!setupDone && assets.update()) {
                setupDone = true;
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
        setupDone = false;

        Gdx.input.setInputProcessor(scene);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }
}
