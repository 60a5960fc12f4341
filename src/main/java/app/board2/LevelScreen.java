/*
 * Builds the level-select stage for chapter 1. It shows a scrolling grid of level buttons read
 * from the player data, scrolled so the furthest unlocked level sits near mid-screen. It also adds
 * two blocks that open store pages, a footer of achievement, rate, share and video-coin buttons,
 * and a coin counter. Choosing a level stores it as current and switches to the mission scene. The
 * video-coin button plays a rewarded video; on reward, flyCoins animates coins to the counter,
 * credits them and then removes the button. onHidden drops the tile list and scroll view that the
 * build step created.
 */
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

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class LevelScreen extends GameScreen {

	private int chapterId;

	ArrayList<HardLevelButton> levelTiles;
	private CoinPanel coinCounter;
	private TouchCell rateButton;
	private ScrollPane scrollView;

	/**
	 * Shows a blurred full-stage layer with ten coins that pop in near the center and fly to x, y.
	 * Each coin removes itself on arrival. The coin that leaves only the blur behind removes the
	 * layer, credits reward once, saves, updates the counter and runs the optional callback.
	 */
	private void flyCoins(float x, float y, final int reward, final BoardEvents.BoardCallback callback) {
		final Group layer = new Group();
		addActor(layer);

		Actor blur = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("blur"));
		blur.setSize(getWidth(), getHeight());
		layer.addActor(blur);

		final float centerX = getWidth() / 2;
		final float centerY = getHeight() / 2;

		for (int i = 0; i < 10; i++) {
			final SpriteImage coin = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"));
			coin.setOrigin(Align.center);
			coin.setScale(0.1f);
			// Offsets are whole multiples of 50 from -150 to 150 on each axis, so coins start on a
			// 7 by 7 grid around the center and may overlap.
			coin.setPosition(MathUtils.random(-3, 3) * 50 + centerX, MathUtils.random(-3, 3) * 50 + centerY);
			layer.addActor(coin);
			coin.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, .5f, Interpolation.bounceIn), Actions.delay(.5f),
					Actions.moveTo(x, y, .4f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coin.remove();
							soundManager.getEffect(AudioManager.EffectType.GetCoin);


							// A child count of 1 means only the blur is left, so this block runs
							// for the last coin alone.
							if (layer.getChildren().size == 1) {
								layer.remove();

								// show new coin
								playerData.addCoins(reward);
								playerData.flush();
								coinCounter.setCoinCount(playerData.getCoins());

								if (callback != null)
									callback.onComplete();
							}
						}
					})));
		}
	}

	private void buildLevelSelect() {
		// *** Background
		final Group root = new Group();
		root.setPosition(0, 0);
		addActor(root);

		Actor background = new TextureImage(Assets.getLevelBackground());
		background.setPosition((getWidth() - background.getWidth()) / 2, 0);
		root.addActor(background);

		// *** Level list
		final Group levelGroup = new Group();
		float xOffset = (getWidth() - 640) / 2;
		float columnStartX = xOffset + 53.5f;
		final int itemsPerColumn = 3;
		int levelSize = playerData.getLevelCount(chapterId);
		// This is the ceiling of levels over three columns: 10 levels give 4 rows. Two extra rows
		// leave room for the header and footer.
		final int rowCount = levelSize / itemsPerColumn + (levelSize % itemsPerColumn != 0 ? 1 : 0);
		final int totalRowCount = rowCount + 2; // plus 1 row for header and
		// footer
		levelTiles = new ArrayList<HardLevelButton>(levelSize);
		// Add levels
		for (int i = 1; i <= levelSize; ++i) {
			int col = (i - 1) % itemsPerColumn, row = (i - 1) / itemsPerColumn;
			final int levelNumber = i;
			boolean active = playerData.isUnlocked(chapterId, i);
			int starCount = playerData.getStars(chapterId, i);
			// Level 1 is always playable whatever the stored unlock state.
			if (levelNumber <= 1) {
				active = true;
			}
			// Rows are laid out from the top down: with 4 rows, row 0 sits at 5*198+100 = 1090 and
			// row 3 at 496.
			final float rowY = ((rowCount + 1 - row) * 198) + 100;
			final HardLevelButton levelButton = new HardLevelButton(i, starCount, active);
			levelButton.setPosition(col * 196 + columnStartX, rowY);
			levelGroup.addActor(levelButton);
			levelTiles.add(levelButton);
			levelButton.setTouchAction(Actions.run(new Runnable() {
				@Override
				public void run() {

					// Levels above 2006 do not start; instead a localized message dialog opens
					// above the tile and closes by itself.
					if (levelNumber > 2006) {
						FreeCoinDialog2 freeCoinDialog2 = new FreeCoinDialog2(LanguageManager.getInstance()
								.getString("problem_game_level"),0f,0f);
						freeCoinDialog2.disableBlur();
						freeCoinDialog2.setPosition(160f, rowY+100f);
						freeCoinDialog2.startAutoClose();
						levelGroup.addActor(freeCoinDialog2);
					} else {
						// The chosen chapter and level are flushed to storage before the scene
						// changes.
						playerData.setCurrentChapter(chapterId);
						playerData.setCurrentLevel(chapterId, levelNumber);
						playerData.flush();
						((GameApp) Gdx.app.getApplicationListener()).logScreenView("Page_GameStage",GameScreen2.class.getSimpleName());
						((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.ONE_MISSION);
					}
				}
			}));
		}

		// Jewels block
		final TouchCell jewels = new TouchCell(Assets.getJewelsBackground());
		jewels.setPosition((getWidth() - jewels.getWidth()) / 2, 357 - 46);
		jewels.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).openStorePage("com.cyrira.jewelsancient");
			}
		}));
		levelGroup.addActor(jewels);

		// Fruit block
		final TouchCell fruitBlock = new TouchCell(Assets.getProgressBackground(),372,142);
		fruitBlock.setPosition((getWidth() - fruitBlock.getWidth()) / 2,60+53);
		fruitBlock.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).openStorePage("com.cyrira.fruitblock");
			}
		}));
		levelGroup.addActor(fruitBlock);

		// calculate auto scroll position after unlock new level
		int unlockedLevel = playerData.getUnlockedLevel(chapterId);
		// unlockedLevel is capped at the level count, so the scroll target is the last unlocked
		// tile. A value below 1 would make get(-1) or lower throw, and so would an empty level list.
		if (unlockedLevel > levelSize) {
			unlockedLevel = levelSize;
		}
		// The height covers every row plus margins; for 10 levels that is 100 + 6*198 + 43 = 1331.
		levelGroup.setSize(getWidth(), 100 + totalRowCount * 198 + 43);
		scrollView = new ScrollPane(levelGroup);
		scrollView.setSize(getWidth(), getHeight() - 130);
		root.addActor(scrollView);

		// layout() must run first so getMaxY reflects the group's size.
		scrollView.layout();
		// Subtracting half the stage height puts the target tile near the vertical middle. The
		// percent is inverted because tile y grows upward while a scroll percent of 0 is the top.
		float scrollY = levelTiles.get(unlockedLevel - 1).getY() - getHeight() / 2;
		scrollView.setScrollPercentY(1 - scrollY / scrollView.getMaxY());
		// updateVisualScroll jumps straight to the target instead of animating the scroll.
		scrollView.updateVisualScroll();

		// *** Footer bar
		Actor boosterBg = new TextureImage(Assets.getLevelAtlas().findRegion("booster_bg_level"));
		boosterBg.setPosition((getWidth() - boosterBg.getWidth()) / 2, 0);
		root.addActor(boosterBg);

		Group popupBar = new Group();
		xOffset = (getWidth() - 640) / 2;
		popupBar.setPosition(xOffset, 20);
		root.addActor(popupBar);

		TouchCell btn = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().findRegion("achieve_icon"));
		btn.setPosition(42 + 6, 0+3);
		btn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).showAchievements();
			}
		}));
		popupBar.addActor(btn);

		rateButton = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().findRegion("rate_icon"));
		// The rate button sits 88 to the right of the achievements button.
		rateButton.setPosition(btn.getX() + 88 , 0+3);
		rateButton.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).rateApp();
			}
		}));
		popupBar.addActor(rateButton);


		btn = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().findRegion("share_icon"));
		// This mirrors the first button on the right side, 46 + 6 in from the right edge of the
		// 640-wide bar.
		btn.setPosition(640 - btn.getWidth() - 46 - 6, 0+3);
		btn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).shareApp();
			}
		}));
		popupBar.addActor(btn);

		coinCounter = new CoinPanel();
		coinCounter.setPosition(getWidth() - coinCounter.getWidth(), getHeight() - 180);
		root.addActor(coinCounter);
		final int freeCoin = 100;
		final TouchCell freeCoinButton = UiFactory.createVideoCoinButton(freeCoin);
		freeCoinButton.setPosition((640-freeCoinButton.getWidth())/2,1);
		popupBar.addActor(freeCoinButton);
		freeCoinButton.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).logEvent( "my_ads",  "video_reward",  "level_screen_50_coin");
				((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new BoardEvents.AdListener() {

					@Override
					public void onAdClosed() {
					}

					@Override
					public void onRewarded() {

						// The fly target is taken at reward time in stage coordinates, because the
						// coin layer is a direct child of the stage.
						final Vector2 position = coinCounter.localToStageCoordinates(new Vector2(0,0));
						flyCoins(position.x,position.y,freeCoin,new BoardEvents.BoardCallback() {
							@Override public void onComplete() {
								// The button goes away only after all coins have landed and been
								// credited.
								freeCoinButton.remove();
							}
						});
					}
				});
			}
		}));

		((GameApp)Gdx.app.getApplicationListener()).showInterstitial(4);
	}

	@Override
	protected void onBack() {
		((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneManager.SceneType.LEVEL);
	}

	@Override
	protected void onHidden() {
		// Releasing the tiles and scroll view leaves the next onEnter to rebuild them from
		// scratch.
		if (levelTiles != null) {
			levelTiles.clear();
			levelTiles = null;
		}
		scrollView = null;
	}

	@Override
	public void onEnter() {
		((GameApp)Gdx.app.getApplicationListener()).logScreenView("Page_LevelStage",getClass().getSimpleName());
		((GameApp)Gdx.app.getApplicationListener()).setCurrentScreen("Level");
		// Every actor from a previous visit is removed before the stage is rebuilt.
		clear();

		((GameApp)Gdx.app.getApplicationListener()).onScreenChanged();
		soundManager.updateMusic(AudioManager.Scene.Menu, true);

		// The chapter is fixed at 1, and its _Active1 flag is written and flushed only the first
		// time.
		chapterId = 1;
		if (!playerData.getBoolean(chapterId + "_Active1", false)) {
			playerData.putBoolean(chapterId + "_Active1", true);
			playerData.flush();
		}

		buildLevelSelect();
	}
}
