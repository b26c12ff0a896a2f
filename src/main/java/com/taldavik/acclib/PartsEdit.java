package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardParts;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * PartsEdit extends ArbDbSearchEdit class to provide a way to show the 
 * Parts search dialog.
 * The search dialog shows the list of the Parts table founded values when 
 * letters are typed in the input area.
 */
public class PartsEdit extends ArbDbSearchEdit
{
	public PartsEdit(Context context) {
		super(context);
	}

	public PartsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PartsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
	 * Executes a Parts dialog.
	 * @param activity The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity activity)
    {
        // Same setup as MaterialsEdit but without barcode search, addition column or ordering:
        // visible rows only, auto box and the synced connection.
        this.tableName = "Parts";
        this.nameField = Global.getFieldName();
        this.latinNameField = Global.getFieldLatinName();
        this.isShowCode = Setting.isShowCode;
        this.isAutoBox = true;
        this.whereField = "(IsView=1)";
        execute(activity, Global.conSync(), 0);
    }
    
    /**
     * Gets the class of the Parts card dialog.
     */
    @Override
    public Class<?> openCard(){
        return CardParts.class;
    }

    /**
     * The Parts dialog drop box adapter.
     */
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dialog,
    		ArbDbSQL con, String sql) {
    	// The default path is empty, the activity is null and the box ID is -1, as in the other
    	// search boxes.
    	return new PartsAdapter(null, dialog, con, sql,
    			isShowCode, "", nameField, -1);
    }
}
