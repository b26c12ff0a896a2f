/*
 * Search field over the Stores table. execute sets the name and latin name columns, Ord ordering,
 * automatic box mode and an IsView=1 filter, then runs the base search on the sync connection.
 * openCard names CardStores as the card class, and getBoxAdapter supplies StoresAdapter boxes.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardStores;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class StoresEdit extends ArbDbSearchEdit{
	
	public StoresEdit(Context context) {
		super(context);
		//----------------------
	}
	public StoresEdit(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//----------------------
	}
	public StoresEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		//----------------------
	}
	
	
	//**************************
	@Override public Class<?> openCard(){
		return CardStores.class;
	}
	//***************************
	public void execute(ArbDbStyleActivity activity) {
		
		tableName = "Stores";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		orderField = "Ord";
		// This filter is fixed, unlike the printers field, which takes its where clause from the
		// caller.
		whereField ="(IsView=1)";
		//--------------------
		execute(activity, Global.conSync(), 0);
	}
	
	
	//*****************************
	@Override public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL con, String sqlQuery) {
		// Passes a null activity, an empty default path, nameField as the first field and -1 for
		// countColumnEx.
		return new StoresAdapter(null, dialog, con, sqlQuery, isShowCode, "", nameField, -1);
	}
	//***************************
	
}
