package com.dalvevex.arbstandard;

/**
 * Text to number/bool conversion. Parsing never throws: bad text gives 0, false or the default.
 */
public class ArbConvert {

    public static int StrToInt(String str) {
        return StrToInt(str, 0);
    }

    public static int StrToInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double StrToDouble(String str) {
        return StrToDouble(str, 0);
    }

    public static double StrToDouble(String str, double defaultValue) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float StrToFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean StrToBool(String str) {
        return StrToBool(str, false);
    }

    // Reads "true"/"false" (Boolean.toString) and "1"/"0" (BoolToSql).
    public static boolean StrToBool(String str, boolean defaultValue) {
        try {
            String s = str.trim();
            if (s.equalsIgnoreCase("true") || s.equals("1"))
                return true;
            if (s.equalsIgnoreCase("false") || s.equals("0"))
                return false;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static int BoolToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static String BoolToSql(boolean value) {
        return value ? "1" : "0";
    }

    // Drops the quotes around a Wi-Fi SSID.
    public static String GetStr(String str) {
        if (str != null && str.length() >= 2 && str.startsWith("\"") && str.endsWith("\""))
            return str.substring(1, str.length() - 1);
        return str;
    }

    // Trims white space, line breaks and a byte order mark at both ends.
    public static String trimAll(String str) {
        return str.replaceAll("^[\\s\\uFEFF]+|[\\s\\uFEFF]+$", "");
    }
}
