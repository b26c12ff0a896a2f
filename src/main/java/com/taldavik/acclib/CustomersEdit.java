package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardCustomers;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * CustomersEdit extends ArbDbSearchEdit class to provide a way to show the 
 * customers search dialog. 
 * The search dialog shows the list of the Customers table founded values  
 * when letters are typed in the input area.
 */
public class CustomersEdit extends ArbDbSearchEdit
{
    public CustomersEdit(Context context) {
		super(context);
	}

	public CustomersEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
	 * Executes a Customers dialog of the widget.
	 * @param activity The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity activity)
    {
        this.tableName = "Customers";
        this.nameField = Global.getFieldName();
        this.latinNameField = Global.getFieldLatinName();
        // Phone and Mobile are extra search columns alongside the name, latin name and code
        // fields.
        this.searchField1 = "Phone";
        this.searchField2 = "Mobile";
        this.isShowCode = Setting.isShowCode;
        this.isAutoBox = true;
        this.whereField = "(IsView=1)";
        // Without the show_all_acc permission only the customers whose
        // account is assigned to the current user are shown
        if (!User.isView("show_all_acc")) {
        	// Customers are filtered through their AccountGUID against the same UserAcc list that
        	// AccountsEdit uses. The "and" has a preceding condition because whereField already
        	// holds "(IsView=1)".
        	this.whereField += " and AccountGUID in " +
        			"(select UserAcc.AccountGUID from UserAcc " + 
        			"where UserGUID = '" + Global.userGUID + "') ";
        }
        execute(activity, Global.conSync(), 0);
    }
    
    /**
     * Gets the class of the Customers card dialog.
     */
    @Override
    public Class<?> openCard(){
        return CardCustomers.class;
    }
    

    /**
     * The Customers dialog drop box adapter.
     */
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dialog,
    		ArbDbSQL con, String sql) {
    	// The default path is empty, unlike AccountsAdapter, which receives Const.defPath. The
    	// activity is null and the box ID is -1, as in the other search boxes.
    	return new CustomersAdapter(null, dialog, con, sql,
    			isShowCode, "", nameField, -1);
    }
}
