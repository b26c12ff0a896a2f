package com.dalvevex.arbactivity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Translator. Each language file (raw lang_en, lang_ar, lang_xx) holds lines "name=text", where
 * name is the string resource name (or a free key such as "menu") and text its wording in that
 * language. A text is found by its name, or by its English wording in lang_en; when nothing is
 * found the input comes back as it is. After setDefault() the translator works backwards, from
 * the translated wording to the English one, so a layout walk restores the original texts.
 */
public class ArbLang {

    public enum TConvertType {
        None,
        EngToArb,
        EngToLat
    }

    private Context context;
    private TConvertType convertType = TConvertType.None;
    private boolean isDefault = false;
    private HashMap<String, String> textEn = new HashMap<String, String>();
    private HashMap<String, String> textAr = new HashMap<String, String>();
    private HashMap<String, String> textLat = new HashMap<String, String>();

    public ArbLang(Context context) {
        this.context = context;
    }

    public void load(int rawEn, int rawAr, int rawLatin, TConvertType type) {
        convertType = type;
        textEn = loadFile(rawEn);
        textAr = loadFile(rawAr);
        textLat = loadFile(rawLatin);
    }

    // A raw id of 0 (no such file) gives an empty list.
    private HashMap<String, String> loadFile(int rawID) {
        HashMap<String, String> res = new HashMap<String, String>();
        if (rawID == 0)
            return res;
        try {
            InputStream in = context.getResources().openRawResource(rawID);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int i = line.indexOf("=");
                if (i > 0)
                    res.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
            reader.close();
        } catch (Exception e) {
            ArbLangGlobal.addError("ArbLang 001", e);
        }
        return res;
    }

    private HashMap<String, String> getTarget(TConvertType type) {
        if (type == TConvertType.EngToArb)
            return textAr;
        if (type == TConvertType.EngToLat)
            return textLat;
        return textEn;
    }

    private static String getName(HashMap<String, String> list, String text) {
        for (String name : list.keySet()) {
            if (list.get(name).equals(text))
                return name;
        }
        return null;
    }

    public void setDefault() {
        isDefault = true;
    }

    public String langToLang(String text) {
        return langToLang(convertType, text);
    }

    public String langToLang(TConvertType type, String text) {
        if (text == null)
            return null;
        String key = text.trim();
        HashMap<String, String> target = getTarget(type);
        HashMap<String, String> from = isDefault ? target : textEn;
        HashMap<String, String> to = isDefault ? textEn : target;
        if (!isDefault && to.containsKey(key))
            return to.get(key);
        String name = getName(from, key);
        if (name != null && to.containsKey(name))
            return to.get(name);
        return text;
    }

    public String langToLang(int idString) {
        String name = context.getResources().getResourceEntryName(idString);
        HashMap<String, String> to = isDefault ? textEn : getTarget(convertType);
        if (to.containsKey(name))
            return to.get(name);
        return context.getString(idString);
    }

    public String getLang(String text) {
        return langToLang(text);
    }

    public String getLang(int idString) {
        return langToLang(idString);
    }
}
