/*
 * Box adapter that differs from the base adapter only in its image: imageID is set to the
 * pospatterns drawable after the base constructor has run with the same arguments.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosPatternsAdapter extends ArbDbBoxAdapter{
	
	//---------------------
	public PosPatternsAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sqlQuery, boolean isShowCode, String defaultPath, String firstField, int countColumnEx) {
		super(activity, dialog, con, sqlQuery, isShowCode, defaultPath, firstField, countColumnEx);
		
		
		imageID=R.drawable.pospatterns;
	}
	//---------------------
	
}
