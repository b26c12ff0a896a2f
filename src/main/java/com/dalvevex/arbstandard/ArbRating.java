/*
 * Shows a dialog asking the user to rate the app; constructing the object is the whole action, and
 * every text comes from the app's string resources.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the user to rate the app; yes opens the app's store page.
 */
public class ArbRating {

    public ArbRating(final Activity activity) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.arb_rating_title)
                    .setMessage(R.string.arb_rating_message)
                    .setPositiveButton(R.string.arb_rating_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page of this app's own package; openURL logs any
                            // failure, and "later" only dismisses the dialog.
                            ArbInternet.openURL(activity, "market://details?id=" + activity.getPackageName());
                        }
                    })
                    .setNegativeButton(R.string.arb_rating_later, null)
                    .show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbRating 001", e);
        }
    }
}
