/*
 * Search field over the Printers table, ordered by Ord, with a where clause supplied by the
 * caller; the one-argument execute passes an empty string. The search runs on the sync connection
 * in automatic box mode. It opens CardPrinters as its card and shows results as PrintersAdapter
 * boxes.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrinters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PrintersEdit extends ArbDbSearchEdit{
	
	public PrintersEdit(Context context) {
		super(context);
		//----------------------
	}
	public PrintersEdit(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//----------------------
	}
	public PrintersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		//----------------------
	}
	
	
	//**************************
	@Override public Class<?> openCard(){
		return CardPrinters.class;
	}
	//***************************
	public void execute(ArbDbStyleActivity activity, String where) {
		
		tableName = "Printers";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		
		isShowCode = Setting.isShowCode;
		// The clause is taken exactly as the caller gives it, unlike the fixed IsView=1 filter of
		// the stores and prices fields.
		whereField = where;
		orderField = "Ord";
		isAutoBox = true;
		//--------------------
		execute(activity, Global.conSync(), 0);
	}
	public void execute(ArbDbStyleActivity activity) {
		// Passes an empty where string, not null.
		execute(activity, "");
	}
	
	//*****************************
	@Override public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL con, String sqlQuery) {
		// Passes a null activity, an empty default path, nameField as the first field and -1 for
		// countColumnEx.
		return new PrintersAdapter(null, dialog, con, sqlQuery, isShowCode, "", nameField, -1);
	}
	//***************************
	
}
