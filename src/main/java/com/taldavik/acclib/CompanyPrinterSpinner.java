package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * CompanyPrinterSpinner extends ArbDbSpinner class to provide a way to show the 
 * bills printers of the company in a spinner.
 */
public class CompanyPrinterSpinner extends ArbDbSpinner
{
	/**
	 * The spinner with the company printer categories.
	 */
    public CompanyPrinterSpinner(Context context) {
		super(context);
	}

    public CompanyPrinterSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
	 * Executes dialog of the spinner.
	 * @param parent The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity parent) {
        try {
        	// Items come from Const.itemsCompanyPrinter. Any failure goes to Global.addError with
        	// code "229" and is swallowed, so the caller never sees an exception.
        	execute(parent, null, Const.itemsCompanyPrinter);
        } catch (Exception ex) {
            Global.addError("229", ex);
        }
    }
}
