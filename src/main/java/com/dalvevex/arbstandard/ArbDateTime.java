package com.dalvevex.arbstandard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date arithmetic on "yyyy-MM-dd HH:mm:ss" text. The result keeps the width of the input, so a
 * "yyyy-MM-dd" date gives a "yyyy-MM-dd" date. Bad text is returned as it is.
 */
public class ArbDateTime {

    private static String add(String dateTime, int field, int count) {
        try {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            if (dateTime.length() < pattern.length())
                pattern = pattern.substring(0, dateTime.length());
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(dateTime));
            cal.add(field, count);
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            ArbGlobal.addError("ArbDateTime 001", e);
            return dateTime;
        }
    }

    public static String incDay(String dateTime, int count) {
        return add(dateTime, Calendar.DAY_OF_MONTH, count);
    }

    public static String incMonth(String dateTime, int count) {
        return add(dateTime, Calendar.MONTH, count);
    }
}
