/*
 * Changes the scene to the home scene when run; RewardAdListener schedules it two seconds after a
 * rewarded video is granted.
 */
package app.board;

import app.ui.SceneManager;
import com.badlogic.gdx.Gdx;
import com.cyrira.fruitwonderland.GameApp;

class GoHomeRunnable implements Runnable {

    // === Fields ===
    final RewardAdListener listener;

    // === Constructor ===
    GoHomeRunnable(RewardAdListener listener) {
        this.listener = listener;
    }

    // === Logic Run: Redirect to Home ===
    @Override
    public void run() {
        ((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.HOME);
    }
}
