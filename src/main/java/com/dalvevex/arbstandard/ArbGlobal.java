package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Static log and helper base of ArbSQLGlobal and ArbLangGlobal. addMes and addError collect the
 * diagnostic text in messageMain, which the processor and test screens show and then clear.
 */
public class ArbGlobal {
    public static String messageMain = "";

    // Never throws: it is called inside nearly every catch.
    public static void addError(String code, Exception e) {
        try {
            Log.e("ArbGlobal", code, e);
            addMes("Error " + code + ": " + String.valueOf(e));
        } catch (Exception ex) {
        }
    }

    // The buffer keeps its last ArbConst.maxMessage characters.
    public static synchronized void addMes(String mes) {
        try {
            messageMain = messageMain + mes + "\n";
            if (messageMain.length() > ArbConst.maxMessage)
                messageMain = messageMain.substring(messageMain.length() - ArbConst.maxMessage);
        } catch (Exception e) {
        }
    }

    /**
     * Escapes text for the wire format of ArbCursor/ArbStatement, where records end in ';' and
     * fields end in ','. restoreCurrect is its exact inverse.
     */
    public static String currectString(String data) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            if (ch == '\\')
                res.append("\\\\");
            else if (ch == ',')
                res.append("\\c");
            else if (ch == ';')
                res.append("\\s");
            else if (ch == '\n')
                res.append("\\n");
            else if (ch == '\r')
                res.append("\\r");
            else
                res.append(ch);
        }
        return res.toString();
    }

    public static String restoreCurrect(String data) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            if (ch == '\\' && i + 1 < data.length()) {
                i++;
                ch = data.charAt(i);
                if (ch == 'c')
                    ch = ',';
                else if (ch == 's')
                    ch = ';';
                else if (ch == 'n')
                    ch = '\n';
                else if (ch == 'r')
                    ch = '\r';
            }
            res.append(ch);
        }
        return res.toString();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            addError("ArbGlobal 001", e);
            return 0;
        }
    }

    // Tablet layout: a large or extra large screen.
    public static boolean isTab(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Posted to the UI thread, so worker threads may call it.
    public static void showMes(final Context context, final int mesID) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(context, mesID, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    addError("ArbGlobal 002", e);
                }
            }
        });
    }

    public static void sleepThread(long times) {
        try {
            Thread.sleep(times);
        } catch (Exception e) {
        }
    }
}
