package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbdatabase.ArbDbCalendarEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * CalendarEdit extends ArbDbCalendarEdit class to provide a way to show a 
 * date picker dialog.
 */
public class CalendarEdit extends ArbDbCalendarEdit
{
	public CalendarEdit(Context context) {
		super(context);
	}

	public CalendarEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CalendarEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Excutes the dialog of the date picker.
	 * @param parent The activity of the dialog.
	 */
	@Override
	public void execute(ArbDbStyleActivity parent) {
		// Adds nothing to the base behavior, so the date picker is entirely the inherited
		// ArbDbCalendarEdit one.
		super.execute(parent);
	}
}
