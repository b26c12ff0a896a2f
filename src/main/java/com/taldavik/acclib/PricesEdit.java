/*
 * Search field over the Prices table. execute sets the name column, the IsView=1 filter and
 * automatic box mode, then runs the base search on the sync connection. openCard names CardPrices
 * as the card class, and getBoxAdapter builds the PricesAdapter boxes.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrices;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PricesEdit extends ArbDbSearchEdit{
	
	public PricesEdit(Context context) {
		super(context);
		//----------------------
	}
	public PricesEdit(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//----------------------
	}
	public PricesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		//----------------------
	}
	
		
	//**************************
	@Override public Class<?> openCard(){
		return CardPrices.class;
	}
	//***************************
	public void execute(ArbDbStyleActivity activity) {
		
		// No latin name or order field is set here, unlike the printers and stores fields.
		tableName = "Prices";
		nameField = Global.getFieldName();
		
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		whereField = "(IsView=1)";
		//--------------------
		execute(activity, Global.conSync(), 0);
	}
	
	
	//*****************************
	@Override public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL con, String sqlQuery) {
		// Passes a null activity, an empty default path and -1 for countColumnEx, as the other
		// search fields in this package do.
		return new PricesAdapter(null, dialog, con, sqlQuery, isShowCode, "", nameField, -1);
	}
	//***************************
	
}
