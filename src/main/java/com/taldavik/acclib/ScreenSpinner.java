/*
 * Spinner filled from the fixed Const.itemsScreen list, with null as the second argument. execute
 * logs any exception under code 229 and does not rethrow it.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class ScreenSpinner extends ArbDbSpinner {


	public ScreenSpinner(Context context) {
		super(context);
		//-------------------
	}

	public ScreenSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		//-------------------
	}
	
    //*****************************
    
    public void execute(ArbDbStyleActivity activity){
    	try {
    		super.execute(activity, null, Const.itemsScreen);
		} catch (Exception e) {
			Global.addError("229", e);
		}
    }
    //**************************
}
