/*
 * Loads an image picked through a content Uri as a Bitmap and shrinks wide images. execute looks
 * up the file path in the MediaStore data column, decodes the file, and hands images wider than
 * 600 pixels to getResizedBitmap.
 */
package com.dalvevex.arbdatabase;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

public class ArbDbLoadImage {

    /**
     * Scales each axis separately by the new size over the old size through a Matrix, without
     * filtering. Errors are logged and give null.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        Bitmap resizedBitmap;

        try {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        } catch(Exception e) {
            resizedBitmap = null;
            ArbDbGlobal.addError("0030", e);
        }
        return resizedBitmap;
    }

    public Bitmap execute(Uri uri, ArbDbStyleActivity activity) {
        String res;
        Bitmap bmp;
        String[] proj;
        Cursor cursor;
        int column_index;
        int w, h, d;

        try {
            res = "";
            proj = new String[]{MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(uri, proj, null, null, null);
            try {
                if(cursor.moveToFirst()){
                    column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    res = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }

            // No row or no path yields null; a null cursor or any other exception is also caught
            // and gives null.
            if (res.equals("")) {
                bmp = null;
            } else {
                bmp = BitmapFactory.decodeFile(res);
                if (bmp != null) {
                    if (bmp.getWidth() > 600) {
                        // Divides both sides by the whole-number factor width / 500, which keeps
                        // the aspect ratio. A 1300-pixel width gives d 2 and 650 pixels; a
                        // 1600-pixel width gives d 3 and 533 pixels.
                        d = bmp.getWidth() / 500;
                        w = bmp.getWidth() / d;
                        h = bmp.getHeight() / d;

                        bmp = getResizedBitmap(bmp, w, h);
                    }
                }
            }
        } catch(Exception e) {
            bmp = null;
        }

        return bmp;
    }
}
