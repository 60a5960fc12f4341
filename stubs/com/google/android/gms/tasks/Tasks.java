// Stand-in for Google Play services Tasks' Tasks factory (play-services-tasks, not served here):
// tasks that are already complete, with a result or with an exception. As with the real
// library, listeners are called on the main thread (posted to the main looper), never inside
// the call that adds them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<>(null, e);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        private void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            if (exception != null) throw new RuntimeExecutionException(exception);
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            if (exception == null) post(() -> listener.onSuccess(result));
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            post(() -> listener.onComplete(this));
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
            // Activity-scoped: dropped once the activity is gone.
            post(() -> {
                if (!activity.isDestroyed()) listener.onComplete(this);
            });
            return this;
        }
    }
}
