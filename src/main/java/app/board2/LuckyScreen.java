package app.board2;

import app.board.DailyRewardScreen;
import app.board.TextureImage;
import app.game.assets.Assets;
import app.ui.AudioManager;
import app.ui.SceneManager;

import b4.Actor;

import com.cyrira.fruitwonderland.GameApp;

import y2.Gdx;

/**
 * Shows the daily reward panel over the level background. Back returns to level select.
 */
public class LuckyScreen extends GameScreen {
	private void addBackground() {
		Actor background = new TextureImage(Assets.getLevelBackground());
		background.setPosition((getScreenWidth() - background.getWidth()) / 2f, 0);
		addToStage(background);
	}

	@Override
	protected void onBack() {
		((GameApp)Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		((GameApp)Gdx.app.getApplicationListener()).trackScreen("Lucky");
		soundManager.updateMusic(AudioManager.Scene.Menu, true);
		addBackground();
		DailyRewardScreen reward = new DailyRewardScreen();
		addToStage(reward);
		// Called after the panel is added to the stage.
		reward.buildScreen();
	}
}
