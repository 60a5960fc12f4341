/*
 * Base for modal scene2d dialogs. A dialog stays idle until it is first acted on while attached to
 * a stage. It then builds its layout, which is a blur backdrop plus a horizontally centred content
 * group, slides that group in and marks itself active. Subclasses override buildLayout, showIn,
 * hideWithTransition and setupBackdrop to add content and change transitions. Closing goes through
 * remove, which fires the close callback once, and dismissNested walks nested dialogs so only the
 * innermost ones animate out.
 */
package app.dialogs;

import app.board.TextureImage;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.game.level.Clock;
import app.ui.AudioManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Array;
import com.cyrira.fruitwonderland.GameApp;

import java.util.UUID;

public class BaseDialog extends Group {
	enum DialogState {
		None,
		Init,
		Active,
		IncreasePoint,
		Out,
	}

	/**
	 * Moves from None to Init in act, and to Active when the slide-in action completes.
	 */
	protected DialogState state = BaseDialog.DialogState.None;
	protected BoardEvents.BoardCallback closeCallback = null;
	protected Group container;
	protected TextureImage background;
	protected boolean blurHidden = false;
	protected String sessionId = UUID.randomUUID().toString();
	private Actor cachedPanel = null;
	/**
	 * Both fields are read from the running GameApp at construction, so a dialog can only be
	 * created once the application listener is a GameApp.
	 */
	protected Clock saveData = ((GameApp) Gdx.app.getApplicationListener()).getClock();
	protected final AudioManager audioManager = ((GameApp) Gdx.app.getApplicationListener()).getAudioManager();

	public BaseDialog() {
	}

	@Override
	public boolean remove() {
		// The callback is cleared before the group is removed, so a second remove call does not
		// fire it again.
		if (closeCallback != null) {
			closeCallback.onComplete();
			closeCallback = null;
		}
		return super.remove();
	}

	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		// build and show the layout once, as soon as the dialog is on a stage
		if (state == BaseDialog.DialogState.None && hasParent() && getStage() != null) {
			state = BaseDialog.DialogState.Init;
			buildLayout();
			showIn();
		}
	}

	protected void activate() {
		state = BaseDialog.DialogState.Active;
	}

	protected void showIn() {
		UiFactory.slideInFromLeft(container, Actions.run(new Runnable() {
			@Override
			public void run() {
				activate();
			}
		}));
	}

	protected void hideWithTransition(RunnableAction thenDo) {
		// Before buildLayout has run there is no container, so the dialog is removed at once and
		// thenDo never runs.
		if (container != null) {
			UiFactory.slideOutRight(container, thenDo);
		} else remove();
	}

	protected void buildLayout() {
		setupBackdrop();

		background = new TextureImage(Assets.getDialogScreenAtlas().findRegion("blur"));
		background.setPosition(0, 0);
		background.setSize(800, 1344);
		addActor(background);

		// With an 800-wide stage the 640-wide content area gets x = (800 - 640) / 2 = 80; off
		// stage the fallback width gives 0.
		float totalWidth = getStage() != null ? getStage().getWidth() : 640;
		float activeWidth = 640;
		float distance = (totalWidth - activeWidth);

		container = new Group();
		container.setPosition(distance / 2, 0);
		container.setVisible(false);
		addActor(container);

		if (blurHidden) {
			background.setVisible(false);
		}
	}

	public void dismissNested() {
		Array<Actor> array = getChildren();
		// A dialog holding child dialogs only recurses into them and stays open itself. Only
		// dialogs without dialog children run the slide-out, then onNestedDismiss and dismiss.
		boolean isLeaf = true;
		for (int i = 0, n = array.size; i < n; i++) {
			Actor actor = array.get(i);
			if (actor instanceof BaseDialog) {
				isLeaf = false;
				BaseDialog dialog = (BaseDialog) actor;
				dialog.dismissNested();
			}
		}
		if (isLeaf) {
			hideWithTransition(Actions.run(new Runnable() {
				@Override
				public void run() {
					onNestedDismiss();
					dismiss();
				}
			}));
		}
	}

	protected void onNestedDismiss() {

	}

	protected void dismiss() {
		remove();
	}

	public void setCloseCallback(BoardEvents.BoardCallback callback) {
		this.closeCallback = callback;
	}

	public void disableBlur() {
		blurHidden = true;
	}


	/**
	 * Pauses gameplay and takes the banner off the top; BoosterDialog overrides this to leave the
	 * banner where it is.
	 */
	protected void setupBackdrop() {
		((GameApp) Gdx.app.getApplicationListener()).pauseGameplay();
		((GameApp) Gdx.app.getApplicationListener()).setBannerOnTop(false);
	}
}
