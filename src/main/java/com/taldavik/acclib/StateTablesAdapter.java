/*
 * Tables adapter that replaces the startSetting hook: boxes cannot be selected, and the column
 * count comes from Setting.tableCount. All loading and state colouring are inherited from
 * TablesAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class StateTablesAdapter extends TablesAdapter{

	//---------------------
	public StateTablesAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sqlQuery, boolean isShowCode, String defaultPath, String firstField, int countColumnEx) {
		super(activity, dialog, con, sqlQuery, isShowCode, defaultPath, firstField, countColumnEx);
		
	}
	@Override
	public void startSetting(){
		isSelectRow = false;
		columnCount = Setting.tableCount;
	}
	//---------------------
	
}
