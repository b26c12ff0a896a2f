/*
 * Shows a date in a text field with a calendar button, keeping year, zero-based month and day,
 * plus a separate hour and minute, in hold fields. updateDisplay writes the text as "yyyy-MM-dd",
 * and getChangeDate reads it back, repairing whatever the user typed. The getDate family returns
 * that text with a time suffix. setDate, setDateTime and setTime parse strings back into the hold
 * fields, and the picker opened by clickButton feeds updateDisplay through dateListener. execute
 * must run first, since it supplies the activity the dialog is built on and fills in the current
 * date and time.
 */
package com.dalvevex.arbdatabase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

import java.util.Calendar;

public class ArbDbCalendarEdit extends ArbEditBut {
	/**
	 * Context for the date picker dialog; only execute sets it, so showDialog depends on execute
	 * having run.
	 */
	private ArbDbStyleActivity act;
	private boolean isExecute = false;

	/**
	 * holdMonth uses the Calendar range 0 to 11, while the text shows it one-based; the hold
	 * values also seed the picker and are the fallbacks when setDate or setTime cannot convert a
	 * part.
	 */
	private int holdYear = 2015;
	private int holdMonth = 1;
	private int holdDay = 1;

	/**
	 * Last normalized date text; getChangeDate refreshes it on every read and falls back to it
	 * when parsing fails.
	 */
	public String dateNow = "";

	/**
	 * Hour and minute never appear in the field; only getDateTime appends them, through
	 * getChangeTime.
	 */
	private int holdHour = 1;
	private int holdMinute = 1;

	public ArbDbCalendarEdit(Context context) {
		super(context);
	}

	public ArbDbCalendarEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArbDbCalendarEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void execute(ArbDbStyleActivity activity) {
		act = activity;
		isExecute = true;
		dateNow();

	}

	/**
	 * Adds one to the zero-based month and zero-pads month and day to two digits, so month 8 and
	 * day 3 give the suffix "-09-03"; the year is written unpadded.
	 */
	private void updateDisplay(int year, int month, int day) {
		try {
			holdYear = year;
			holdMonth = month;
			holdDay = day;

			String s = Integer.toString(year);
			if (Integer.toString(month + 1).length() == 1)
				s += "-0" + Integer.toString(month + 1);
			else
				s += "-" + Integer.toString(month + 1);
			if (Integer.toString(day).length() == 1)
				s += "-0" + Integer.toString(day);
			else
				s += "-" + Integer.toString(day);

			dateNow = s;
			this.setText(s);
		} catch (Exception e) {
			ArbDbGlobal.addError("0112", e);
		}
	}

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			holdYear = year;
			holdMonth = monthOfYear;
			holdDay = dayOfMonth;
			updateDisplay(holdYear, holdMonth, holdDay);
		}

	};

	private void showDialog() {
		try {
			DatePickerDialog datePickerDialog = new DatePickerDialog(//
					act, dateListener, //
					holdYear, holdMonth, holdDay);

			datePickerDialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0113", e);
		}
	}

	public void startYear() {
		updateDisplay(holdYear, 0, 1);
	}

	/**
	 * Uses the configured begin year only when it has exactly four digits, otherwise the held
	 * year; either way the field shows January 1.
	 */
	public void startYearReport() {
		if (Integer.toString(ArbDbSetting.beginYear).length() == 4)
			updateDisplay(ArbDbSetting.beginYear, 0, 1);
		else
			updateDisplay(holdYear, 0, 1);
	}
	
	public void startMonth(int month) {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		updateDisplay(mYear, month, 1);
	}

	public void startMonth() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		updateDisplay(mYear, month, 1);
	}

	public void dateNow() {
		try {
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMin = c.get(Calendar.MINUTE);

			updateDisplay(mYear, mMonth, mDay);
			updateDisplayTime(mHour, mMin);

		} catch (Exception e) {
			ArbDbGlobal.addError("0105", e);
		}
	}

	/**
	 * getDate appends " 00:00:00", ArbDateTime shifts the value, and setDate drops everything
	 * after the space when it reads the day.
	 */
	public void incDay(int count) {
		setDate(ArbDateTime.incDay(getDate(), count));
	}

	public void incMonth(int count) {
		setDate(ArbDateTime.incMonth(getDate(), count));
	}
	
	public String getDate() {
		dateNow = getChangeDate();
		return dateNow + " 00:00:00";
	}
	public String getDateEnd() {
		dateNow = getChangeDate();
		return dateNow + " 23:59:59";
	}
	public String getDateTime() {
		String s;
		try {
			dateNow = getChangeDate();
			s = dateNow + " " + getChangeTime();
		} catch (Exception e) {
			ArbDbGlobal.addError("0106", e);
			s = dateNow;
		}
		return s;
	}

	/**
	 * Keeps the first eight characters (year, month and two dashes) and puts 01 as the day; this
	 * relies on the four-digit year and two-digit month that getChangeDate produces.
	 */
	public String getStartMonth() {
		String s;
		try {
			dateNow = getChangeDate();
			s = dateNow.substring(0, 8) + "01 00:00:00";
		} catch (Exception e) {
			ArbDbGlobal.addError("0115", e);
			s = dateNow;
		}
		return s;
	}

	/**
	 * A space at position 10 marks a "yyyy-MM-dd hh:mm" value; anything else goes whole to
	 * setDate.
	 */
	public void setDateTime(String datetime) {
		try {
			String s = datetime.trim();
			int index = s.indexOf(" ");
			if (index != 10)
				setDate(s);
			else {
				String date = s.substring(0, index).trim();
				index += 1;
				String time = s.substring(index, s.length()).trim();

				setDate(date);
				setTime(time);
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0115", e);
			dateNow();
		}

	}

	/**
	 * Accepts only text whose first dash is at position 4; month and day need no padding, and
	 * parts that fail to convert fall back to the held values.
	 */
	public void setDate(String date) {
		try {
			int index = date.indexOf("-");
			if (index != 4)
				dateNow();
			else {
				String year = date.substring(0, index);

				index += 1;
				String s = date.substring(index, date.length());

				index = s.indexOf("-");
				String month = s.substring(0, index);

				index += 1;
				String s1 = s.substring(index, s.length());

				index = s1.indexOf(" ");
				String day = "";
				if (index > 0) {
					day = s1.substring(0, index);

					index += 1;
					String time = s1.substring(index, s1.length());
				} else
					day = s1;

				updateDisplay(ArbConvert.StrToInt(year, holdYear), //
						(ArbConvert.StrToInt(month, holdMonth + 1) - 1), //
						ArbConvert.StrToInt(day, holdDay));
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0115", e);
			dateNow();
		}
	}

	/**
	 * Parses the field text rather than the hold fields, so typed edits count. A day above 31 or a
	 * month above 12 becomes 1, and both are zero-padded: "yyyy-3-45" becomes "yyyy-03-01". If the
	 * first dash is not at position 4, the previous value is kept.
	 */
	private String getChangeDate() {
		String res = dateNow;
		try {
			String date = getText().toString().trim();
			int index = date.indexOf("-");
			if (index == 4) {
				int year = ArbConvert.StrToInt(date.substring(0, index));

				index += 1;
				date = date.substring(index, date.length());

				index = date.indexOf("-");
				int month = ArbConvert.StrToInt(date.substring(0, index));

				index += 1;
				date = date.substring(index, date.length());

				index = date.indexOf(" ");
				int day = 0;
				if (index > 0) {
					day = ArbConvert.StrToInt(date.substring(0, index));

					index += 1;
					String time = date.substring(index - 1, date.length());
				} else
					day = ArbConvert.StrToInt(date);

				if (day > 31)
					day = 1;
				res = Integer.toString(day);
				if (day <= 9)
					res = "0" + res;
				res = "-" + res;

				if (month > 12)
					month = 1;
				res = Integer.toString(month) + res;
				if (month <= 9)
					res = "0" + res;
				res = "-" + res;
				res = Integer.toString(year) + res;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0116", e);
			res = dateNow;

		}
		return res;
	}

	/**
	 * Needs a two-digit hour before the first colon, and cuts a trailing ":ss" after two minute
	 * digits; any other shape or an error takes the current time.
	 */
	public void setTime(String time) {
		try {
			int index = time.indexOf(":");
			if (index != 2)
				timeNow();
			else {
				String hour = time.substring(0, index);

				index += 1;
				String minute = time.substring(index, time.length());

				index = minute.indexOf(":");
				if (index == 2)
					minute = minute.substring(0, index);

				updateDisplayTime(ArbConvert.StrToInt(hour, holdHour), //
						ArbConvert.StrToInt(minute, holdMinute));
			}

		} catch (Exception e) {
			timeNow();

		}
	}

	private void updateDisplayTime(int hour, int min) {
		holdHour = hour;
		holdMinute = min;
	}

	public void timeNow() {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMin = c.get(Calendar.MINUTE);
		updateDisplayTime(mHour, mMin);
	}

	/**
	 * Builds "HH:mm:00" from the hold fields, zero-padding values below 10.
	 */
	private String getChangeTime() {
		String s = "00:00:00";

		try {
			String res = Integer.toString(holdMinute);
			if (holdMinute <= 9)
				res = "0" + res;
			res = Integer.toString(holdHour) + ":" + res;
			if (holdHour <= 9)
				res = "0" + res;
			s = res + ":00";
		} catch (Exception e) {

		}
		return s;
	}

	@Override
	public void reloadImage() {
		if (bmpButton == null) {
			bmpButton = getResources().getDrawable(R.drawable.arb_db_calendar);

		}
	}

	@Override
	public void clickButton() {
		showDialog();
		setTextColor(Color.BLACK);
	}

	/**
	 * On losing focus, rewrites the typed text in normalized form so the user sees the repaired
	 * date.
	 */
	@Override
	public void clickFocus(boolean hasFocus) {
		if (hasFocus == false) {
			dateNow = getChangeDate();
			setText(dateNow);
		}
	}

}
