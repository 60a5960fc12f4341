/*
 * Builds the home stage on each enter. It clears the stage and starts menu music. It then lays out
 * a cover-scaled background, a centered 640 by 1066 content group with the pulsing play button and
 * title, a looping animation and a settings button in the bottom-left corner. Play switches to the
 * level scene, settings opens a settings dialog, and back opens an exit dialog.
 */
package app.board2;

import app.board.BackgroundPicker;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;

import app.dialogs.ExitDialog;
import app.dialogs.SettingsDialog;

import app.game.assets.Assets;
import app.game.assets.UiFactory;

import app.ui.AudioManager;
import app.ui.SceneManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.utils.Align;

public class HomeScreen extends GameScreen {
	private boolean initialized = false;

	@Override
	protected void onBack() {
		addActor(new ExitDialog());
	}

	@Override
	protected void onHidden() {
		/*nothing*/
	}

	@Override
	public void onEnter() {
		super.onEnter();
		((GameApp)Gdx.app.getApplicationListener()).logScreenView("Page_HomeStage",getClass().getSimpleName());
		((GameApp)Gdx.app.getApplicationListener()).setCurrentScreen("Home");

		// clear() drops every actor from a previous enter so layouts do not stack.
		clear();

		((GameApp)Gdx.app.getApplicationListener()).onScreenChanged();
		soundManager.updateMusic(AudioManager.Scene.Menu, true);

		TextureImage background = new TextureImage(Assets.getHomeBackground());
		// The larger of the two ratios is used so the background covers the stage. For example, a
		// 640 by 1066 image on an 800 by 1200 stage gets 1.25 and becomes 800 by 1332.5. Because
		// it is anchored at y 0, its top 132.5 is cut off.
		float scale = getWidth() / background.getWidth();
		if (scale < getHeight() / background.getHeight())
			scale = getHeight() / background.getHeight();
		background.setSize(background.getWidth() * scale, background.getHeight() * scale);
		background.setPosition(-(background.getWidth() - getWidth()) / 2, 0);
		addActor(background);

		Group content = new Group();
		// These offsets center the design box; on an 800 by 1344 stage the group sits at 80, 139.
		float offsetY = (getHeight() - 1066) / 2;
		content.setPosition((getWidth() - 640) / 2,offsetY);
		addActor(content);

		Actor homeAnim = UiFactory.createSpriteNodeFromPak( "home_anim", "home_anim");
		homeAnim.setPosition((getWidth() - homeAnim.getWidth())/2, 0);
		// The animation is added to the stage itself, on top of the content, and ignores touches
		// so taps reach the buttons beneath it.
		homeAnim.setTouchable(Touchable.disabled);
		addActor(homeAnim);

		TouchCell play = new TouchCell(Assets.getLevelAtlas().findRegion("home_play"));
		play.setPosition((640 - play.getWidth()) / 2, 249);
		// Declared final before assignment so the click runnable below can refer to it.
		final TouchCell settings;
		play.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
			}
		}));
		// A centered origin makes the alternating 1.06 stretch, two seconds each way, pulse around
		// the button's middle.
		play.setOrigin(Align.center);
		play.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.06f, 1f, 2f), Actions.scaleTo(1f,
				1.06f, 2f))));
		content.addActor(play);
		int launchCount = playerData.getInteger("launch_count");
		if(launchCount >= 3) {
			Actor pickFreeGameBtn = new BackgroundPicker("com.cyrira.jewelsatlantic");
			// Placed 20 from the right edge of the design box and 110 above the play button's getY().
			pickFreeGameBtn.setPosition(640 - pickFreeGameBtn.getWidth() - 20, play.getY() + 110);
			content.addActor(pickFreeGameBtn);
		}

		Actor title = new SpriteImage(Assets.getLevelAtlas().findRegion("home_title_game"));
		title.setPosition((640 - title.getWidth()) / 2,550);
		title.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.01f, 1.01f, 2f), Actions.scaleTo(0.99f,
				0.99f, 3f))));
		content.addActor(title);

		Actor settingsBackground = new TextureImage(Assets.getLevelAtlas().findRegion("home_setting_bg"));
		settingsBackground.setSize(settingsBackground.getWidth()+25,settingsBackground.getHeight()+25);
		addActor(settingsBackground);
		settings = new TouchCell(Assets.getLevelAtlas().findRegion("home_setting"));
		settings.setPosition(6,6);
		settings.resizeAndCenter(60,60);
		settings.setOrigin(Align.center);
		settings.setCustomAction(Actions.sequence(Actions.rotateBy(-90f, 0.3f)));
		addActor(settings);

		settings.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				settings.setCustomAction(Actions.sequence(Actions.rotateBy(-90f, 0.3f)));
				SettingsDialog dialog = new SettingsDialog();
				addActor(dialog);
			}
		}));
	}
}
