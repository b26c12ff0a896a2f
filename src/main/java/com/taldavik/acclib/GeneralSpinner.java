package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * GeneralSpinner extends ArbDbSpinner class to provide a way to show the 
 * payment categories of the bills in a spinner.
 */
public class GeneralSpinner extends ArbDbSpinner
{
	/**
	 * The spinner with the payment categories of the bills.
	 */
    public GeneralSpinner(Context context) {
		super(context);
	}

    public GeneralSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
	 * Executes dialog of the spinner.
	 * @param parent The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity parent) {
        try {
        	// Uses the same Const.itemsPayment list as PaymentSpinner, so both spinners offer
        	// identical entries. Errors are logged with code "229" and swallowed.
        	execute(parent, null, Const.itemsPayment);
        } catch (Exception ex) {
            Global.addError("229", ex);
        }
    }
}
