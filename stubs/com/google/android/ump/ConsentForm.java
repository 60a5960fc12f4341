// Stand-in for Google's User Messaging Platform ConsentForm
// (com.google.android.ump:user-messaging-platform, not served here): only its dismissal listener.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** error is null when the form was dismissed normally. */
        void onConsentFormDismissed(FormError error);
    }
}
