/*
 * Stand-in for Google Play services (Drive and its sign-in), not the real SDK: only the members
 * AppGoogleDrive calls. Signing in always succeeds; an upload is kept as a file in the app's
 * files dir, <filesDir>/drive/<title>, where a run can read it. See Drive.java.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int INTERNAL_ERROR = 8;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The stand-in has no resolution to offer (no sign-in screen). */
    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Does nothing without a resolution, as the real one. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
