package com.dalvevex.arbstandard;

import android.os.Environment;

import java.io.File;

public class ArbDirctory {

    // The path is relative to external storage. True when the folder exists afterwards.
    public static boolean createDir(String path) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), path);
            return dir.isDirectory() || dir.mkdirs();
        } catch (Exception e) {
            ArbGlobal.addError("ArbDirctory 001", e);
            return false;
        }
    }
}
