package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * ContactPrinterSpinner extends ArbDbSpinner class to provide a way to show the 
 * bills printers of the contacts in a spinner.
 */
public class ContactPrinterSpinner extends ArbDbSpinner
{
    public ContactPrinterSpinner(Context context) {
		super(context);
	}

	public ContactPrinterSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Executes dialog of the spinner.
	 * @param parent The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity parent) {
        try {
        	// Items come from Const.itemsContactPrinter. Any exception is logged with the shared
        	// code "229" and swallowed, so the caller is not told of a failure.
        	execute(parent, null, Const.itemsContactPrinter);
        } catch (Exception ex) {
            Global.addError("229", ex);
        }
    }
}
