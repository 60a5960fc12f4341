package app.board2;

import app.board.HardLevelButton;
import app.board.CoinPanel;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;

import app.dialogs.FreeCoinDialog2;

import app.game.assets.Assets;
import app.game.assets.UiFactory;

import app.game.level.BoardEvents;

import app.ui.AudioManager;
import app.ui.LanguageManager;
import app.ui.SceneManager;

import b4.f_2;
import b4.j_2;

import c4.b0_2;

import com.cyrira.fruitwonderland.GameApp;

import d4.k_2;

import w3.g_2;
import w3.m_2;

import y2.i_2;

import java.util.ArrayList;

public class LevelScreen extends GameScreen {

	private int currentLevel;

	ArrayList<HardLevelButton> levelTiles;
	private CoinPanel coinCounter;
	private TouchCell rateButton;
	private k_2 scrollView;

	/**
	 * The blur and ten coins all go into layer.
	 */
	private void flyCoins(float x, float y, final int reward, final BoardEvents.BoardCallback callback) {
		final j_2 layer = new j_2();
		U(layer);

		f_2 blur = new SpriteImage(Assets.getDialogScreenAtlas().l("blur"));
		blur.x0(m0(), j0());
		layer.M0(blur);

		final float centerX = m0() / 2;
		final float centerY = j0() / 2;

		for (int i = 0; i < 10; i++) {
			final SpriteImage coin = new SpriteImage(Assets.getDialogScreenAtlas().l("coin"));
			coin.q0(1);
			coin.v0(0.1f);
			coin.s0(g_2.n(-3, 3) * 50 + centerX, g_2.n(-3, 3) * 50 + centerY);
			layer.M0(coin);
			coin.l(b0_2.H(b0_2.C(1.2f, 1.2f, .5f, w3.f_2.Q), b0_2.e(.5f),
					b0_2.m(x, y, .4f), b0_2.x(new Runnable() {
						@Override
						public void run() {
							coin.d0();
							soundManager.getEffect(AudioManager.EffectType.GetCoin);


							// Crediting, saving and the callback happen only inside this check, so
							// it must pass in exactly one coin's callback. Otherwise the reward is
							// paid never or several times.
							if (layer.Z0().b == 1) {
								layer.d0();

								// show new coin
								playerData.addCoins(reward);
								playerData.save();
								coinCounter.setCoinCount(playerData.getCoins());

								if (callback != null)
									callback.onFinish();
							}
						}
					})));
		}
	}

	private void buildLevelSelect() {
		// *** Background
		final j_2 root = new j_2();
		root.s0(0, 0);
		U(root);
		m0();

		f_2 background = new TextureImage(Assets.getLevelBackground());
		background.s0((m0() - background.L()) / 2, 0);
		root.M0(background);

		m0();
		// *** Level list
		final j_2 levelGroup = new j_2();
		float xOffset = (m0() - 640) / 2;
		j0();
		float columnStartX = xOffset + 53.5f;
		final int itemsPerColumn = 3;
		int levelSize = playerData.getLevelCount(currentLevel);
		// Ceiling division, e.g. 10 levels in columns of 3 gives 4 rows.
		final int rowCount = levelSize / itemsPerColumn + (levelSize % itemsPerColumn != 0 ? 1 : 0);
		final int totalRowCount = rowCount + 2; // plus 1 row for header and
		// footer
		levelTiles = new ArrayList<HardLevelButton>(levelSize);
		// Add levels
		for (int i = 1; i <= levelSize; ++i) {
			// Level i (from 1) goes to column (i-1)%3 and row (i-1)/3.
			int col = (i - 1) % itemsPerColumn, row = (i - 1) / itemsPerColumn;
			final int levelNumber = i;
			boolean active = playerData.isLevelActive(currentLevel, i);
			int starCount = playerData.getStars(currentLevel, i);
			// Level 1 is always playable whatever the stored state says.
			if (levelNumber <= 1) {
				active = true;
			}
			// Row 0 sits highest. E.g. with 4 rows, row 0 is at y 1090 and row 3 at y 496, leaving
			// room below for the blocks.
			final float rowY = ((rowCount + 1 - row) * 198) + 100;
			final HardLevelButton levelButton = new HardLevelButton(i, starCount, active);
			// Columns are 196 apart, starting 53.5 into the centred 640-wide box.
			levelButton.s0(col * 196 + columnStartX, rowY);
			levelGroup.M0(levelButton);
			levelTiles.add(levelButton);
			levelButton.setTouchAction(b0_2.x(new Runnable() {
				@Override
				public void run() {

					// Levels above 2006 show a message instead of starting.
					if (levelNumber > 2006) {
						FreeCoinDialog2 freeCoinDialog2 = new FreeCoinDialog2(LanguageManager.getInstance()
								.getString("problem_game_level"),0f,0f);
						freeCoinDialog2.disableBlur();
						freeCoinDialog2.s0(160f, rowY+100f);
						freeCoinDialog2.startAutoClose();
						levelGroup.M0(freeCoinDialog2);
					} else {
						// The world and level are saved before the scene change so the next scene
						// can read them.
						playerData.setSelectedWorld(currentLevel);
						playerData.setSelectedLevel(currentLevel, levelNumber);
						playerData.save();
						((GameApp) i_2.a.p()).logScreenView("Page_GameStage",GameScreen2.class.getSimpleName());
						((GameApp) i_2.a.p()).getSceneManager().changeScene(SceneManager.SceneType.ONE_MISSION);
					}
				}
			}));
		}

		// Jewels block
		final TouchCell jewels = new TouchCell(Assets.getJewelsBackground());
		jewels.s0((m0() - jewels.L()) / 2, 357 - 46);
		jewels.bindClick(b0_2.x(new Runnable() {
			@Override
			public void run() {
				((GameApp) i_2.a.p()).openStorePage("com.cyrira.jewelsancient");
			}
		}));
		levelGroup.M0(jewels);

		// Fruit block
		final TouchCell fruitBlock = new TouchCell(Assets.getProgressBackground(),372,142);
		fruitBlock.s0((m0() - fruitBlock.L()) / 2,60+53);
		fruitBlock.bindClick(b0_2.x(new Runnable() {
			@Override
			public void run() {
				((GameApp) i_2.a.p()).openStorePage("com.cyrira.fruitblock");
			}
		}));
		levelGroup.M0(fruitBlock);

		// calculate auto scroll position after unlock new level
		int unlocked_level = playerData.getUnlockedLevel(currentLevel);
		// unlocked_level is forced to at most 1, so the scroll target is always the first tile. A
		// value below 1 would make get(-1) or lower throw, and so would an empty level list.
		if (unlocked_level > 1) {
			unlocked_level = 1;
		}
		// The group height covers all rows plus the header and footer. E.g. 4 rows gives 100 +
		// 6*198 + 43 = 1331.
		levelGroup.x0(m0(), 100 + totalRowCount * 198 + 43);
		scrollView = new k_2(levelGroup);
		scrollView.x0(m0(), j0() - 130);
		root.M0(scrollView);

		scrollView.l1();
		float scrollY = levelTiles.get(unlocked_level - 1).O() - j0() / 2;
		scrollView.G1(1 - scrollY / scrollView.v1());
		scrollView.L1();

		// *** Footer bar
		f_2 boosterBg = new TextureImage(Assets.getLevelAtlas().l("booster_bg_level"));
		boosterBg.s0((m0() - boosterBg.L()) / 2, 0);
		root.M0(boosterBg);

		j_2 popupBar = new j_2();
		xOffset = (m0() - 640) / 2;
		popupBar.s0(xOffset, 20);
		root.M0(popupBar);

		TouchCell btn = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().l("achieve_icon"));
		btn.s0(42 + 6, 0+3);
		btn.bindClick(b0_2.x(new Runnable() {
			@Override
			public void run() {
				((GameApp) i_2.a.p()).showAchievements();
			}
		}));
		popupBar.M0(btn);

		rateButton = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().l("rate_icon"));
		rateButton.s0(btn.M() + 88 , 0+3);
		rateButton.bindClick(b0_2.x(new Runnable() {
			@Override
			public void run() {
				((GameApp) i_2.a.p()).rateApp();
			}
		}));
		popupBar.M0(rateButton);


		btn = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().l("share_icon"));
		btn.s0(640 - btn.L() - 46 - 6, 0+3);
		btn.bindClick(b0_2.x(new Runnable() {
			@Override
			public void run() {
				((GameApp) i_2.a.p()).shareApp();
			}
		}));
		popupBar.M0(btn);

		coinCounter = new CoinPanel();
		coinCounter.s0(m0() - coinCounter.L(), j0() - 180);
		root.M0(coinCounter);
		final int freeCoin = 100;
		final TouchCell freeCoinButton = UiFactory.createVideoCoinButton(freeCoin);
		freeCoinButton.s0((640-freeCoinButton.L())/2,1);
		popupBar.M0(freeCoinButton);
		freeCoinButton.bindClick(b0_2.x(new Runnable() {
			@Override
			public void run() {
				((GameApp) i_2.a.p()).logEvent( "my_ads",  "video_reward",  "level_screen_50_coin");
				((GameApp) i_2.a.p()).showRewardedVideo(new BoardEvents.AdListener() {

					@Override
					public void onAdFailed() {
					}

					@Override
					public void onAdRewarded() {

						// The counter position is read when the reward arrives, so the coins fly
						// to where it is at that moment.
						final m_2 position = coinCounter.Y(new m_2(0,0));
						flyCoins(position.a,position.b,freeCoin,new BoardEvents.BoardCallback() {
							@Override public void onFinish() {
								// This runs only after the coins are credited.
								freeCoinButton.d0();
							}
						});
					}
				});
			}
		}));

		((GameApp)i_2.a.p()).requestAd(4);
	}

	@Override
	protected void onBack() {
		((GameApp) i_2.a.p()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
	}

	@Override
	protected void onHidden() {
		// References are dropped here and rebuilt by buildLevelSelect on the next onEnter.
		if (levelTiles != null) {
			levelTiles.clear();
			levelTiles = null;
		}
		scrollView = null;
	}

	@Override
	public void onEnter() {
		((GameApp)i_2.a.p()).logScreenView("Page_LevelStage",getClass().getSimpleName());
		((GameApp)i_2.a.p()).setCurrentScreen("Level");
		a0();

		((GameApp)i_2.a.p()).onScreenChanged();
		soundManager.updateMusic(AudioManager.Scene.Menu, true);

		// Must be set before buildLevelSelect, which reads it for counts, stars and unlock state.
		currentLevel = 1;
		// "1_Active1" is written and saved only the first time it is missing or false.
		if (!playerData.getBoolean(currentLevel + "_Active1", false)) {
			playerData.putBoolean(currentLevel + "_Active1", true);
			playerData.save();
		}

		buildLevelSelect();
	}
}
