/*
 * Spinner of bill states. execute loads Const.itemsStateNone when isNone is true and
 * Const.itemsState otherwise, with null as the second argument. Exceptions are logged under code
 * 229 and not rethrown, so a failed load stays silent to the caller.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class StateBillSpinner extends ArbDbSpinner {
	
	
	public StateBillSpinner(Context context) {
		super(context);
		//-------------------
	}
	
	public StateBillSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		//-------------------
	}
	
	
	//*****************************
	
	public void execute(ArbDbStyleActivity activity, boolean isNone){
		try {
			if(isNone){
				super.execute(activity, null, Const.itemsStateNone);
			}else{
				super.execute(activity, null, Const.itemsState);
			}
		} catch (Exception e) {
			Global.addError("229", e);
		}
	}
	//**************************
	
}
