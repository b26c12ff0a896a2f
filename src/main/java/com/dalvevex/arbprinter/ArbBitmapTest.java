/*
 * Renders a test page into a white ARGB bitmap. Excute picks the width from the paper type, then
 * draws a logo band and one centred text line. Each drawing method takes the current y and returns
 * the y where the next element should start, so the steps must run in this order.
 */
package com.dalvevex.arbprinter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ArbBitmapTest {
    private int pageWidth = 500;
    private int pageHeight = 600;
    private int pageRowHeight = 50 ;

    public Bitmap Excute(Activity activity, String info, boolean isPeper58){
        // 58 mm paper gives a 384-pixel width, otherwise 500; the height stays 600 either way, and
        // the field is reset on every call.
        if (isPeper58)
            pageWidth = 384 ;
        else
            pageWidth = 500 ;
        Bitmap bmp = Bitmap.createBitmap(pageWidth,
                pageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        int y = 50 ;
        // draw background
        canvas.drawColor(Color.WHITE);

        // draw logo
        y = drawLogo(activity, canvas, y);
        // leave two empty rows
        y += 2 * pageRowHeight;

        // draw information text
        y = drawInformationBottom(canvas, y, info);

        // With 58 mm paper y runs 50, then 242 after the logo, 342 after the two blank rows and
        // 392 after the text; that last value is not used.
        return bmp;
    }


    public int drawLogo(Activity activity, Canvas canvas, int y) {
        try{
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.printer_logo);
            // The whole logo image is stretched into a band as wide as the canvas and half as
            // tall, e.g. 384 wide gives 192 high.
            int logoHeight = canvas.getWidth()/2;

            Rect rect = new Rect(0, y, canvas.getWidth(), y+logoHeight);
            canvas.drawBitmap(bmp, null, rect, null);

            y += logoHeight;
        }
        catch(Exception e){}
        // If decoding or drawing throws, y comes back unchanged and the page continues without a
        // logo band.
        return y;
    }

    public int drawInformationBottom(Canvas canvas, int y, String info) {
        // stays 0 if drawing fails
        int result = 0;
        try{
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(65.0f);

            String text = "Hello World!" + info;
            Rect rect = new Rect(0, y, canvas.getWidth(), y + pageRowHeight);

            // y is the text baseline, and x is the rect's midpoint, on which CENTER alignment
            // centres the text.
            canvas.drawText(text, rect.left + (rect.right-rect.left) / 2 , y, paint);

            result = y + pageRowHeight;
        }
        catch(Exception e){}
        return result;
    }
}
