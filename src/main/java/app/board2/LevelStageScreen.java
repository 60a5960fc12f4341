/*
 * Builds and runs the chapter level-select screen: a scrollable grid of level buttons with a
 * hard-map tile, two promo tiles, a bottom icon bar, a coin panel and either a mode toggle or a
 * rewarded-video coin button. onEnter rebuilds everything through buildLevelSelect, which fills
 * levelButtons and levelScroller and then starts applySavedProgress. That timer task reads and
 * clears pending unlocks from playerData and scrolls to the newest one. onHidden drops the button
 * list and scroller and cancels the task, so a late tick finds nothing to update.
 */
package app.board2;

import app.board.BackgroundPicker;
import app.board.CoinPanel;
import app.board.CountLabel;
import app.board.FixedBanner;
import app.board.LevelButton;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TouchCell;
import app.dialogs.BaseDialog;
import app.dialogs.ChallengeDialog;
import app.dialogs.FreeCoinDialog2;
import app.dialogs.HardMapDialog;
import app.dialogs.SettingsDialog;
import app.game.assets.Assets;
import app.game.assets.GameConfig;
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

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;

public class LevelStageScreen extends GameScreen {
	/**
	 * Static, so it survives screen rebuilds: it is false only until the first build, so the
	 * interstitial is skipped on the first visit and requested on each later one.
	 */
	private static boolean shownOnce = false;
	private int chapterId;
	private CoinPanel coinPanel;
	private TouchCell rateIcon;
	/**
	 * One entry per level, where index = level number − 1; null while the screen is hidden.
	 */
	ArrayList<LevelButton> levelButtons;
	private Timer.Task progressCallback;
	private ScrollPane levelScroller;

	private CountLabel modeTopLabel;

	private CountLabel modeBottomLabel;

	@Override
	protected void onBack() {
		((GameApp)Gdx.app.getApplicationListener())
				.getSceneManager()
				.changeScene(SceneManager.SceneType.HOME);
	}

	@Override
	protected void onHidden() {
		if (levelButtons != null) {
			levelButtons.clear();
			levelButtons = null;
		}
		if (progressCallback != null) progressCallback.cancel();
		levelScroller = null;
	}

	/**
	 * Schedules a repeating poll: the first run comes after 1 s, then one every 1 s for up to 10
	 * repeats, and it cancels itself once pending unlocks are found and applied.
	 */
	public void applySavedProgress() {
		progressCallback = new Timer.Task() {
			@Override
			public void run() {
				try {
					String data = playerData.getPendingUnlocks();
					// The pending string holds comma-separated 1-based level numbers; it is
					// cleared and flushed first, so each unlock is consumed only once.
					if (!data.equals("") && levelButtons != null) {
						playerData.setPendingUnlocks("");
						playerData.flush();
						String[] nums = data.split(",");
						int lastButton = 1;
						// For "5,6," the empty last piece is skipped, buttons 5 and 6 (indices 4
						// and 5) are unlocked and lastButton ends at 6; numbers beyond the list
						// are ignored and do not move lastButton.
						for (String num : nums) {
							if (num.equals("")) continue;
							int levNum = Integer.parseInt(num);
							int idx = levNum - 1;
							if (idx < levelButtons.size()) {
								levelButtons.get(idx).tryUnlock();
								lastButton = levNum;
							}
						}
						// The unlocks are saved too, or they are lost once the list is gone.
						playerData.flush();
						if (levelScroller != null) {
							if (lastButton > levelButtons.size()) lastButton = levelButtons.size();
							// layout() must run first so that getMaxY reflects the panel size; the
							// percent then uses the same formula as buildLevelSelect, so the last
							// unlocked button ends up half a screen above the view's bottom.
							levelScroller.layout();
							levelScroller.setScrollPercentY(1f - (levelButtons.get(lastButton - 1).getY() - getHeight() / 2f) / levelScroller.getMaxY());
							levelScroller.updateVisualScroll();
						}
						progressCallback.cancel();
					}
				} catch (Exception e) {

				}
			}
		};
		Timer.schedule(progressCallback, 1.0f, 1.0f, 10);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		((GameApp)Gdx.app.getApplicationListener())
				.logScreenView("Page_LevelStage", getClass().getSimpleName());
		((GameApp)Gdx.app.getApplicationListener()).setCurrentScreen("Level");
		// Removes the actors of any earlier visit before the screen is rebuilt below.
		clear();
		((GameApp)Gdx.app.getApplicationListener()).onScreenChanged();
		soundManager.updateMusic(AudioManager.Scene.Menu, true);
		// The chapter is fixed at 2 here; the "2_Active1" flag is written and flushed only when it
		// is still false.
		chapterId = 2;
		if (!playerData.getBoolean(chapterId + "_Active1", false)) {
			playerData.putBoolean(chapterId + "_Active1", true);
			playerData.flush();
		}
		buildLevelSelect();
	}

	/**
	 * Plays the coin animation and grants the coins only after the last coin lands, then runs the
	 * callback; targetX and targetY are stage coordinates.
	 */
	private void showCoinReward(float targetX, float targetY, final int amount, final BoardEvents.BoardCallback callback) {
		final Group holder = new Group();
		addActor(holder);

		Actor background = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("blur"));
		background.setSize(getWidth(), getHeight());
		holder.addActor(background);
		float panelCX = getWidth() / 2f;
		float panelCY = getHeight() / 2f;

		// Create 10 coin images at random positions around the centre of the screen
		for (int i = 0; i < 10; i++) {
			final SpriteImage coin = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"));
			coin.setOrigin(Align.center);
			coin.setScale(0.1f);
			// Each offset is a multiple of 50 from −150 to 150 on each axis, since random(-3, 3)
			// includes both ends.
			coin.setPosition(panelCX + MathUtils.random(-3, 3) * 50, panelCY + MathUtils.random(-3, 3) * 50);
			holder.addActor(coin);
			// Each coin grows from 0.1 to 1.2 scale with a bounce in 0.5 s, waits 0.5 s, then
			// flies to the target in 0.4 s, about 1.4 s in all.
			coin.addAction(Actions.sequence(
							Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn),
							Actions.delay(0.5f),
							Actions.moveTo(targetX, targetY, 0.4f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									coin.remove();
									soundManager.getEffect(AudioManager.EffectType.GetCoin);
									// The blur background is the holder's other child, so one
									// child left after this coin's removal means every coin has
									// arrived; the coins are therefore granted once, not once per
									// coin.
									if (holder.getChildren().size == 1) {
										holder.remove();
										// All coins have arrived - grant reward
										playerData.addCoins(amount);
										playerData.flush();
										coinPanel.setCoinCount(playerData.getCoins());
										if (callback != null) callback.onComplete();
									}
								}
							}))
			);
		}
	}

	/**
	 * Splits the localized mode name on spaces and puts the first word on the top label and the
	 * second on the bottom one; with fewer than two words the labels keep their old text, and any
	 * further words are dropped.
	 */
	private void updateChallengeLabels() {
		String text;
		if (playerData.isNormalMode()) text = LanguageManager.getInstance().getString("normal_mode");
		else text = LanguageManager.getInstance().getString("challenge_mode");
		String[] words = text.split(" ");
		if (words.length >= 2) {
			modeTopLabel.setText(words[0]);
			modeBottomLabel.setText(words[1]);
		}
	}

	private void buildLevelSelect() {
		final Group content = new Group();
		content.setPosition(0, 0);
		addActor(content);
		Actor background = new TextureImage(Assets.getLevelBackground());
		background.setPosition((getWidth() - background.getWidth()) / 2f, 0);
		content.addActor(background);

		Group levelPanel = new Group();
		// ox centres a 640-wide layout on the screen, then indents 53.5 to the first column;
		// columns are 196 apart and rows 198 apart.
		float ox = (getWidth() - 640) / 2f;
		ox += 53.5f;
		int numLevels = playerData.getLevelCount(chapterId);
		// numRows is numLevels / 3 rounded up; two extra rows are reserved below the levels for
		// the promo tiles.
		int numRows = numLevels / 3;
		if (numLevels % 3 != 0) numRows++;
		int totalRows = numRows + 2;
		boolean showHardUnlock = playerData.isHardUnlocked() || playerData.getChapterProgress(chapterId) >= playerData.getLevelCount(chapterId);
		// (numLevels − 1) % 3 == 2 means the last row is full, so the hard-map tile needs a row of
		// its own. Example: 30 levels give 10 rows, 12 in total, or 13 with the tile.
		if (showHardUnlock && ((numLevels - 1) % 3) == 2) totalRows = numRows + 3;
		levelButtons = new ArrayList<LevelButton>(numLevels);
		float buttonY = 0;
		for (int levelNumber = 1; levelNumber <= numLevels; levelNumber++) {
			int index = levelNumber - 1;
			int colNumber = index % 3;
			int rowNumber = index / 3;
			boolean unlocked = playerData.isUnlocked(chapterId, levelNumber);
			int stars = playerData.getStars(chapterId, levelNumber);
			if (levelNumber <= 1) unlocked = true;
			// Row 0 is at the top because y grows upward: with 12 total rows, level 1 sits at 100
			// + 11 × 198 = 2278 and level 30 at 100 + 2 × 198 = 496. buttonY keeps the last
			// button's y for the hard-map tile.
			buttonY = (totalRows - 1 - rowNumber) * 198 + 100;
			LevelButton levelButton = new LevelButton(levelNumber, stars, unlocked);
			levelButton.setPosition(ox + 196 * colNumber, 100 + (totalRows - 1 - rowNumber) * 198);
			levelPanel.addActor(levelButton);
			levelButtons.add(levelButton);
			// These final copies are what the click handler reads when it runs later, long after
			// the loop has finished.
			final int chosenLevel = levelNumber;
			final float chosenButtonY = buttonY;
			levelButton.setTouchAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					// Levels above this number only show a problem notice
					if (chosenLevel > 2006) {
						FreeCoinDialog2 notice = new FreeCoinDialog2(LanguageManager.getInstance()
								.getString("problem_game_level"), 0, 0);
						notice.disableBlur();
						notice.setPosition(160, chosenButtonY + 100);
						notice.startAutoClose();
						levelPanel.addActor(notice);
					} else {
						// The chapter and level are saved and flushed before the switch to the
						// mission scene.
						playerData.setCurrentChapter(chapterId);
						playerData.setCurrentLevel(chapterId, chosenLevel);
						playerData.flush();
						((GameApp)Gdx.app.getApplicationListener())
								.logScreenView("Page_GameStage", GameScreen2.class.getSimpleName());
						((GameApp)Gdx.app.getApplicationListener())
								.getSceneManager()
								.changeScene(SceneManager.SceneType.ONE_MISSION);
					}
				}
			}));
		}
		if (showHardUnlock) {
			// When the last row has room, the tile takes the next free column (numLevels % 3)
			// beside the last button, centred in a 141-wide slot; when the row is full, it goes to
			// column 0 at y 496. Example: 31 levels put it in column 1 next to level 31, and 30
			// levels put it one row below level 30, which sits at 694.
			float y = buttonY;
			if (((numLevels - 1) % 3) == 2) y = 496;
			final TouchCell hardMapTile = new TouchCell(Assets.getDialogScreenAtlas().findRegion("hard_map"));
			hardMapTile.setPosition(196 * (numLevels % 3) + ox + (141 - hardMapTile.getWidth()) / 2, y - 8);
			hardMapTile.bindClick(Actions.run(new Runnable() {
				@Override
				public void run() {
					if (playerData.isHardUnlocked()) {
						((GameApp)Gdx.app.getApplicationListener())
								.getSceneManager()
								.changeScene(SceneManager.SceneType.LEVEL_HARD);
					} else {
						HardMapDialog dialog = new HardMapDialog(
								LanguageManager.getInstance().getString("hard_map_description"),
								LanguageManager.getInstance().getScale("hard_map_description_level"),
								null);
						addActor(dialog);
					}
				}
			}));
			levelPanel.addActor(hardMapTile);
		}
		{
			// The two promo tiles fill the reserved bottom rows at y 311 and 113, centred on the
			// full screen width.
			float top = 103 + 208;
			final TouchCell jewelsWonder = new TouchCell(Assets.getJewelsBackground());
			jewelsWonder.setPosition((getWidth() - jewelsWonder.getWidth()) / 2f, top);
			jewelsWonder.bindClick(Actions.run(new Runnable() {
				@Override
				public void run() {
					((GameApp)Gdx.app.getApplicationListener()).openStorePage("com.example.jewelsancient");
				}
			}));
			levelPanel.addActor(jewelsWonder);

			final TouchCell prehistoric = new TouchCell(Assets.loadTexture("backgrounds/pr_com.cyrira.bubbleprehistoric.jpg"));
			prehistoric.setPosition((getWidth() - prehistoric.getWidth()) / 2f, 113);
			prehistoric.bindClick(Actions.run(new Runnable() {
				@Override
				public void run() {
					((GameApp)Gdx.app.getApplicationListener()).openStorePage("com.example.bubbleprehistoric");
				}
			}));
			levelPanel.addActor(prehistoric);
		}


		// The pulse hint goes to the level after the last one played if that level is unlocked,
		// otherwise to the last one played; the last level is capped at GameConfig.dataVersion.
		// Example: last level 12 with level 13 unlocked makes index 12 pulse.
		int maxLevel = playerData.getLastLevel(chapterId);
		int levelLimit = GameConfig.dataVersion;
		if (maxLevel > levelLimit) maxLevel = levelLimit;
		int showLevel = maxLevel + 1;
		if (!playerData.isUnlocked(chapterId, showLevel)) showLevel = maxLevel;
		int indexShow = showLevel - 1;
		if (indexShow < levelButtons.size()) {
			levelButtons.get(indexShow).playPulse();
		}
		// The height covers every row plus the 100 bottom margin and 43 more; for example, 12 rows
		// give 2519.
		levelPanel.setSize(getWidth(), totalRows * 198 + 100 + 43);
		levelScroller = new ScrollPane(levelPanel);
		levelScroller.setSize(getWidth(), getHeight() - 130f);
		content.addActor(levelScroller);
		levelScroller.layout();
		// Puts the view's bottom half a screen below the last played button. Example: with screen
		// height 1000, scroller 870 and panel 2519, maxY is 1649, and a button at y 1000 gives 1 −
		// (1000 − 500) / 1649 ≈ 0.70.
		levelScroller.setScrollPercentY(
				1f - (levelButtons.get(maxLevel - 1).getY() - getHeight() / 2f) / levelScroller.getMaxY());
		levelScroller.updateVisualScroll();
		// Added after the scroller, so it draws over the lower part of the list.
		Actor boosterBackground = new TextureImage(Assets.getLevelAtlas().findRegion("booster_bg_level"));
		boosterBackground.setPosition((getWidth() - boosterBackground.getWidth()) / 2f, 0);
		content.addActor(boosterBackground);
		// A 640-wide strip centred on the screen: achievements sits at x 48 with rate 88 to its
		// right, share sits 52 from the right edge and settings 88 left of share.
		Group iconPanel = new Group();
		iconPanel.setPosition((getWidth() - 640) / 2f, 20);
		content.addActor(iconPanel);
		TouchCell achievementsButton = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().findRegion("achieve_icon"));
		achievementsButton.setPosition(48, 3);
		achievementsButton.bindClick(Actions.run(new Runnable() {
			public void run() {
				((GameApp)Gdx.app.getApplicationListener()).showAchievements();
			}
		}));
		iconPanel.addActor(achievementsButton);
		// The rate button is left out once "dontshowagain" is set, and rateIcon stays null in that
		// case.
		if (!playerData.getBoolean("dontshowagain")) {
			rateIcon = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().findRegion("rate_icon"));
			rateIcon.setPosition(achievementsButton.getX() + 88, 3);
			rateIcon.bindClick(Actions.run(new Runnable() {
				public void run() {
					((GameApp)Gdx.app.getApplicationListener()).rateApp();
				}
			}));
			iconPanel.addActor(rateIcon);
		}
		TouchCell shareButton = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().findRegion("share_icon"));
		shareButton.setPosition(640 - shareButton.getWidth() - 52, 3);
		shareButton.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp)Gdx.app.getApplicationListener()).shareApp();
			}
		}));
		iconPanel.addActor(shareButton);
		TouchCell settingsButton = UiFactory.createBlueSquareButton(Assets.getLevelAtlas().findRegion("setting_icon"));
		settingsButton.setPosition(shareButton.getX() - 88, 3);
		settingsButton.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				BaseDialog dialog = new SettingsDialog();
				dialog.setCloseCallback(new BoardEvents.BoardCallback() {
					@Override
					public void onComplete() {
						// modeTopLabel exists only when the mode toggle was built, so the null
						// check is needed.
						if (modeTopLabel != null) updateChallengeLabels();
					}
				});
				addActor(dialog);
			}
		}));
		iconPanel.addActor(settingsButton);

		coinPanel = new CoinPanel();
		coinPanel.setPosition(getWidth() - coinPanel.getWidth(), getHeight() - 180);
		content.addActor(coinPanel);
		// The mode toggle appears only after 10 levels of progress in the current chapter; below
		// that, a video button offering 100 coins takes its place.
		if (playerData.getChapterProgress(playerData.getCurrentChapter()) >= 10) {
			FixedBanner modeBackground = new FixedBanner(
					Assets.getLevelAtlas().findRegion("btn_bg_left"),
					Assets.getLevelAtlas().findRegion("btn_bg_center"),
					Assets.getLevelAtlas().findRegion("btn_bg_right"),
					166,
					72);
			TouchCell modeButton = new TouchCell(modeBackground);
			modeButton.setPosition((640 - modeButton.getWidth()) / 2f, 1);
			iconPanel.addActor(modeButton);

			modeTopLabel = new CountLabel("", "button_level");
			modeTopLabel.setWidth(129);
			modeTopLabel.setAlignment(Align.center);
			modeTopLabel.setPosition(25, 57);
			modeTopLabel.setFontScale(LanguageManager.getInstance().getScale("challenge_button"));
			modeButton.addActor(modeTopLabel);
			modeBottomLabel = new CountLabel("", "button_level");
			modeBottomLabel.setWidth(129);
			modeBottomLabel.setAlignment(Align.center);
			modeBottomLabel.setPosition(25, 32);
			modeBottomLabel.setFontScale(LanguageManager.getInstance().getScale("challenge_button"));
			modeButton.addActor(modeBottomLabel);
			// Fills both labels right away from the saved mode; the close callbacks of the two
			// dialogs refresh them later.
			updateChallengeLabels();

			modeButton.bindClick(Actions.run(new Runnable() {
				@Override
				public void run() {
					BaseDialog dialog = new ChallengeDialog();
					dialog.setCloseCallback(new BoardEvents.BoardCallback() {
						@Override
						public void onComplete() {
							updateChallengeLabels();
						}
					});
					addActor(dialog);
				}
			}));
		} else {
			final TouchCell videoCoin = UiFactory.createVideoCoinButton(100);
			videoCoin.setPosition((640 - videoCoin.getWidth()) / 2f, 1);
			iconPanel.addActor(videoCoin);
			videoCoin.bindClick(Actions.run(new Runnable() {
				@Override
				public void run() {
					((GameApp)Gdx.app.getApplicationListener()).logEvent("my_ads", "video_reward", "level_screen_50_coin");
					((GameApp)Gdx.app.getApplicationListener())
							.showRewardedVideo(new BoardEvents.AdListener() {
								@Override
								public void onAdClosed() {
								}

								@Override
								public void onRewarded() {
									// The coins fly to the coin panel's origin, converted to stage
									// coordinates; once they land, the video button is removed so
									// it can't be used again until the screen is rebuilt.
									final Vector2 coinPos = coinPanel.localToStageCoordinates(new Vector2(0, 0));
									showCoinReward(coinPos.x, coinPos.y, 100, new BoardEvents.BoardCallback() {
										@Override
										public void onComplete() {
											videoCoin.remove();
										}
									});
								}
							});
				}
			}));
		}
		// Started last, once levelButtons and levelScroller exist, because the task reads both.
		applySavedProgress();
		if (shownOnce) ((GameApp)Gdx.app.getApplicationListener()).showInterstitial(4);
		else shownOnce = true;
		int launches = playerData.getInteger("launch_count");
		// The background picker is added only once "launch_count" reaches 4.
		if (launches >= 4) {
			Actor picker = new BackgroundPicker();
			picker.setPosition(getWidth() - picker.getWidth() - 23, 110);
			content.addActor(picker);
		}
	}
}
