// Stand-in for the Google Mobile Ads SDK's AdMobAdapter (play-services-ads, not served here): only
// the class, which keys the AdMob network extras of an AdRequest (e.g. "npa" = "1" for
// non-personalized ads).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
