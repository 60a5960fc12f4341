/*
 * Supplies a OneMissionScreen scene whenever BaseScreen.show() finds no scene set.
 */
package screens;

import app.board2.GameScreen;
import app.board2.OneMissionScreen;

public class OptionScreen extends BaseScreen {
    @Override
    protected GameScreen createScene() {
        return new OneMissionScreen();
    }
}
