// Stand-in for Google's User Messaging Platform ConsentRequestParameters
// (com.google.android.ump:user-messaging-platform, not served here).
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean tagForUnderAgeOfConsent;
    /**
     * Kept but never read: debug settings change no stub answer, unlike the library, where they
     * can fake a region.
     */
    private final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(Builder b) {
        this.tagForUnderAgeOfConsent = b.tagForUnderAgeOfConsent;
        this.debugSettings = b.debugSettings;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private boolean tagForUnderAgeOfConsent;
        private ConsentDebugSettings debugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.tagForUnderAgeOfConsent = underAge;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            this.debugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
