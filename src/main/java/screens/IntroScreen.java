/*
 * Presets a LuckyScreen scene, which BaseScreen.show() keeps until hide() clears it.
 */
package screens;

import app.board2.LuckyScreen;

public class IntroScreen extends BaseScreen {
    public IntroScreen() {
        this.scene = new LuckyScreen();
    }
}
