package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPatients;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * PatientsEdit extends ArbDbSearchEdit class to provide a way to show the 
 * Patients search dialog.
 * The search dialog shows the list of the Patients table founded values when 
 * letters are typed in the input area.
 */
public class PatientsEdit extends ArbDbSearchEdit
{
	public PatientsEdit(Context context) {
		super(context);
	}

	public PatientsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PatientsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
	/**
	 * Executes a Patients dialog.
	 * @param activity The parent activity of the dialog.
	 * @param where The where options of the table.
	 */
    public void execute(ArbDbStyleActivity activity, String where)
    {
        this.tableName = "Patients";
        // The fixed Name column is used instead of Global.getFieldName(), and there is no latin
        // name. The shown field therefore does not follow the language setting.
        this.nameField = "Name";
        this.latinNameField = ""; 
        this.isShowCode = Setting.isShowCode;
        this.whereField = where;
        this.isAutoBox = true;
        this.whereField = "(IsView=1)";
        if (where != null && !where.isEmpty())
            this.whereField = "(" + where + ") and " + this.whereField;
        execute(activity, Global.conSync(), 0);
    }
    
    /**
	 * Executes a Patients dialog.
	 * @param activity The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity activity) {
    	// Passes an empty where string. The listed patients are still limited to rows with
    	// IsView=1.
    	execute(activity, "");
    }
    
    /**
     * Gets the class of the Patients card dialog.
     */
    @Override
    public Class<?> openCard(){
        return CardPatients.class;
    }

    /**
     * The Patients dialog drop box adapter.
     */
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dialog,
    		ArbDbSQL con, String sql) {
    	// The default path is empty, the activity is null and the box ID is -1, matching the other
    	// non-account adapters.
    	return new PatientsAdapter(null, dialog, con, sql,
    			isShowCode, "", nameField, -1);
    }
}
