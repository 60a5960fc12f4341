// Stand-in for androidx.multidex's MultiDexApplication (androidx.multidex:multidex, not usable
// here: an AAR). On Android 5.0 (API 21, this app's minimum) and later the runtime loads every
// dex file itself, where the library's install step does nothing, so this is a plain
// Application.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
