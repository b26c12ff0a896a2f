package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * BillTypeSpinner extends ArbDbSpinner class to provide a way to show the 
 * type of the bill in a spinner. 
 */
public class BillTypeSpinner extends ArbDbSpinner
{
    public BillTypeSpinner(Context context) {
		super(context);
	}

	public BillTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
	 * Executes dialog of the spinner.
	 * @param parent The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity parent) {
        try {
        	// Items come from the fixed Const.itemsBillsPatterns list. Any exception is logged
        	// with code "229" and not rethrown, and the other spinners log under the same code.
        	execute(parent, null, Const.itemsBillsPatterns);
        } catch (Exception ex) {
            Global.addError("229", ex);
        }
    }
}
