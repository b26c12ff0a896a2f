/*
 * Search field over the PosPatterns table. execute sets the name and latin name columns, Ord
 * ordering, an IsView=1 filter and automatic box mode, then runs the base search on the main
 * connection. getBoxAdapter supplies the PosPatternsAdapter that shows the results as boxes.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosPatternsEdit extends ArbDbSearchEdit{
	
	public PosPatternsEdit(Context context) {
		super(context);
		//----------------------
	}
	public PosPatternsEdit(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//----------------------
	}
	public PosPatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		//----------------------
	}
	
	
	//***************************
	public void execute(ArbDbStyleActivity activity) {
		
		// These fields are assigned before the three-argument execute call so that the inherited
		// search runs with this table's settings.
		tableName = "PosPatterns";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		orderField = "Ord";
		
		isShowCode = Setting.isShowCode;
		whereField = "(IsView=1)";
		isAutoBox = true;
		//--------------------
		execute(activity, Global.con(), 0);
	}
	
	//*****************************
	@Override public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL con, String sqlQuery) {
		// Passes a null activity, an empty default path, nameField as the first field and -1 for
		// countColumnEx.
		return new PosPatternsAdapter(null, dialog, con, sqlQuery, isShowCode, "", nameField, -1);
	}
	//***************************
	
}
