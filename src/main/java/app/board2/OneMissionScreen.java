/*
 * Loads the last recorded level of the current chapter from playerData as the level data, then
 * sets it up on entry after logging the visit.
 */
package app.board2;

import app.game.level.LevelInfo;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.Gdx;

public class OneMissionScreen extends GameScreen2 {


	@Override
	protected void createLevelData() {
		int chapterId = playerData.getCurrentChapter();
		int levelId = playerData.getLastLevel(chapterId);
		level = new LevelInfo();
		level.loadLevel(levelId, chapterId);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		((GameApp)Gdx.app.getApplicationListener()).logEvent("visit_page", "page", "OneMissionStage");
		((GameApp)Gdx.app.getApplicationListener()).setCurrentScreen("Game");
		setupLevel();
	}
}
