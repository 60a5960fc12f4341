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

import b4.f_2;
import b4.j_2;
import b4.r_2;

import c4.b0_2;

import com.cyrira.fruitwonderland.GameApp;

import y2.i_2;

public class HomeScreen extends GameScreen {
	private boolean initialized = false;

	@Override
	protected void onBack() {
		U(new ExitDialog());
	}

	@Override
	protected void onHidden() {
		/*nothing*/
	}

	@Override
	public void onEnter() {
		super.onEnter();
		((GameApp)i_2.a.p()).logScreenView("Page_HomeStage",getClass().getSimpleName());
		((GameApp)i_2.a.p()).setCurrentScreen("Home");

		a0();

		((GameApp)i_2.a.p()).onScreenChanged();
		soundManager.updateMusic(AudioManager.Scene.Menu, true);

		TextureImage background = new TextureImage(Assets.getHomeBackground());
		// The scale is the larger of the two ratios, so the image covers the whole stage. E.g.
		// 640x1066 on 800x1344: 1.25 vs 1.261, so 1.261.
		float scale = m0() / background.L();
		if (scale < j0() / background.A())
			scale = j0() / background.A();
		background.x0(background.L() * scale, background.A() * scale);
		// The image is centred horizontally by half the width overflow and anchored at the bottom,
		// so any extra height is cut off at the top.
		background.s0(-(background.L() - m0()) / 2, 0);
		U(background);

		j_2 actions = new j_2();
		// This group holds the 640x1066 design box centred in the stage. E.g. an 800x1344 stage
		// offsets it by (80, 139).
		float offsetY = (j0() - 1066) / 2;
		actions.s0((m0() - 640) / 2,offsetY);
		U(actions);

		f_2 homeAnim = UiFactory.createSpriteNodeFromPak( "home_anim", "home_anim");
		homeAnim.s0((m0() - homeAnim.L())/2, 0);
		homeAnim.z0(r_2.disabled);
		U(homeAnim);

		TouchCell play = new TouchCell(Assets.getLevelAtlas().l("home_play"));
		play.s0((640 - play.L()) / 2, 249);
		// Declared final before it is assigned so the click Runnable below can capture it.
		final TouchCell settings;
		play.bindClick(b0_2.x(new Runnable() {
			@Override
			public void run() {
				((GameApp) i_2.a.p()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
			}
		}));
		play.q0(1);
		play.l(b0_2.i(b0_2.F(b0_2.B(1.06f, 1f, 2f), b0_2.B(1f,
				1.06f, 2f))));
		actions.M0(play);
		int launch_count = playerData.getInt("launch_count");
		// The extra button appears only once launch_count has reached 3.
		if(launch_count >= 3) {
			f_2 pickFreeGameBtn = new BackgroundPicker("com.cyrira.jewelsatlantic");
			// Placed 20 from the right edge of the design box and 110 above the play button's O().
			pickFreeGameBtn.s0(640 - pickFreeGameBtn.L() - 20, play.O() + 110);
			actions.M0(pickFreeGameBtn);
		}

		f_2 title = new SpriteImage(Assets.getLevelAtlas().l("home_title_game"));
		title.s0((640 - title.L()) / 2,offsetY + 550);
		title.l(b0_2.i(b0_2.F(b0_2.B(1.01f, 1.01f, 2f), b0_2.B(0.99f,
				0.99f, 3f))));
		actions.M0(title);

		f_2 home_setting_bg = new TextureImage(Assets.getLevelAtlas().l("home_setting_bg"));
		// The settings background is grown by 25 in each dimension.
		home_setting_bg.x0(home_setting_bg.L()+25,home_setting_bg.A()+25);
		U(home_setting_bg);
		settings = new TouchCell(Assets.getLevelAtlas().l("home_setting"));
		settings.s0(6,6);
		settings.resizeAndCenter(60,60);
		settings.q0(1);
		settings.setCustomAction(b0_2.E(b0_2.t(-90f, 0.3f)));
		U(settings);

		settings.bindClick(b0_2.x(new Runnable() {
			@Override
			public void run() {
				settings.setCustomAction(b0_2.E(b0_2.t(-90f, 0.3f)));
				SettingsDialog dialog = new SettingsDialog();
				U(dialog);
			}
		}));
	}
}
