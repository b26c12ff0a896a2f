/*
 * Spinner that pairs Const.itemsPriceField with one of two item lists: itemsPriceCost when
 * isCostUsed is true, and itemsPrice otherwise. Any exception from the base execute is logged
 * under code 229 and swallowed.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PriceSpinner extends ArbDbSpinner {


	public PriceSpinner(Context context) {
		super(context);
		//-------------------
	}

	public PriceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		//-------------------
	}
	
    //*****************************
    
    public void execute(ArbDbStyleActivity activity, boolean isCostUsed){
    	try {
    		// Both branches pass the same field list; only the item list changes.
    		if(isCostUsed){
        		super.execute(activity, Const.itemsPriceField, Const.itemsPriceCost);
    		}else{
        		super.execute(activity, Const.itemsPriceField, Const.itemsPrice);
    		}
		} catch (Exception e) {
			Global.addError("229", e);
		}
    }
    //**************************
}
