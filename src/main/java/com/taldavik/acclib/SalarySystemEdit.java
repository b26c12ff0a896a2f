/*
 * Search field over the SalarySystem table with a where clause supplied by the caller. The search
 * runs on the main connection and opens CardSalarySystem as its card. No order field, automatic
 * box mode or box adapter is set here, so those stay as the base class has them.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardSalarySystem;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class SalarySystemEdit extends ArbDbSearchEdit {
	
	public SalarySystemEdit(Context context) {
		super(context);
		//----------------------
	}
	public SalarySystemEdit(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//----------------------
	}
	public SalarySystemEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		//----------------------
	}
	
	
    //***********************************
	
	@Override public Class<?> openCard() {
		return CardSalarySystem.class;    		
	}
	//***************************
	public void execute(ArbDbStyleActivity activity, String where) {
		
		tableName = "SalarySystem";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		//--------------------
		isShowCode = Setting.isShowCode;
		// The one-argument execute passes an empty string here.
		whereField = where;
		//--------------------
		execute(activity, Global.con(), 0);
	}
	
	public void execute(ArbDbStyleActivity activity) {
		execute(activity, "");
	}
	
	//*****************************
	
	
	
}
