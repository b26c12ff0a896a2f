/*
 * Dialog without a title bar that loads the given layout and applies the language and colour
 * settings to the view `R.id.layout_main`. A title resource of 0 leaves `textTitle` untouched.
 * Helpers realign text inside a layout and set the soft-keyboard mode.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class ArbDbDialog extends Dialog {

	public ArbDbDialog(@NonNull Context context, int viewID, int title) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(viewID);
		ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
		ArbDbGlobal.setColorLayout(null, this, R.id.layout_main, true);
		if (title != 0) {
			((TextView) findViewById(R.id.textTitle)).setText(ArbDbGlobal.activity.getLang(title));
		}
	}
	
	/**
	 * Runs the realignment only when `isUseRightAutoLang` is set; returns true after the walk, and
	 * false when the setting is off or an error occurs.
	 */
	public boolean gravityTextView(int layoutID) {
		try {
			if (ArbDbSetting.isUseRightAutoLang) {
				LinearLayout layout = (LinearLayout) findViewById(layoutID);
				gravityTextView(layout);
				return true;
				}
	    } catch (Exception e) {
        	ArbDbGlobal.addError("0045", e);
	    }
		return false;
	}

	/**
	 * Recurses only into child `LinearLayout`s; other view groups are skipped. The `instanceof`
	 * order matters: `RadioButton`, `CheckBox`, `Button` and `EditText` all extend `TextView`, so
	 * they must be tested first. Buttons and edit fields keep their gravity, and plain text views
	 * are aligned left.
	 */
	public void gravityTextView(LinearLayout layout) {
		try {
			int count = layout.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = layout.getChildAt(i);
				if (v instanceof LinearLayout) {
					LinearLayout layoutHold = (LinearLayout)v;
					gravityTextView(layoutHold);
				} else if (v instanceof RadioButton) {
					RadioButton radioButton = (RadioButton)v;
					radioButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else if (v instanceof CheckBox) {
					CheckBox checkBox = (CheckBox)v;
					checkBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				} else if (v instanceof Button) {
				} else if (v instanceof EditText) {
				} else if (v instanceof TextView) {
					TextView textView = (TextView)v;
					textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Requests an always-visible soft keyboard for this dialog's window; `hideKeyboard` sets the
	 * always-hidden mode.
	 */
	public void showKeyboard() {
		try {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Exception e) {
		}
	}

	public void hideKeyboard() {
		try {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
		}
	}



	
}
