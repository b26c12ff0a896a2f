/*
 * Small helpers: lifting StrictMode thread checks, reading the installed version name, and testing
 * whether another package is installed.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.os.StrictMode;

public class ArbSystem {

    // Lets the screen run its HTTP requests on the UI thread.
    public static void enableWeb4() {
        // The policy applies to the calling thread only, so network calls there no longer throw.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ArbGlobal.addError("ArbSystem 001", e);
            return "";
        }
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // An unknown package makes getPackageInfo throw, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
