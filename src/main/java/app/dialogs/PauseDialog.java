/*
 * Pause menu over a running level. It builds a box with shop, home, replay and continue buttons
 * stacked upward, sound and music toggles, an optional picker, and, after 0.2 s, a cross-promotion
 * banner. Home, replay and continue each slide the dialog out first, so the scene change, level
 * setup or resume happens only after the transition. Tapping the backdrop calls dismissNested;
 * onNestedDismiss resumes the level when a screen was given.
 */
package app.dialogs;

import app.board.BackgroundPicker;
import app.board.CountLabel;
import app.board.SoundToggleButton;
import app.board.TextureImage;
import app.board.ToggleButton;
import app.board.TouchCell;
import app.board2.GameScreen2;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.LevelInfo;
import app.ui.LanguageManager;
import app.ui.SceneManager.SceneType;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyrira.fruitwonderland.GameApp;

import java.util.ArrayList;

public class PauseDialog extends BaseDialog {
	/**
	 * Captured at build time. The replay handler reads its counter, level and mode later, when it
	 * runs.
	 */
	private LevelInfo levelData;
	private GameScreen2 game;
	private int startCoins = 0;

	public PauseDialog(GameScreen2 game) {
		this.game = game;
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		((GameApp) Gdx.app.getApplicationListener()).logDialog("PauseDlg");

		levelData = game.getLevelData();
		startCoins = saveData.getCoins();

		// The numeric mode code prefixes the per-level fail key.
		final int modeCode = LevelInfo.LevelMode.toCode(levelData.mode);

		Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_pause"));
		box.setSize(450, 536);
		// The box spans y 270 to 806.
		box.setPosition((640 - box.getWidth()) / 2, 270);
		container.addActor(box);

		Actor bg = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title"));
		bg.setPosition(box.getX() + (box.getWidth() - bg.getWidth()) / 2, box.getY() + box.getHeight() - 75f);
		container.addActor(bg);

		CountLabel title = new CountLabel(LanguageManager.getInstance().getString("dlg_title_pause"), "fntTitle");
		title.setWidth(bg.getWidth() - 10);
		title.setFontScale(LanguageManager.getInstance().getScale("pause_title"));
		title.setPosition(bg.getX() + 5, bg.getY() + 20);
		title.setAlignment(Align.center);
		container.addActor(title);

		TouchCell shopBtn = UiFactory.createIconButton(Assets.getDialogScreenAtlas().findRegion("shop_icon"),
				LanguageManager.getInstance().getString("btn_shop"), 1f, 260);
		// Buttons climb 95 apart from y 340: shop at 340, home at 435, replay at 530, continue at
		// 625.
		shopBtn.setPosition((640 - shopBtn.getWidth()) / 2, 340);
		container.addActor(shopBtn);
		shopBtn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				ShopDialog shop = new ShopDialog(game);
				// The shop is added to the dialog itself, not inside container.
				addActor(shop);
			}
		}));

		final TouchCell homeBtn = UiFactory.createProgressButton(Assets.getDialogScreenAtlas().findRegion("home_icon"),
				LanguageManager.getInstance().getString("btn_home"), 1f, 260);
		homeBtn.setPosition(shopBtn.getX(), shopBtn.getY() + 95);
		container.addActor(homeBtn);
		homeBtn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				hideWithTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						// Dismisses first, then switches to the level scene.
						dismiss();
						((GameApp) Gdx.app.getApplicationListener()).getSceneManager().changeScene(SceneType.LEVEL);
					}
				}));
			}
		}));

		TouchCell replayBtn = UiFactory.createProgressButton(Assets.getDialogScreenAtlas().findRegion("replay_icon"),
				LanguageManager.getInstance().getString("btn_replay"), 1f, 260);
		replayBtn.setPosition(homeBtn.getX(), homeBtn.getY() + 95);
		container.addActor(replayBtn);
		// The level start is reported at tap time, before the slide-out finishes and before
		// setupLevel runs.
		replayBtn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				hideWithTransition(Actions.run(new Runnable() {
					@Override
					public void run() {						
						// A replay counts as a failure only when the level counter is above 10.
						// For example, mode code 2 on level 7 bumps key 2_Fail7 from 0 to 1 and
						// flushes it.
						if (levelData.counter > 10) {
							int failed = saveData.getInteger(modeCode + "_Fail" + levelData.level, 0) + 1;
							saveData.putInteger(modeCode + "_Fail" + levelData.level, failed);
							saveData.flush();
						}

						dismiss();						
						game.setupLevel();
					}
				}));
				((GameApp)Gdx.app.getApplicationListener()).reportLevelStart(LevelInfo.LevelMode.toCode(levelData.mode));
			}
		}));

		TouchCell continueBtn = UiFactory.createIconButton(Assets.getDialogScreenAtlas().findRegion("continue_icon"),
				LanguageManager.getInstance().getString("btn_continue"), 1f, 260);
		continueBtn.setPosition(shopBtn.getX(), replayBtn.getY() + 95f);
		container.addActor(continueBtn);
		continueBtn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				hideWithTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						dismiss();
						game.resumeLevel();
					}
				}));
			}
		}));

		// The picker shows only from the third launch on. It is right-aligned 20 in from the
		// layout edge, near the top of the continue button.
		if (saveData.getInteger("launch_count") >= 3) {
			BackgroundPicker picker = new BackgroundPicker("com.cyrira.jewelsatlantic");
			picker.setPosition(640 - picker.getWidth() - 20, continueBtn.getY() + continueBtn.getHeight() - 25);
			container.addActor(picker);
		}

		Actor soundToggle = new SoundToggleButton(Assets.getDialogScreenAtlas().findRegion("btn_sound"),
				Assets.getDialogScreenAtlas().findRegion("btn_sound_off"));
		soundToggle.setPosition(box.getX() + 80, box.getY() - soundToggle.getHeight() / 3);
		container.addActor(soundToggle);

		Actor musicToggle = new ToggleButton(Assets.getDialogScreenAtlas().findRegion("btn_music"),
				Assets.getDialogScreenAtlas().findRegion("btn_music_off"));
		musicToggle.setPosition(box.getX() + box.getWidth() - 80 - musicToggle.getWidth(), soundToggle.getY());
		container.addActor(musicToggle);

		// crosspromotion
		addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
			@Override
			public void run() {
				// Cross-promotion: draws random candidates until one has a banner file and is not
				// yet a key in save data. Each miss removes at least one candidate, so the loop
				// ends once the list is empty.
				if (BackgroundPicker.getGameIds().size() > 0) {
					int next = MathUtils.random(0, BackgroundPicker.getGameIds().size() - 1);
					// A copy, so the removals below do not touch the list returned by getGameIds.
					ArrayList<String> candidates = new ArrayList<String>(BackgroundPicker.getGameIds());
					do {
						String gameId = candidates.get(next);
						String file = "backgrounds/pr_" + gameId + ".jpg";
						if (UiFactory.hasFile(file) && !saveData.contains(gameId)) {
							final String id = candidates.get(next);
							TouchCell icon = new TouchCell(Assets.loadTexture(file), 550, 210);
							// The banner sits under the box, with y = 250 - height - 30.
							icon.setPosition((640 - icon.getWidth()) / 2, 250 - icon.getHeight() - 30);
							icon.bindClick(Actions.run(new Runnable() {
								@Override
								public void run() {
									((GameApp) Gdx.app.getApplicationListener()).openStorePage(id);
								}
							}));
							container.addActor(icon);
							break;
						} else {
							// On a miss the candidate is dropped and another is drawn. For
							// example, [a, b, c] with b missing its file leaves [a, c].
							candidates.remove(next);
							if (candidates.size() == 0) {
								break;
							}
							next = MathUtils.random(0, candidates.size() - 1);
							// A redraw that is already in save data is dropped at once, without
							// the file check, and one more index is drawn.
							if (saveData.contains(candidates.get(next))) {
								candidates.remove(next);
								if (candidates.size() == 0) {
									break;
								}
								next = MathUtils.random(0, candidates.size() - 1);
							}
						}
					} while (true);
				}
			}
		})));

		// Taps on the backdrop leave through the nested dismiss path.
		background.setTouchable(Touchable.enabled);
		background.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				dismissNested();
			}
		});
	}

	@Override
	protected void onNestedDismiss() {
		// The level is resumed only when a screen was given.
		if (game != null) {
			game.resumeLevel();
		}
	}

	/**
	 * Replaces the inherited backdrop setup and only moves the banner to the bottom.
	 */
	@Override
	protected void setupBackdrop() {
		((GameApp)Gdx.app.getApplicationListener()).setBannerOnTop(false);
	}
}
