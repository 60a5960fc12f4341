// Stand-in for Play Core's ReviewManagerFactory (com.google.android.play:review, not usable here).
// The manager answers as on a device without the Play Store: requestReviewFlow fails, so no
// review dialog is ever shown; launchReviewFlow completes without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forException(new IllegalStateException("Play Store not found on this device."));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Tasks.forResult(null);
            }
        };
    }
}
