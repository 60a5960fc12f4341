/*
 * Makes a button whose texture shows whether sound is on. The constructor picks the starting
 * texture from the audio manager; each click toggles sound and then sets the texture from the
 * state read back, not from a local flag.
 */
package app.board;

import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.fruitwonderland.GameApp;

public class SoundToggleButton extends TouchCell {


    // === Private Fields ===
    private TextureRegion soundOnTexture;
    private TextureRegion soundOffTexture;


    // === Constructor ===
    public SoundToggleButton(TextureRegion soundOn, TextureRegion soundOff) {
        // super must be the first statement, so the sound state is read inside its argument.
        super(
                ((GameApp) Gdx.app.getApplicationListener()).getAudioManager().isSoundEnabled()
                        ? soundOn : soundOff
        );
        this.soundOnTexture = soundOn;
        this.soundOffTexture = soundOff;
        setupClickHandler();
    }

    // === Configure Click Logic ===
    private void setupClickHandler() {
        this.bindClick(
                Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                GameApp app = (GameApp) Gdx.app.getApplicationListener();
                                AudioManager soundManager = app.getAudioManager();
                                soundManager.toggleSound();
                                // Reading isSoundEnabled after toggleSound keeps the icon tied to
                                // the manager's state, even if sound was changed elsewhere.
                                setImage(
                                        soundManager.isSoundEnabled()
                                                ? soundOnTexture : soundOffTexture
                                );
                            }
                        }
                )
        );
    }
}
