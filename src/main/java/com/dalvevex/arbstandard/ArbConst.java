/*
 * Numbers the supported languages 0 to 14 and maps those numbers to raw language resources.
 * getIndexLang reads the app's language index from the string resource arb_lang_index. The isAuto
 * methods each compare that index with one constant.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class ArbConst {


    public static final int maxMessage=100000;

    public static final int langEnglish=0;
    public static final int langArabic=1;
    public static final int langFrench=2;
    public static final int langTurkish=3;
    public static final int langRussian=4;
    public static final int langGerman=5;
    public static final int langSpanish=6;
    public static final int langItalian=7;
    public static final int langChinese=8;

    public static final int langPortuguese=9;
    public static final int langIndonesian=10;
    public static final int langJapanese=11;
    public static final int langDutch=12;
    public static final int langHindi=13;
    public static final int langKurdish=14;

    /**
     * Starts with the "lang_tr" resource id and replaces it when lang matches one of the listed
     * languages. So English, Arabic, Turkish and any out-of-range number all give the "lang_tr"
     * id. For example, lang 5 gives "lang_de" and lang 1 gives "lang_tr". Each branch is a
     * separate if, and since the constants differ, at most one replaces the starting id.
     */
    public static int getFileLang(Context con,int lang){

        int id= ArbFile.getRawID(con,"lang_tr");

        if(lang==langFrench)
            id=ArbFile.getRawID(con,"lang_fr");

        if(lang==langRussian)
            id=ArbFile.getRawID(con,"lang_ru");

        if(lang==langGerman)
            id=ArbFile.getRawID(con,"lang_de");

        if(lang==langSpanish)
            id=ArbFile.getRawID(con,"lang_es");

        if(lang==langItalian)
            id=ArbFile.getRawID(con,"lang_it");

        if(lang==langChinese)
            id=ArbFile.getRawID(con,"lang_ch");

        if(lang==langPortuguese)
            id=ArbFile.getRawID(con,"lang_br");

        if(lang==langIndonesian)
            id=ArbFile.getRawID(con,"lang_id");

        if(lang==langJapanese)
            id=ArbFile.getRawID(con,"lang_ja");

        if(lang==langDutch)
            id=ArbFile.getRawID(con,"lang_nl");

        if(lang==langHindi)
            id=ArbFile.getRawID(con,"lang_hi");

        if(lang==langKurdish)
            id=ArbFile.getRawID(con,"lang_ku");

        return id;
    }

    public static int getIndexLang(AppCompatActivity con){

        // The index is stored as text in resources and converted to an int here. Its meaning
        // depends on it matching the constants above.
        return ArbConvert.StrToInt(con.getString(R.string.arb_lang_index));

    }

    public static boolean isAutoEnglish(AppCompatActivity  con){
        return getIndexLang(con)==langEnglish;
    }

    public static boolean isAutoArabic(AppCompatActivity  con){

        return langArabic==getIndexLang(con);
    }

    public static boolean isAutoFrench(AppCompatActivity  con) {
        return langFrench==getIndexLang(con);
    }

    public static boolean isAutoTurkish(AppCompatActivity  con) {
        return langTurkish==getIndexLang(con);
    }

    public static boolean isAutoRussian(AppCompatActivity  con){
        return langRussian==getIndexLang(con);
    }

    public static boolean isAutoGerman(AppCompatActivity  con){
        return langGerman==getIndexLang(con);
    }

    public static boolean isAutoSpanish(AppCompatActivity  con){
        return langSpanish==getIndexLang(con);
    }

    public static boolean isAutoItalian(AppCompatActivity  con){
        return langItalian==getIndexLang(con);
    }

    public static boolean isAutoChinese(AppCompatActivity  con){
        return langChinese==getIndexLang(con);
    }

    public static boolean isAutoPortuguese(AppCompatActivity  con){
        return langPortuguese==getIndexLang(con);
    }

    public static boolean isAutoIndonesian(AppCompatActivity  con){
        return langIndonesian==getIndexLang(con);
    }

    public static boolean isAutoJapanese(AppCompatActivity  con){
        return langJapanese==getIndexLang(con);
    }

    public static boolean isAutoDutch(AppCompatActivity  con){
        return langDutch==getIndexLang(con);
    }


}
