/*
 * Drives PikachuActivity through create, start and resume under Robolectric. It then checks that
 * the application object is MyApplication and that the launch was counted in the private
 * preferences. It also checks that the saved level version matches the game_code string resource
 * and that Play Games recorded this application as initialized.
 */
package com.cyrira.fruitwonderland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.PlayGamesSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Android starts MyApplication and PikachuActivity (here under Robolectric): create, start, resume. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PikachuActivityStartTest {
    @Test
    public void activityStartsAndRecordsTheLaunch() throws ReflectiveOperationException {
        PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        SharedPreferences prefs = activity.getSharedPreferences("FruitWonderland", Context.MODE_PRIVATE);
        // One setup() on a store with no saved launches gives exactly one counted launch; the
        // default 0 is what an absent key reads as.
        assertEquals(1, prefs.getInt("launch_count", 0));
        assertEquals(Integer.parseInt(activity.getString(R.string.game_code)), prefs.getInt("level_version", 0));
        // In the app's own process (named after its package), the start set up Play Games.
        assertEquals(activity.getApplication(), playGamesInitializedFor());
    }

    private static Object playGamesInitializedFor() throws ReflectiveOperationException {
        // Reads the SDK's private static field by reflection; get(null) is enough because the
        // field is static, so no instance is needed.
        java.lang.reflect.Field field = PlayGamesSdk.class.getDeclaredField("initializedFor");
        field.setAccessible(true);
        return field.get(null);
    }
}
