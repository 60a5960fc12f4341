/*
 * Maps each SceneType constant to a factory that builds a screen, and switches the running GameApp
 * to it. changeScene creates a fresh screen on every call, so no screen instance is reused through
 * this path.
 */
package app.ui;

import screens.BaseScreen;
import screens.IntroScreen;
import screens.LevelScreen;
import screens.MainScreen;
import screens.OptionScreen;
import screens.ResultScreen;
import screens.SplashScreen;

import com.cyrira.fruitwonderland.GameApp;

public final class SceneManager
{

    /**
     * Each constant's override fixes the screen it builds, for example LEVEL builds a ResultScreen
     * and LEVEL_HARD builds a LevelScreen.
     */
    public enum SceneType
    {

        LOADING{
            @Override
        public BaseScreen createScreen()
            {
                return new SplashScreen();
            }
    },
      LUCKY{
            @Override
        public BaseScreen createScreen()
            {
                return new IntroScreen();
            }
    },
      LEVEL{
            @Override
        public BaseScreen createScreen()
            {
                return new ResultScreen();
            }
    },
      ONE_MISSION{
            @Override
        public BaseScreen createScreen()
            {
                return new OptionScreen();
            }
    },
      HOME{
            @Override
        public BaseScreen createScreen()
            {
                return new MainScreen();
            }
    },
      LEVEL_HARD{
            @Override
        public BaseScreen createScreen()
            {
                return new LevelScreen();
            }
    };
      public abstract BaseScreen createScreen();

    }
    /**
     * Receives every new screen through setScreen; set once in the constructor.
     */
    private final GameApp game;


    public SceneManager(GameApp game)
    {
        this.game = game;
    }

    public void changeScene(SceneType newSceneType)
    {
        BaseScreen newScreen = newSceneType.createScreen();
        game.setScreen(newScreen);

    }


}
