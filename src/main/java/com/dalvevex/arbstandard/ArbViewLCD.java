/*
 * Renders text as a grid of dots: restart rasterises text into bmpText, the move runnable advances
 * offset on the view's message queue, and onDraw maps offset to a window over that bitmap. Only
 * restart rebuilds the bitmap, so it must run after text or rowCount change; until it has run
 * once, onDraw draws nothing.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dot-matrix ticker: text is drawn once into a bitmap rowCount pixels high, and every pixel is
 * shown as one dot (lightOn or lightOff). While running, it moves one dot every timeMove ms:
 * to the left, or to the right when isRight (right-to-left text).
 */
public class ArbViewLCD extends View {
    public String text = "";
    public int timeMove = 50;
    public int rowCount = 16;
    public boolean running = false;
    public boolean isRight = false;
    public int lightOff = Color.DKGRAY;
    public int lightOn = Color.GREEN;

    private Bitmap bmpText;
    private int offset = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The runnable reschedules itself while running is true; clearing running ends the chain at
     * its next tick.
     */
    private final Runnable move = new Runnable() {
        public void run() {
            if (running) {
                offset++;
                invalidate();
                postDelayed(this, timeMove);
            }
        }
    };

    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void restart() {
        try {
            Paint paintText = new Paint();
            paintText.setTextSize(rowCount);
            paintText.setColor(Color.BLACK);
            // Width is at least 1 so empty text still yields a valid bitmap.
            int width = Math.max(1, (int) Math.ceil(paintText.measureText(text)));
            bmpText = Bitmap.createBitmap(width, rowCount, Bitmap.Config.ARGB_8888);
            // The baseline sits at rowCount minus the descent so descenders stay inside the
            // bitmap.
            new Canvas(bmpText).drawText(text, 0, rowCount - paintText.descent(), paintText);
            offset = 0;
            // A pending tick is removed before posting, so repeated restarts never run two chains
            // at double speed.
            removeCallbacks(move);
            if (running)
                postDelayed(move, timeMove);
            invalidate();
        } catch (Exception e) {
            ArbGlobal.addError("ArbViewLCD 001", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(move);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmpText == null || rowCount <= 0)
            return;
        // Dot size follows the height: height 160 with rowCount 16 gives dots of 10, so a width of
        // 480 holds 48 columns.
        float dot = (float) getHeight() / rowCount;
        if (dot <= 0)
            return;
        int cols = (int) (getWidth() / dot);
        int textWidth = bmpText.getWidth();
        // pos cycles over textWidth plus cols: with textWidth 100 and 48 columns it runs 0 to 147,
        // the text entering at one edge and leaving the other.
        int pos = offset % (textWidth + cols);
        for (int col = 0; col < cols; col++) {
            // Left mode at pos 0 maps every column below 0 (blank); at pos 1 the last column shows
            // x 0, so text enters from the right. Right mode at pos 1 puts x 99 in column 0,
            // entering from the left.
            int x = isRight ? col + textWidth - pos : col - cols + pos;
            for (int row = 0; row < rowCount; row++) {
                // Text is black on a transparent bitmap, so alpha alone decides a lit dot; faint
                // anti-aliased edges stay off.
                boolean on = x >= 0 && x < textWidth && Color.alpha(bmpText.getPixel(x, row)) > 128;
                paint.setColor(on ? lightOn : lightOff);
                canvas.drawCircle(col * dot + dot / 2, row * dot + dot / 2, dot * 0.4f, paint);
            }
        }
    }
}
