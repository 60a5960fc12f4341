/*
 * Supplies a HomeScreen scene whenever BaseScreen.show() finds no scene set.
 */
package screens;

import app.board2.GameScreen;
import app.board2.HomeScreen;

public class MainScreen extends BaseScreen {
    @Override
    protected GameScreen createScene() {
        return new HomeScreen();
    }
}
