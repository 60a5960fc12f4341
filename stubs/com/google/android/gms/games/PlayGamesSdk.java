// Stand-in for the Play Games Services v2 SDK entry point (com.google.android.gms:
// play-services-games-v2, not served here). Called once from Application.onCreate.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private static volatile Context initializedFor;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        initializedFor = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
