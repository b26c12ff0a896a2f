/*
 * Stand-in for Google Play services (Drive and its sign-in), not the real SDK: only the members
 * AppGoogleDrive calls. Signing in always succeeds; an upload is kept as a file in the app's
 * files dir, <filesDir>/drive/<title>, where a run can read it. See Drive.java.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result already known; the callback gets it on the main thread, as with the real one. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
