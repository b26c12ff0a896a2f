/*
 * Stand-in for Google Play services (Drive and its sign-in), not the real SDK: only the members
 * AppGoogleDrive calls. Signing in always succeeds; an upload is kept as a file in the app's
 * files dir, <filesDir>/drive/<title>, where a run can read it. See Drive.java.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** A plain dialog naming the error code. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: error " + errorCode).create();
    }
}
