package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Record images live under external storage: the original in path+"logo//"+guid, the resized
 * copy in path+"images//"+guid. Paths are relative to external storage. The callers always
 * pass true for flag; it is not used here.
 */
public class ArbImage {

    // True when the image was found and shown.
    public static boolean loadImage(Context context, ImageView image, String path, String guid, boolean flag) {
        Bitmap bmp = loadImage(context, path, guid, flag);
        if (bmp == null)
            return false;
        image.setImageBitmap(bmp);
        return true;
    }

    public static Bitmap loadImage(Context context, String path, String guid, boolean flag) {
        return loadImage(context, path, guid, "images", flag);
    }

    // Null when there is no such file.
    public static Bitmap loadImage(Context context, String path, String guid, String folder, boolean flag) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), path + folder + "//" + guid);
            if (file.exists())
                return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            ArbGlobal.addError("ArbImage 001", e);
        }
        return null;
    }

    // Writes the bitmap as JPEG to path+ext under external storage.
    public static boolean saveBitmap(Bitmap bmp, String path, String ext) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), path + ext);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbImage 002", e);
            return false;
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bmp, int newWidth, int newHeight) {
        try {
            return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
        } catch (Exception e) {
            ArbGlobal.addError("ArbImage 003", e);
            return null;
        }
    }
}
