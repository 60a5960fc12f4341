// Stand-in for Google's User Messaging Platform entry point
// (com.google.android.ump:user-messaging-platform, not served here); see ConsentInformationStandIn
// for how it answers. Dismissal listeners are called on the main thread, after the call returns.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformationStandIn consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (consentInformation == null || consentInformation.appContext != app) {
            consentInformation = new ConsentInformationStandIn(app);
        }
        return consentInformation;
    }

    /** Consent is not required here, so no form is shown and the listener gets no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformationStandIn info = (ConsentInformationStandIn) getConsentInformation(activity);
        final FormError error;
        if (info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            info.privacyOptionsFormShown();
            error = null;
        } else {
            error = new FormError(3, "Privacy options form is not required.");
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}
