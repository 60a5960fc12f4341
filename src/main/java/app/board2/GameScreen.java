/*
 * Base stage for the game's screens, sized by an extending viewport that keeps at least a 640 by
 * 1066 world and grows up to 800 by 1344. startLoading releases atlases, sets the Loading state,
 * tells the app the screen changed and is not ready, then calls the onEnter hook that subclasses
 * fill in. The back or escape key dismisses open dialogs, or falls back to onBack when there are
 * none. hide sets the Hide state before calling onHidden.
 */
package app.board2;

import app.dialogs.BaseDialog;

import app.game.assets.Assets;

import app.ui.AudioManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.utils.Array;

import viewport.ExtendingViewport;

import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import com.badlogic.gdx.assets.AssetManager;

import app.game.level.Clock;

public class GameScreen extends Stage implements InputProcessor {
	protected Group overlay;
	protected ScreenState state;
	protected boolean exiting = false;
	// temp storage
	protected Vector3 tmpPoint = new Vector3();
	protected final Clock playerData = ((GameApp) Gdx.app.getApplicationListener()).getClock();
	protected final AudioManager soundManager = ((GameApp)Gdx.app.getApplicationListener()).getAudioManager();

	public GameScreen() {
		super(new ExtendingViewport(640,1066,800,1344));
	}

	public void closeTopPopup() {
		boolean closePopup = false;
		Array<Actor> actors = getActors();
		// Each BaseDialog among the stage's direct children is dismissed, not only the topmost
		// one, and dialogs nested inside groups are not found here.
		for (int i = 0, size = actors.size; i < size; i++) {
			Actor actor = actors.get(i);
			if (actor instanceof BaseDialog) {
				BaseDialog popup = (BaseDialog) actor;
				popup.dismissNested();
				closePopup = true;
			}
		}
		if (!closePopup)
			onBack();
	}

	public void onResume() {/*nothing*/}

	public void onPause() {/*nothing*/}

	protected void onBack() {/*nothing*/}

	public void showOverlay() {
		exiting = false;
		overlay = new Group();
		addActor(overlay);
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			closeTopPopup();
			// Returning false reports the key as unhandled even though the dismiss or back action
			// already ran.
			return false;
		}
		return super.keyDown(keycode);
	}

	enum ScreenState {
		None, Loading, Wait, Finish, Pause, GameOver, Mission, Shop, Hide,AskExtraMove,WinDlg,BuyBooster,SaleDialog
	}

	protected void onHidden() {
		/* nothing */}

	public void hide() {
		state = ScreenState.Hide;
		onHidden();
	}

	public void onUpdate() {/* nothing */}


	protected AssetManager getAssetLoader() {
		return ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
	}

	public void dismissOverlay() {
		// exiting is set even when no overlay exists.
		exiting = true;
		if (overlay != null) {
			overlay.remove();
			overlay = null;
		}
	}

	public void startLoading() {
		// Release any previously loaded resources
		Assets.releaseAtlases();
		state = ScreenState.Loading;
		((GameApp) Gdx.app.getApplicationListener()).onScreenChanged();
		((GameApp) Gdx.app.getApplicationListener()).setScreenReady(false);
		onEnter();
	}

	protected void onEnter() {/* nothing */}

	public void onExit() {/* nothing */}
}
