/*
 * Shows the daily reward screen over the level background, and back returns to the level-select
 * scene.
 */
package app.board2;

import app.board.DailyRewardScreen;
import app.board.TextureImage;
import app.game.assets.Assets;
import app.ui.AudioManager;
import app.ui.SceneManager;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.Gdx;

public class LuckyScreen extends GameScreen {
	private void addBackground() {
		Actor background = new TextureImage(Assets.getLevelBackground());
		background.setPosition((getWidth() - background.getWidth()) / 2f, 0);
		addActor(background);
	}

	@Override
	protected void onBack() {
		((GameApp)Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		((GameApp)Gdx.app.getApplicationListener()).setCurrentScreen("Lucky");
		soundManager.updateMusic(AudioManager.Scene.Menu, true);
		addBackground();
		// The reward actor is attached to this screen before buildScreen is called on it.
		DailyRewardScreen reward = new DailyRewardScreen();
		addActor(reward);
		reward.buildScreen();
	}
}
