/* Stand-in for Google Play services Tasks (not built from here): only the members this project calls. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** An already successful task: each success listener is posted on the main looper. */
public class Task<TResult> {
    private final TResult result;

    private Task(TResult result) { this.result = result; }

    /** Plumbing for the stand-ins that make tasks. */
    public static <T> Task<T> forResult(T result) { return new Task<>(result); }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
