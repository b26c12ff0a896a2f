package com.dalvevex.arbprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.print.PrintHelper;

import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Printer company "General": the page goes to the Android print framework, which lets the user
 * pick any printer the device knows.
 */
public class ArbPrinterGlobal {

    private Activity act;

    public ArbPrinterGlobal(Activity a) {
        act = a;
    }

    public void printPageA4(String jobName, Bitmap page) {
        try {
            printBitmap(jobName, bitmapA4(page));
        } catch (Exception e) {
            ArbGlobal.addError("PrinterGlobal01", e);
        }
    }

    public void printBitmap(String jobName, Bitmap bmp) {
        try {
            PrintHelper printHelper = new PrintHelper(act);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            printHelper.printBitmap(jobName, bmp);
        } catch (Exception e) {
            ArbGlobal.addError("PrinterGlobal02", e);
        }
    }

    /**
     * Draws the page on a white A4 sheet (maxWidthA4 x maxHeightA4), scaled to fit inside the
     * margins and keeping its proportions. Returns null when it fails.
     */
    public static Bitmap bitmapA4(Bitmap page) {
        try {
            Bitmap bmp = Bitmap.createBitmap(ArbPrinterConst.maxWidthA4, ArbPrinterConst.maxHeightA4, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);

            float scale = Math.min((float) ArbPrinterConst.pageWidthA4() / page.getWidth(),
                    (float) ArbPrinterConst.pageHeightA4() / page.getHeight());
            int width = (int) (page.getWidth() * scale);
            int height = (int) (page.getHeight() * scale);
            int left = ArbPrinterConst.spaceWidthA4 + (ArbPrinterConst.pageWidthA4() - width) / 2;

            Rect rect = new Rect(left, ArbPrinterConst.spaceHeightA4, left + width, ArbPrinterConst.spaceHeightA4 + height);
            canvas.drawBitmap(page, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
            return bmp;
        } catch (Exception e) {
            ArbGlobal.addError("PrinterGlobal03", e);
            return null;
        }
    }

    /**
     * Cuts a tall bitmap into pages with the proportions of the A4 print area, top first. Each page
     * is a new bitmap, the last one filled out with white, so the source can be freed. Returns null
     * when it fails.
     */
    public static Bitmap[] printerGlobalA4(Bitmap bmp) {
        try {
            int width = bmp.getWidth();
            int pageHeight = width * ArbPrinterConst.pageHeightA4() / ArbPrinterConst.pageWidthA4();
            int count = (bmp.getHeight() + pageHeight - 1) / pageHeight;

            Bitmap[] pages = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                int top = i * pageHeight;
                int height = Math.min(pageHeight, bmp.getHeight() - top);

                pages[i] = Bitmap.createBitmap(width, pageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(pages[i]);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bmp, new Rect(0, top, width, top + height), new Rect(0, 0, width, height), null);
            }
            return pages;
        } catch (Exception e) {
            ArbGlobal.addError("PrinterGlobal04", e);
            return null;
        }
    }

}
