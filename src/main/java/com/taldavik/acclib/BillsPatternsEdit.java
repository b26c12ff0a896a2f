package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * BillsPatternsEdit extends ArbDbSearchEdit class to provide a way to show the 
 * Bills Patterns search dialog. 
 * The search dialog shows the list of the BillsPatterns table founded values  
 * when letters are typed in the input area.
 */
public class BillsPatternsEdit extends ArbDbSearchEdit
{
    public BillsPatternsEdit(Context context) {
		super(context);
	}

	public BillsPatternsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BillsPatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
	/**
	 * Executes a Bills Patterns box dialog.
	 * @param activity The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity activity)
    {
        this.tableName = "BillsPatterns";
        this.nameField = Global.getFieldName();
        this.latinNameField = Global.getFieldLatinName();
        // Rows are listed by Ord, like Groups and Materials.
        this.orderField = "Ord";
        this.isShowCode = Setting.isShowCode;
        // No IsView filter and no isAutoBox are set here. The query also runs on Global.con(),
        // where the other search boxes use Global.conSync().
        execute(activity, Global.con(), 0);
    }
}
