/*
 * Shows a music toggle whose image reflects whether music is enabled: the play image when it is
 * on, the menu image when it is off. A click flips the setting and swaps the image. It then
 * updates the music for the Play scene when the button's stage is a GameScreen2, and for the Menu
 * scene otherwise.
 */
package app.board;

import app.board2.GameScreen2;
import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.fruitwonderland.GameApp;

public class ToggleButton extends TouchCell {
	private TextureRegion playImage, menuImage;

	public ToggleButton(TextureRegion play, TextureRegion menu) {
		super(((GameApp) Gdx.app.getApplicationListener()).getAudioManager().isMusicEnabled() ? play : menu);
		this.playImage = play;
		this.menuImage = menu;


		setupTouch();
	}

	private void setupTouch() {
		bindClick(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager aman = ((GameApp) Gdx.app.getApplicationListener()).getAudioManager();
				aman.toggleMusic();
				setImage(aman.isMusicEnabled() ? playImage : menuImage);
				if (getStage() instanceof GameScreen2) {
					aman.updateMusic(AudioManager.Scene.Play, aman.isMusicEnabled());
				} else {
					aman.updateMusic(AudioManager.Scene.Menu, aman.isMusicEnabled());
				}
			}
		}));
	}
}
