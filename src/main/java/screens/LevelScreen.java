/*
 * Supplies an app.board2.LevelScreen whenever BaseScreen.show() finds no scene set.
 */
package screens;

import app.board2.GameScreen;

public class LevelScreen extends BaseScreen {
    @Override
    protected GameScreen createScene() {
        return new app.board2.LevelScreen();
    }
}
