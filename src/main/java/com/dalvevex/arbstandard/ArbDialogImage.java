/*
 * Shows the bitmap alone in a plain Dialog. setAdjustViewBounds lets the view keep the bitmap's
 * proportions.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a stored image in a dialog; touching it closes the dialog.
 */
public class ArbDialogImage {

    public void Execute(Activity activity, Bitmap bmp) {
        try {
            // This is final because the click listener dismisses it.
            final Dialog dialog = new Dialog(activity);
            ImageView image = new ImageView(activity);
            image.setImageBitmap(bmp);
            image.setAdjustViewBounds(true);
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(image);
            dialog.show();
        } catch (Exception e) {
            // If this fails, no dialog is shown.
            ArbGlobal.addError("ArbDialogImage 001", e);
        }
    }
}
