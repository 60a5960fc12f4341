// Stand-in for Play Core's ReviewInfo (com.google.android.play:review, not usable here).
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
