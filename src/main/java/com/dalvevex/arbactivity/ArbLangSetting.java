/*
 * Keeps user settings in static fields and stores them in a private SharedPreferences file named
 * after the app_name string. reloadRegister reads each key with the field's current value as the
 * default, so a missing key keeps the field unchanged. saveRegister writes all five stored fields
 * and commits.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Language setting class, op: save and load.
 */
public class ArbLangSetting extends ArbLangActivity {
    public static  int indexLang =0;
    public static  int numberType = 0;
    public static  int angleType = 0;
    public static  int sizeFont = 6;
    /**
     * Constant, and not stored in preferences.
     */
    public static final  int addSizeFont = 10;
    public static  String version = "";

    //Function for reload register information.
    public static void reloadRegister(Context context) {
        String name = context.getString(R.string.app_name);
        SharedPreferences myPrefs = context.getSharedPreferences(name,
                MODE_PRIVATE);
        // ArbLangGlobal.loadFileLang and openConnection read indexLang and version, so this should
        // run before them.
        indexLang = myPrefs.getInt("indexLang", indexLang);
        numberType = myPrefs.getInt("numberType", numberType);
        angleType = myPrefs.getInt("angleType", angleType);
        sizeFont = myPrefs.getInt("sizeFont", sizeFont);
        version = myPrefs.getString("version", version);
    }

    //Function for save register information.
    public static void saveRegister(Context context) {
        String name = context.getString(R.string.app_name);
        SharedPreferences myPrefs = context.getSharedPreferences(name,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putInt("indexLang", indexLang);
        editor.putInt("numberType", numberType);
        editor.putInt("angleType", angleType);
        editor.putInt("sizeFont", sizeFont);
        editor.putString("version", version);
        // commit writes synchronously before returning, so a reloadRegister right afterwards sees
        // the new values.
        editor.commit();
    }

}
