/*
 * Supplies a LevelStageScreen scene whenever BaseScreen.show() finds no scene set.
 */
package screens;

import app.board2.GameScreen;
import app.board2.LevelStageScreen;

public class ResultScreen extends BaseScreen {
    @Override
    protected GameScreen createScene() {
        return new LevelStageScreen();
    }
}
