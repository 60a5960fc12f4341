/*
 * Desktop start. Stands in for the Android host (PikachuActivity): an LWJGL3 window, portrait,
 * running the real GameApp with DesktopHost in the activity's place.
 */
package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.cyrira.fruitwonderland.GameApp;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Fruit Wonderland");
        config.setWindowedMode(480, 800);
        config.setForegroundFPS(60);
        GameApp.platform = GameApp.Platform.Desktop;
        GameApp game = new GameApp(new DesktopHost());
        // The same store stand-in the Android host hands over: it answers unpaid.
        game.billing = new PurchaseManagerGoogleBilling(null);
        new Lwjgl3Application(game, config);
    }
}
