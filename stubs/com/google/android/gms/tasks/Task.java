// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which no
// registry here serves: the asynchronous result type that Firebase, Play Core, UMP and Play Games
// calls return. Only the members the project calls.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws if the task failed. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
