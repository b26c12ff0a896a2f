/*
 * Two helpers look up resource ids by name in the app's own package. The third copies a file byte
 * for byte.
 */
package com.dalvevex.arbstandard;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ArbFile {

    // R.raw id by name, 0 when there is no such resource.
    public static int getRawID(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    // R.id id (a view id) by name, 0 when there is no such id.
    public static int getLayoutID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static boolean copyFile(File source, File target, Context context) {
        try {
            InputStream in = new FileInputStream(source);
            try {
                // The target is opened only after the source opens, so a missing source leaves the
                // target untouched. An existing target is overwritten.
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    // read returns -1 at end of file, which ends the loop.
                    while ((len = in.read(buf)) > 0)
                        out.write(buf, 0, len);
                } finally {
                    // The nested finally blocks close both streams even when a write throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbFile 001", e);
            // A copy that fails partway can leave a partial target file.
            return false;
        }
    }
}
