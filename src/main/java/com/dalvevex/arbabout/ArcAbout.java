/*
 * Shows an About dialog with the app's label as title, its version name and package name as the
 * message, and a single OK button; any failure is logged under "ArcAbout 001" instead of being
 * thrown.
 */
package com.dalvevex.arbabout;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSystem;

/**
 * About dialog: the app's name, version and package.
 */
public class ArcAbout {

    public ArcAbout(Activity activity) {
        try {
            // The dialog appears as soon as the object is built, and the OK button has no
            // listener, so it only closes the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                    .setMessage(ArbSystem.getVersionName(activity) + "\n" + activity.getPackageName())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            ArbGlobal.addError("ArcAbout 001", e);
        }
    }
}
