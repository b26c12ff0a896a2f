/*
 * Stand-in for Google Play services (Drive and its sign-in), not the real SDK: only the members
 * AppGoogleDrive calls. Signing in always succeeds; an upload is kept as a file in the app's
 * files dir, <filesDir>/drive/<title>, where a run can read it. See Drive.java.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** The new file's bytes, held until DriveFolder.createFile writes them. */
public class DriveContents {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public OutputStream getOutputStream() {
        return data;
    }

    byte[] getBytes() {
        return data.toByteArray();
    }
}
