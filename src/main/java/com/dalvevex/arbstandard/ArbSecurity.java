package com.dalvevex.arbstandard;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identity for the licence check (ArbDbSecurity, ArbDbActive).
 */
public class ArbSecurity {

    // The identifier licence keys are bound to: the device's ANDROID_ID.
    public static String getIMEI(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            ArbGlobal.addError("ArbSecurity 001", e);
            return "";
        }
    }

    public static String getDiviceSerial(Context context) {
        return Build.SERIAL;
    }

    /**
     * The vendor's own developer check is not part of this source, so no device counts as the
     * developer's: the vendor screens and diagnostics it gates stay closed.
     */
    public static boolean isDeveloper(Context context) {
        return false;
    }
}
