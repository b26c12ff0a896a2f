/*
 * Holds app-wide static state: the SQLite connection, the shared ArbLang dictionary, and the
 * database name that also serves as the setup version. loadFileLang builds the dictionary from
 * three raw language files, and setLayoutLang hands it to an activity to translate one layout.
 * openConnection opens the database and runs first-time setup when the version saved in
 * ArbLangSetting differs from dataBase.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSQLiteDB;

/**
 * Main and global class data.
 */
public class ArbLangGlobal extends ArbGlobal {
    public static ArbSQLiteDB con;
    public static ArbLang lang;
    public static String dataBase = "Data.01";

    //Method for load files language (english, arabic, latin)
    public static void loadFileLang(Context context) {
        lang = new ArbLang(context);
        int rawEn = ArbFile.getRawID(context, "lang_en");
        int rawAr = ArbFile.getRawID(context, "lang_ar");
        int rawFr = ArbFile.getRawID(context, "lang_fr");
        // indexLang picks the conversion: 0 or less gives None, 1 gives EngToArb, and 2 or more
        // gives EngToLat.
        if (ArbLangSetting.indexLang >= 2)
            lang.load(rawEn, rawAr, rawFr, ArbLang.TConvertType.EngToLat);
        else if (ArbLangSetting.indexLang == 1)
            lang.load(rawEn, rawAr, rawFr, ArbLang.TConvertType.EngToArb);
        else
            lang.load(rawEn, rawAr, rawFr, ArbLang.TConvertType.None);
    }
    //Method for set language in layout.
    public static void setLayoutLang(ArbLangActivity activity, int layoutID) {
        // The view found must be a LinearLayout, or the cast throws.
        final LinearLayout layout = (LinearLayout) activity.findViewById(layoutID);
        activity.setLayoutLang(lang, layout);
    }

    //Method for open connection database.
    public static boolean openConnection(Context context) {
        boolean result = false;
        try {
            Boolean isStart = false;
            con = new ArbSQLiteDB(context, dataBase);
            if (con.open()) {
                // With the default empty version in ArbLangSetting this branch runs. Afterwards
                // the saved version equals dataBase and setup is skipped, so giving dataBase a new
                // value makes setup run again.
                if (!ArbLangSetting.version.equals(dataBase)) {
                    isStart = true;
                    showMes(context, R.string.arb_start_setting);
                }
                if (isStart) {
                    con.executeFile(R.raw.arb_tables);
                    int id = ArbFile.getRawID(context, "db");
                    // Example data is loaded only when getRawID returns a nonzero id for a raw
                    // resource named db.
                    if (id != 0)
                        con.exampleDB(id);
                    ArbLangSetting.version = dataBase;
                    ArbLangSetting.saveRegister(context);
                }
                result = true;
            }
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }

        // False when the database could not be opened or any step threw; con is still assigned in
        // both cases.
        return result;
    }

}
