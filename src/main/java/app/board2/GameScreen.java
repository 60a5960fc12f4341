package app.board2;

import app.dialogs.BaseDialog;

import app.game.assets.Assets;

import app.ui.AudioManager;

import b4.f_2;
import b4.j_2;
import b4.q_2;

import com.cyrira.fruitwonderland.GameApp;

import f4.c_2;

import viewport.ExtendingViewport;

import w3.n_2;

import y2.i_2;
import y2.m_2;

import z2.d_2;

import app.game.level.Clock;

/**
 * Subclasses fill the stage in onEnter, and startLoading is the path that calls it.
 */
public class GameScreen extends q_2 implements m_2 {
	protected j_2 overlay;
	protected ScreenState state;
	protected boolean exiting = false;
	// temp storage
	protected n_2 tmpPoint = new n_2();
	/**
	 * These are fetched when the screen is constructed, so GameApp must already hold player data
	 * and audio by then.
	 */
	protected final Clock playerData = ((GameApp) i_2.a.p()).getPlayerData();
	protected final AudioManager soundManager = ((GameApp)i_2.a.p()).getAudioManager();

	public GameScreen() {
		// Layout code in subclasses assumes the 640x1066 minimum as its design box.
		super(new ExtendingViewport(640,1066,800,1344));
	}

	public void closeTopPopup() {
		// Every BaseDialog on the stage is dismissed, not only the last one. onBack runs only when
		// none was found.
		boolean closePopup = false;
		c_2 actors = h0();
		for (int i = 0, size = actors.b; i < size; i++) {
			f_2 actor = (f_2) actors.get(i);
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
		overlay = new j_2();
		U(overlay);
	}

	@Override
	public boolean F(int keycode) {
		// 4 = back, 111 = escape
		if (keycode == 4 || keycode == 111) {
			closeTopPopup();
			return false;
		}
		return super.F(keycode);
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


	protected d_2 getAssetLoader() {
		return ((GameApp) i_2.a.p()).getAssetLoader();
	}

	public void dismissOverlay() {
		// exiting is set even without an overlay, and the null check makes repeated calls
		// harmless.
		exiting = true;
		if (overlay != null) {
			overlay.d0();
			overlay = null;
		}
	}

	public void startLoading() {
		// Release any previously loaded resources
		Assets.releaseAtlases();
		// The state is Loading while onEnter builds the screen, and onEnter runs only after the
		// atlases are released.
		state = ScreenState.Loading;
		((GameApp) i_2.a.p()).onScreenChanged();
		((GameApp) i_2.a.p()).setScreenReady(false);
		onEnter();
	}

	protected void onEnter() {/* nothing */}

	public void onExit() {/* nothing */}
}
