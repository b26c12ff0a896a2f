package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardGroups;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * GroupsEdit extends ArbDbSearchEdit class to provide a way to show the 
 * Groups search dialog.
 * The search dialog shows the list of the Groups table founded values when 
 * letters are typed in the input area.
 */
public class GroupsEdit extends ArbDbSearchEdit
{
    public GroupsEdit(Context context) {
		super(context);
	}

	public GroupsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GroupsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
	 * Executes a Groups dialog.
	 * @param activity The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity activity)
    {
        this.tableName = "Groups";
        // No latinNameField is assigned, so this widget keeps whatever value the field already
        // holds.
        this.nameField = Global.getFieldName();
        this.isShowCode = Setting.isShowCode;
        this.isAutoBox = true;
        // Groups are listed by Ord, like BillsPatterns and Materials.
        this.orderField = "Ord";
        this.whereField = "(IsView=1)";
        execute(activity, Global.conSync(), 0);
    }
    
    /**
     * Gets the class of the Groups card dialog.
     */
    @Override
    public Class<?> openCard(){
        return CardGroups.class;
    }

    /**
     * The Groups dialog drop box adapter.
     */
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dialog,
    		ArbDbSQL con, String sql) {
    	// The default path is empty, the activity is null and the box ID is -1, as in the other
    	// search boxes.
    	return new GroupsAdapter(null, dialog, con, sql,
    			isShowCode, "", nameField, -1);
    }
}
