/*
 * Box adapter that shows query rows as boxes with the bills image and loads images for its boxes.
 * getConnection returns the sync connection, not the con passed to its constructor.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosNotesAdapter extends ArbDbBoxAdapter{
	
	@Override public ArbDbSQL getConnection(){
		return Global.conSync();
	}
	
	//---------------------
	public PosNotesAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sqlQuery, boolean isShowCode, String defaultPath, String firstField, int countColumnEx) {
		super(activity, dialog, con, sqlQuery, isShowCode, defaultPath, firstField, countColumnEx);
		
		
		imageID=R.drawable.bills;
	}
	//---------------------
	@Override public boolean isLoadImage(){
		return true;
	}
	//---------------------
	
}
