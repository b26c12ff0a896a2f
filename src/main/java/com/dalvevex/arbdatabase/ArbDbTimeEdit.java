/*
 * Edit field with a button that shows a time of day as zero-padded hour:minute text, backed by a
 * held hour and minute. execute stores the activity that hosts the time picker and fills the field
 * with the current time. The button opens a TimePickerDialog seeded with the held values. timeNow,
 * both setTime overloads and the picker all go through updateDisplay, which pads both parts. Text
 * typed by hand is re-read by getChangeTime on focus loss and by the getters; this normalizes the
 * text but leaves the held hour and minute unchanged.
 */
package com.dalvevex.arbdatabase;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.dalvevex.arbstandard.ArbConvert;

import java.util.Calendar;

public class ArbDbTimeEdit extends ArbEditBut {
    /**
     * Last formatted time string. It is refreshed by updateDisplay, by clickFocus and by each
     * getter, and getChangeTime returns it when the field text cannot be parsed.
     */
    public  String              timeNow = "";
    private ArbDbStyleActivity  act     = null;
    private boolean             isExecute = false;
    /**
     * Hour and minute from the last updateDisplay call. They seed the picker and are what getHour
     * and getMinute return, but text typed into the field never changes them.
     */
    private int                 holdHour = 1;
    private int                 holdMinute = 1;

    public ArbDbTimeEdit(final Context context) {
        super(context);
    }

    public ArbDbTimeEdit(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDbTimeEdit(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void execute(final ArbDbStyleActivity activity) {
        act = activity;
        isExecute = true;
        timeNow();
    }

    public int getHour() {
        return holdHour;
    }

    public int getMinute() {
        return holdMinute;
    }

    /**
     * Pads single-digit values with a leading zero, so hour 7 and minute 5 show as 07:05, while 13
     * and 45 show as 13:45.
     */
    private void updateDisplay(int hour, int min) {
        holdHour = hour;
        holdMinute = min;
        String  s = "";
        if (Integer.toString(hour).length() == 1) {
            s += "0" + Integer.toString(hour);
        } else {
            s += Integer.toString(hour);
        }
        if (Integer.toString(min).length() == 1) {
            s += ":" + "0" + Integer.toString(min);
        } else {
            s += ":" + Integer.toString(min);
        }
        timeNow = s;
        this.setText(timeNow);
    }

    /**
     * act must already be set by execute, because it is the dialog's context. The picker runs in
     * 12-hour mode but still reports hourOfDay from 0 to 23, and updateDisplay shows that value as
     * it is.
     */
    private void showDialog() {
        TimePickerDialog    timePickerDialog = new TimePickerDialog(act,
                new TimePickerDialog.OnTimeSetListener()
                {
                    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute)
                    {
                        updateDisplay(hourOfDay, minute);
                    }
                }, holdHour, holdMinute, false);
        timePickerDialog.show();
    }

    public void timeNow() {
        Calendar    c = Calendar.getInstance();
        int         mHour = c.get(Calendar.HOUR_OF_DAY);
        int         mMin = c.get(Calendar.MINUTE);
        updateDisplay(mHour, mMin);
    }

    public void setTime(int mHour, int mMin) {
        updateDisplay(mHour, mMin);
    }

    public String getTime() {
        timeNow = getChangeTime();
        return timeNow;
    }

    /**
     * Takes the first 10 characters of ArbDbGlobal.getDateNow, then a space, the normalized time
     * and ":00" for seconds; for example, the time part becomes 08:05:00.
     */
    public String getDateTime() {
        timeNow = getChangeTime();
        String  d = ArbDbGlobal.getDateNow().substring(0, 10);
        return  d + " " + timeNow + ":00";
    }

    /**
     * Like getDateTime, but the date comes from the given string, which must be at least 10
     * characters long.
     */
    public String getDateTime(String date) {
        timeNow = getChangeTime();
        String  d = date.substring(0, 10);
        return  d + " " + timeNow + ":00";
    }

    /**
     * Reads characters 11 to 15, which is the hour:minute part of a value laid out as a
     * 10-character date, one separator, then the time.
     */
    public void setDate(String date) {
        setTime(date.substring(11, 16));
    }

    /**
     * Accepts only text whose first colon is at index 2. So 09:30 gives hour 9 and minute 30,
     * while 9:30, text with no colon, or any exception falls back to the current time.
     */
    public void setTime(String time) {
        try {
            String  hour = "";
            String  minute = "";
            int     ll = 0;

            ll = time.indexOf(":");
            if (ll != 2) {
                timeNow();
            } else {
                hour = time.substring(0, ll);
                ll++;
                minute = time.substring(ll, time.length());
                updateDisplay(ArbConvert.StrToInt(hour, holdHour),
                              ArbConvert.StrToInt(minute, holdMinute));
            }
        } catch (Exception e) {
            timeNow();
        }
    }

    /**
     * Parses the field text as hours before the first colon and minutes up to the first space, if
     * there is one, then pads both; for example, 8:5 PM becomes 08:05. Text with no colon throws
     * inside the try, and the previous timeNow is returned instead.
     */
    private String getChangeTime() {
        int         mmm = 0;
        int         ddd = 0;
        String      date = "";
        String      res = timeNow;
        try {
            date = getText().toString().trim();
            int index = date.indexOf(":");
            mmm = ArbConvert.StrToInt(date.substring(0, index));
            index++;
            date = date.substring(index, date.length());
            index = date.indexOf(" ");
            if (index > 0) {
                ddd = ArbConvert.StrToInt(date.substring(0, index));
                index ++;
                date.substring(index - 1, date.length());
            } else {
                ddd = ArbConvert.StrToInt(date);
            }
            res = Integer.toString(ddd);
            if (ddd <= 9) {
                res = "0" + res;
            }
            res = Integer.toString(mmm) + ":" + res;
            if (mmm <= 9) {
                res = "0" + res;
            }
        } catch (Exception e) {}
        return  res;
    }
    @Override
    public void reloadImage() {
        // Loads the button drawable only once, when none is set yet.
        if (bmpButton == null) {
            bmpButton =
                    getResources().getDrawable(R.drawable.arb_db_time);
        }
    }

    @Override
    public void clickButton() {
        showDialog();
        this.setTextColor(Color.BLACK);
    }

    /**
     * Losing focus rewrites the field in padded form, so 9:7 typed by hand becomes 09:07.
     */
    @Override
    public void clickFocus(boolean hasFocus) {
        if (!hasFocus) {
            timeNow = getChangeTime();
            this.setText(timeNow);
        }
    }

}
