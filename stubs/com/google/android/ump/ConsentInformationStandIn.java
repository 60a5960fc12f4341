// Stand-in (no real counterpart) behind UserMessagingPlatform.getConsentInformation, for Google's
// User Messaging Platform (com.google.android.ump:user-messaging-platform, not served here).
// It answers as for a user outside the regions that need consent: consent not required, ads may
// be requested, no form to show. Privacy options are not required unless a test sets them with
// setPrivacyOptionsRequirementStatus; the privacy options form then "shows" and is dismissed at
// once, and getPrivacyOptionsFormShownCount counts it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformationStandIn implements ConsentInformation {
    final Context appContext;
    private volatile PrivacyOptionsRequirementStatus privacyStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    private int consentInfoUpdateCount;
    private int privacyOptionsFormShownCount;

    ConsentInformationStandIn(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        synchronized (this) {
            consentInfoUpdateCount++;
        }
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    @Override
    public boolean canRequestAds() {
        return true;
    }

    @Override
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyStatus;
    }

    /** Stand-in only: what getPrivacyOptionsRequirementStatus answers from now on. */
    public void setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus status) {
        this.privacyStatus = status;
    }

    /** Stand-in only: how often consent information was requested. */
    public synchronized int getConsentInfoUpdateCount() {
        return consentInfoUpdateCount;
    }

    /** Stand-in only: how often the privacy options form was shown. */
    public synchronized int getPrivacyOptionsFormShownCount() {
        return privacyOptionsFormShownCount;
    }

    synchronized void privacyOptionsFormShown() {
        privacyOptionsFormShownCount++;
    }
}
