/*
 * Spinner filled from the fixed Const.itemsPosPatterns list, with null as the second argument.
 * execute logs any exception under code 229 and returns without rethrowing, so a failed load
 * leaves the spinner as the base class left it.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosTypeSpinner extends ArbDbSpinner {


	public PosTypeSpinner(Context context) {
		super(context);
		//-------------------
	}

	public PosTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		//-------------------
	}
	
    //*****************************
    
    public void execute(ArbDbStyleActivity activity){
    	try {
    		super.execute(activity, null, Const.itemsPosPatterns);
		} catch (Exception e) {
			Global.addError("229", e);
		}
    }
    //**************************
}
