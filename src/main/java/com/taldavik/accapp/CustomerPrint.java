/*
 * Renders one or two lines of text into a small white bitmap, using the bold flag, page fields and
 * rectTextCenter inherited from PaperBillPrint.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class CustomerPrint extends PaperBillPrint {
    //------------------------------------------------------------------------------------------
    public Bitmap Excute(String txt1, String txt2) {
        try {
            // ------------------------------------------
            isBold = true;
            //------------------------------------------
            pageWidth = 128;
            // Fixed 128 by 40 pixel canvas: an empty txt2 gives one 40-pixel row, otherwise two
            // 20-pixel rows stacked from the top.
            pageHeight = 40;
            //------------------------------------------
            if (txt2.equals(""))
                pageRowHeight = 40;
            else
                pageRowHeight = 20;
            //------------------------------------------
            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            //
            Canvas canvas = new Canvas(bitmap);
            //
            canvas.drawColor(Color.WHITE);
            //------------------------------------------
            // Header
            //------------------------------------------
            int yPos = 0;
            //----------------------------------------------
            Rect rect = new Rect(0, yPos, canvas.getWidth(), yPos + pageRowHeight);
            // The last argument is true only in the single-line case; the second row is drawn only
            // when txt2 is non-empty.
            rectTextCenter(canvas, rect, txt1, txt2.equals(""));
            yPos += pageRowHeight;
            //----------------------------------------------
            if (!txt2.equals("")) {
                rect = new Rect(0, yPos, canvas.getWidth(), yPos + pageRowHeight);
                rectTextCenter(canvas, rect, txt2, false);
            }
            //----------------------------------------------
            return bitmap;
            //----------------------------------------------
        } catch (Exception er) {
            // On any exception the error is logged under 606 and null is returned, which
            // CustomerScreen then passes to sendLCDBitmap.
            Global.addError("606", er);
        }
        return null;
    }
    //------------------------------------------------------------------------------------------
}
