// Stand-in for Google's User Messaging Platform ConsentDebugSettings
// (com.google.android.ump:user-messaging-platform, not served here).
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
