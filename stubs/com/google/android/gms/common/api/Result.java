/*
 * Stand-in for Google Play services (Drive and its sign-in), not the real SDK: only the members
 * AppGoogleDrive calls. Signing in always succeeds; an upload is kept as a file in the app's
 * files dir, <filesDir>/drive/<title>, where a run can read it. See Drive.java.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
