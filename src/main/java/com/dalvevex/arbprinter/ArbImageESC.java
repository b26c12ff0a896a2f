package com.dalvevex.arbprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into one ESC/POS raster-image command (GS v 0), ready to send as is. ArbImageThermal
 * and ArbImageXprinter print through the same encoder.
 */
public class ArbImageESC {

    public byte[] bmpToByte(Bitmap bmp) {
        return bmpToByte(bmp, 0);
    }

    /**
     * GS v 0 m xL xH yL yH d1..dk: m is the scale mode (0 normal, 1 double width, 2 double height,
     * 3 both), x the bytes in a row, y the rows. One bit a dot, the leftmost dot in the high bit.
     * An opaque pixel darker than mid grey prints as a dot.
     */
    public byte[] bmpToByte(Bitmap bmp, int mode) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int widthByte = (width + 7) / 8;

        byte[] data = new byte[8 + widthByte * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = (byte) mode;
        data[4] = (byte) (widthByte % 256);
        data[5] = (byte) (widthByte / 256);
        data[6] = (byte) (height % 256);
        data[7] = (byte) (height / 256);

        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            bmp.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = pixels[x];
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) > 127 && gray < 128) {
                    data[8 + y * widthByte + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

}
