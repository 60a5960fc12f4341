/*
 * Confirmation dialog that toggles between challenge and normal mode. Its text describes the mode
 * the player would switch to. Yes flips the saved flag, flushes it, logs the new mode, and slides
 * the dialog out before removing it. No only slides out and removes.
 */
package app.dialogs;

import app.board.CountLabel;
import app.board.TextureImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.ui.LanguageManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

public class ChallengeDialog extends BaseDialog {

	public ChallengeDialog() {
	}


	@Override
	protected void buildLayout() {
		super.buildLayout();
		((GameApp) Gdx.app.getApplicationListener()).logDialog("ChallengeModeDescriptionDlg");

		// Content is laid out in the 640-wide container's coordinates, so a 450-wide box gets x =
		// (640 - 450) / 2 = 95.
		Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
		box.setSize(450, 350);
		box.setPosition((640 - box.getWidth()) / 2, 150);
		container.addActor(box);

		Actor title = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title_mission"));
		title.setPosition(box.getX() + (box.getWidth() - title.getWidth()) / 2, box.getY() + box.getHeight() - 85);
		container.addActor(title);

		final CountLabel name = new CountLabel(LanguageManager.getInstance().getString(
				"challenge_mode"), "fntTitle");
		name.setWidth(title.getWidth() - 37);
		name.setFontScale(LanguageManager.getInstance().getScale("title_ask_challenge"));
		name.setPosition(title.getX() + 23, title.getY() + 20);
		name.setAlignment(Align.center);
		container.addActor(name);

		// The description is for the other mode, because Yes switches to it.
		String description = saveData.isChallengeMode() ? LanguageManager.getInstance().getString(
				"normal_mode_description") :
				LanguageManager.getInstance().getString(
						"challenge_mode_description");

		CountLabel content = new CountLabel(description, "dialog_text");
		content.setWidth(box.getWidth() - 70);
		content.setHeight(box.getHeight() - 50);
		content.setFontScale(LanguageManager.getInstance().getScale("content_ask_challenge"));
		content.setWrap(true);
		content.setPosition(box.getX() + 35, box.getY() + 15);
		content.setAlignment(Align.left);
		container.addActor(content);

		TouchCell yesBtn = UiFactory.createLevelButton(LanguageManager.getInstance().getString("yes"));
		// Both buttons hang a third of their height below the box bottom. Yes sits 80 in from the
		// left edge and No 80 in from the right, on the same y.
		yesBtn.setPosition(box.getX() + 80, box.getY() - yesBtn.getHeight() / 3);
		container.addActor(yesBtn);
		yesBtn.bindClick(Actions.run(new Runnable() {
					@Override
					public void run() {
						// The flag is flipped and flushed before the log event, so the logged
						// value is the mode now in effect.
						saveData.setChallengeMode(!saveData.isChallengeMode());
						saveData.flush();
						if (saveData.isChallengeMode()) {
							((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "challenge", "challenge");
						} else {
							((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "challenge", "normal");
						}

						// dismiss runs only after the slide-out finishes, and removing the dialog
						// fires any close callback.
						hideWithTransition(Actions.run(new Runnable() {
							@Override
							public void run() {
								dismiss();
							}
						}));
					}
				}
		));

		TouchCell noBtn = UiFactory.createLevelButton(LanguageManager.getInstance().getString("no"));
		noBtn.setPosition(box.getX() + box.getWidth() - noBtn.getWidth() - 80, yesBtn.getY());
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
	}

}
