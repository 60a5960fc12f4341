/*
 * Desktop start. Stands in for the Android host (PikachuActivity): an LWJGL3 window, portrait,
 * running the real GameApp with DesktopHost in the activity's place.
 */
package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.cyrira.fruitwonderland.GameApp;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Fruit Wonderland");
        config.setWindowedMode(480, 800);
        config.setForegroundFPS(60);
        GameApp.platform = GameApp.Platform.Desktop;
        new Lwjgl3Application(new GameApp(new DesktopHost()), config);
    }
}
