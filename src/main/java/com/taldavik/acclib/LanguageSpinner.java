/*
 * A spinner over the language choices in Const.itemsLanguage; both constructors only pass through
 * to ArbDbSpinner, and execute fills it for the given activity.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * The language choices of Const.itemsLanguage; the position is the language index.
 */
public class LanguageSpinner extends ArbDbSpinner {


	public LanguageSpinner(Context context) {
		super(context);
	}

	public LanguageSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public void execute(ArbDbStyleActivity activity){
    	try {
    		super.execute(activity, null, Const.itemsLanguage);
		} catch (Exception e) {
			// Any exception while filling is logged under code 229 and not rethrown, so callers
			// never see it.
			Global.addError("229", e);
		}
    }
}
