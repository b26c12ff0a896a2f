/*
 * The constructor builds the whole grid, four swatches to a row in a vertical layout. Each
 * swatch's click handler captures its own colour. There are no other members.
 */
package com.dalvevex.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Colour picker: a grid of colour swatches, the current colour first. Touching a swatch passes
 * its colour to the listener and closes the dialog.
 */
public class ArbColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    /**
     * Twenty fixed opaque colours follow the caller's initial colour in the grid.
     */
    private static final int[] colors = {
            0xFFFFFFFF, 0xFFC0C0C0, 0xFF808080, 0xFF000000,
            0xFFFF0000, 0xFF800000, 0xFFFFFF00, 0xFF808000,
            0xFF00FF00, 0xFF008000, 0xFF00FFFF, 0xFF008080,
            0xFF0000FF, 0xFF000080, 0xFFFF00FF, 0xFF800080,
            0xFFFFA500, 0xFFA52A2A, 0xFFFFC0CB, 0xFF4B0082};

    public ArbColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        // Converts 48 dp to pixels. For example, a density of 2 gives 96 px swatches with 12 px
        // margins.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        // The loop runs colors.length + 1 times because index 0 is the initial colour. That gives
        // 21 swatches in six rows, and the last row holds one.
        for (int i = 0; i <= colors.length; i++) {
            final int color = (i == 0) ? initialColor : colors[i - 1];
            // The first row is created at i = 0, so row is never null at addView.
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                layout.addView(row);
            }
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listener is not checked for null, so a null listener throws on the first
                    // tap.
                    listener.colorSelected(color);
                    dismiss();
                }
            });
        }
        setContentView(layout);
    }
}
