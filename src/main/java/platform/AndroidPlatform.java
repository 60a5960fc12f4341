package platform;

import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.cyrira.fruitwonderland.PikachuActivity;

/**
 * The Android side that GameApp reaches directly (GameApp.androidPlatform): the in-app store.
 * GameApp takes its PurchaseManager from here (GameApp.billing).
 */
public class AndroidPlatform {
    private final PikachuActivity activity;
    private final PurchaseManager purchaseManager;

    public AndroidPlatform(PikachuActivity activity) {
        this.activity = activity;
        this.purchaseManager = new PurchaseManagerGoogleBilling(activity);
    }

    /** The Google Play store for gdx-pay (coin packs). */
    public PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }
}
