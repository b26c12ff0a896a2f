/*
 * Draws a printer test page as a bitmap. It applies the print options, creates a white page, and
 * then stacks the logo, header information, a test title, a table of printer details and footer
 * information. Each drawing step takes the current top offset and returns the next one. The bitmap
 * is finally cropped to the height actually used, and any failure returns null instead.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class TestPrint extends PaperBillPrint {
    public Bitmap Excute(int size, boolean isBold, boolean isLatinName, int sizePage, int footerPrint,
                         String companyName, String name, String server) {
        Bitmap bmp = null;
        try {
            this.isBold = isBold;
            previewSize = size;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;
            setBigSize(sizePage);
            // get page size
            int height = 10;
            setPageHeight(height);
            int top = 0;
            // create bmp image
            bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            // logo
            top = drawLogo(canvas, top);
            // information
            top = drawInformationTop(canvas, top);
            // test title
            top = drawTest(canvas, top);
            // printer details
            top = drawDetails(canvas, top, companyName, name, server, footerPrint);
            // bottom information
            top = drawInformationBottom(canvas, top);
            // After the trailing space is added, the bitmap is cropped to the final top. A top of
            // zero makes createBitmap throw, which the catch turns into a null result.
            top = drawSpace(canvas, top, sizePage);
            // crop image to used height
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);
        } catch (Exception e) {
            Global.addError("574", e);
            bmp = null;
        }
        return bmp;
    }

    public int drawTest(Canvas canvas, int top) {
        try {
            // get heights from page
            Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
            rectTextCenter(canvas, rect, Global.getLang(R.string.test_printers), false, 1.5f, false, false);
            top += getPageRowHeightBig();
        } catch (Exception e) {
            Global.addError("065", e);
            // On failure this returns 0 rather than the incoming offset, so the following sections
            // restart at the top of the page.
            top = 0;
        }
        return top;
    }

    public int drawDetails(Canvas canvas, int top, String companyName, String name, String server, int footer) {
        try {
            // Writes a header row, then one label-and-value row each for company, name, server and
            // footer margin, moving down one row height after each.
            drawDetails(canvas, top, true, getLangName(R.string.information), getLangName(R.string.type), "", "", "", "", false, false, true, false, false);
            top += pageRowHeight;
            // print information
            drawDetails(canvas, top, true, companyName, getLangName(R.string.company), "", "", "", "", false, false, true, false, false);
            top += pageRowHeight;
            drawDetails(canvas, top, true, name, getLangName(R.string.acc_name), "", "", "", "", false, false, true, false, false);
            top += pageRowHeight;
            drawDetails(canvas, top, true, server, getLangName(R.string.server), "", "", "", "", false, false, true, false, false);
            top += pageRowHeight;
            drawDetails(canvas, top, true, Integer.toString(footer), getLangName(R.string.print_margins), "", "", "", "", false, false, true, false, false);
            // Leaves half a row of extra space below the table. The compound assignment casts back
            // to int, so a row height of 30 adds 45 and a row height of 25 adds 37.
            top += (double) pageRowHeight * 1.5;
        } catch (Exception e) {
            Global.addError("111", e);
            // On failure this moves down only one row, however many rows were already drawn.
            top += pageRowHeight;
        }
        return top;
    }
}
