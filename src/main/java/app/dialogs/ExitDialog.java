/*
 * Exit confirmation dialog that slides in from the top and out to the top. It offers Rate, Yes to
 * quit, No, and a more-games button. Yes removes the dialog, clears the TurnOffPlusCoin flag and
 * asks GameApp to exit. For players with more than three launches the dialog sits higher and,
 * after a short delay, lists up to three background images below it, each opening a store page
 * when tapped.
 */
package app.dialogs;

import app.board.BackgroundPicker;
import app.board.CountLabel;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.ui.LanguageManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

import java.util.ArrayList;

public class ExitDialog extends BaseDialog {

	public ExitDialog() {
		BackgroundPicker.getGameIds();
	}


	/**
	 * Shows backgrounds/pr_<name>.jpg at 500 by 191, centred in the 640-wide container at height
	 * y; tapping passes the name to openStorePage.
	 */
	private void addBackgroundOption(final String backgroundName, float y) {
		final TouchCell bg = new TouchCell(Assets.loadTexture("backgrounds/pr_"+backgroundName+".jpg"), 500, 191);
		bg.setPosition((640 - bg.getWidth()) / 2, y);
		bg.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).openStorePage(backgroundName);
			}
		}));

		container.addActor(bg);
	}

	@Override
	protected void showIn() {
		UiFactory.slideInFromTop(container, Actions.run(new Runnable() {
			@Override
			public void run() {
				activate();
			}
		}));
	}

	@Override
	protected void hideWithTransition(RunnableAction thenDo) {
		if (container != null) {
			UiFactory.slideOutToTop(container, thenDo);
		} else remove();
	}

	@Override
	protected void buildLayout() {
		super.buildLayout();
		((GameApp) Gdx.app.getApplicationListener()).logDialog("AskExitDlg");

		int launchCount = saveData.getInteger("launch_count", 0);
		// With more than three launches the layout anchor moves from 300 up to 780, leaving room
		// below for the background images.
		boolean extraMode = launchCount > 3;
		int y = extraMode ? 780 : 300;

		Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_pause"));
		box.setSize(450, 300);
		box.setPosition((640 - box.getWidth()) / 2, y - 50);
		container.addActor(box);

		Actor title = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title"));
		title.setPosition(box.getX() + (box.getWidth() - title.getWidth()) / 2, box.getY() + box.getHeight() - 75);
		container.addActor(title);

		CountLabel content = new CountLabel(String.format(LanguageManager.getInstance().getString("ask_exit_game"), "Fruit Wonderland"), "dialog_text");
		content.setWidth(box.getWidth() - 50);
		content.setPosition(box.getX() + 25, box.getY() + 120);
		content.setAlignment(Align.center);
		content.setWrap(true);
		content.setFontScale(LanguageManager.getInstance().getScale("game_over_content"));
		container.addActor(content);

		CountLabel name = new CountLabel(LanguageManager.getInstance().getString(
				"exit_game_dlg_title"), "fntTitle");
		name.setWidth(title.getWidth() - 10);
		name.setFontScale(LanguageManager.getInstance().getScale("title_ask_challenge"));
		name.setPosition(title.getX() + 5, title.getY() + 20);
		name.setAlignment(Align.center);
		container.addActor(name);

		TouchCell rateBtn = UiFactory.createScaledButton(LanguageManager.getInstance().getString("rate_now"), LanguageManager.getInstance().getScale("ask_exit_rate_now"));
		// The rate button is centred at x 320 and hangs just below y. Yes sits 30 to its left and
		// No 30 to its right on the same row.
		rateBtn.setPosition(320 - rateBtn.getWidth() / 2, y - rateBtn.getHeight());
		container.addActor(rateBtn);
		rateBtn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "rate_dialog", "rate_exit");
				((GameApp) Gdx.app.getApplicationListener()).rateApp();
			}
		}));

		TouchCell yesBtn = UiFactory.createSmallLevelButton(LanguageManager.getInstance().getString("yes"));
		yesBtn.setPosition(rateBtn.getX() - yesBtn.getWidth() - 30, rateBtn.getY());
		container.addActor(yesBtn);
		yesBtn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				hideWithTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						// The dialog is removed first, so its close callback runs before the flag
						// is saved and exit is requested.
						dismiss();
						saveData.putBoolean("TurnOffPlusCoin", false);
						saveData.flush();
						((GameApp) Gdx.app.getApplicationListener()).exitGame();
					}
				}));
			}
		}));

		TouchCell noBtn = UiFactory.createSmallLevelButton(LanguageManager.getInstance().getString("no"));
		noBtn.setPosition(rateBtn.getX() + rateBtn.getWidth() + 30, yesBtn.getY());
		container.addActor(noBtn);
		noBtn.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				hideWithTransition(Actions.run(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}));
			}
		}));

		TouchCell btnFree = new TouchCell(Assets.getDialogScreenAtlas().findRegion("freemoregame"));
		btnFree.setPosition((640 - btnFree.getWidth()) / 2, yesBtn.getY() - 100);
		container.addActor(btnFree);
		btnFree.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "rate_dialog", "more_game");
				((GameApp) Gdx.app.getApplicationListener()).openMoreGames();
			}
		}));
		// Background images are stacked below this point, 200 apart.
		final float originY = btnFree.getY();

		if (launchCount > 3) {
			// The 0.2 s delay is an action on this dialog, so the list is checked only after the
			// dialog has started acting on stage.
			addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
				@Override
				public void run() {
					if (BackgroundPicker.getGameIds().size() > 0) {
						ArrayList<String> values = new ArrayList<String>(BackgroundPicker.getGameIds());
						// keep only backgrounds whose image exists and that are not flagged yet
						for (int i = values.size() - 1; i >= 0; i--) {
							if (!UiFactory.hasFile("backgrounds/pr_" + values.get(i) + ".jpg")) {
								values.remove(i);
							} else {
								if (saveData.getBoolean(values.get(i))) {
									values.remove(i);
								}
							}
						}
						if (values.size() == 0) return;
						// One random entry is dropped only when more than three remain. With five
						// candidates, one goes and the first three of the other four are shown;
						// with three or fewer, all are shown in list order.
						int index = MathUtils.random(0, values.size() - 1);
						if (values.size() > 3) {
							values.remove(index);
						}
						for (int i = 0; i < values.size() && i < 3; i++) {
							// Entry i goes at originY - (i + 1) * 200, that is 200, 400 and 600
							// below the more-games button.
							addBackgroundOption(values.get(i), originY - (i + 1) * 200);
						}
					}
				}
			})));
		}
	}
}
