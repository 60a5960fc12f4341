/*
 * A plain Group panel offering to pass the level in return for a rewarded video. It builds its
 * layout in the constructor. The first frame it has a parent, it slides to the horizontal centre.
 * It calls the registered onPassConfirmed callback only when the video reports a reward; closing
 * the video without one does nothing.
 */
package app.dialogs;

import app.board.CountLabel;
import app.board.SpriteImage;
import app.board.TouchCell;
import app.board2.GameScreen2;
import app.dialogs.BaseDialog.DialogState;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents.AdListener;
import app.game.level.BoardEvents.BoardCallback;
import app.ui.LanguageManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

public class PassLevelDialog extends Group {
	/**
	 * None until the first act with a parent. Moving to Init makes the slide-in run only once.
	 */
	DialogState state = DialogState.None;
	private GameScreen2 game;

	public PassLevelDialog(GameScreen2 game) {
		this.game = game;
		buildLayout();
	}

	private void buildLayout() {
		Actor bg = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("free_coin_bg"));
		bg.setZIndex(4);
		bg.setScale(1.2f, 1.1f);
		addActor(bg);
		// The group's size follows the background region's unscaled size.
		setSize(bg.getWidth(), bg.getHeight());

		CountLabel text = new CountLabel(LanguageManager.getInstance().getString("pass_level"), "dialog_text");
		text.setWidth(375);
		text.setHeight(100);
		text.setWrap(true);
		// Font scale comes from a per-language table so the wrapped text fits in 375x100.
		text.setFontScale(LanguageManager.getInstance().getScale("pass_level_text"));
		text.setAlignment(Align.center);
		text.setPosition(-26, 16);
		addActor(text);

		TouchCell btnWatch = UiFactory.createFreeButtonWithLabel(LanguageManager.getInstance().getString("pass"));
		btnWatch.setPosition(355, 29);
		addActor(btnWatch);
		// A tap logs the event, then asks the application for a rewarded video.
		btnWatch.bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				((GameApp) Gdx.app.getApplicationListener()).logEvent("my_ads", "video_reward", "pass_level");
				((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new AdListener() {
					@Override
					public void onRewarded() {
						// Only a reward passes the level. The callback may never have been set, so
						// it is checked first.
						if (onPassConfirmed != null) {
							onPassConfirmed.onComplete();
						}
					}

					@Override
					public void onAdClosed() {
					}
				});
			}
		}));

		Actor winItem = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("win_item2"));
		winItem.setZIndex(1);
		// Spins 10 degrees every 0.15 s, about 67 degrees per second.
		winItem.addAction(Actions.forever(Actions.rotateBy(10f, 0.15f)));
		// Centred on the button and raised by 9.
		winItem.setPosition(btnWatch.getX() + (btnWatch.getWidth() - winItem.getWidth()) / 2,
				btnWatch.getY() + (btnWatch.getHeight() - winItem.getHeight()) / 2 + 9);
		winItem.setScale(0.8f);
		// Inserted after the button, so it is drawn on top of it.
		addActorAfter(btnWatch, winItem);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Starts the slide only once the panel is attached. State moves to Init first, so later
		// frames skip this.
		if (state == DialogState.None && hasParent()) {
			state = DialogState.Init;
			slideIn();
		}
	}

	protected void slideIn() {
		// With no stage this does nothing, and act will not call it again.
		if (getStage() != null) {
			// Moves only x, to (640 - width)/2, over 0.4 s. y is kept.
			addAction(Actions.sequence(Actions.moveTo((640 - getWidth()) / 2, getY(), 0.4f)));
		}
	}

	private BoardCallback onPassConfirmed;

	public void setOnPassConfirmed(BoardCallback callback) {
		onPassConfirmed = callback;
	}
}
