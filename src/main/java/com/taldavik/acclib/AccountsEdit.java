package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardAccounts;
import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * AccountsEdit extends ArbDbSearchEdit class to provide a way to show the 
 * Accounts search dialog.
 * The search dialog shows the list of the Accounts table founded values when 
 * letters are typed in the input area.
 */
public class AccountsEdit extends ArbDbSearchEdit
{
    public AccountsEdit(Context context) {
		super(context);
	}

	public AccountsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AccountsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
	/**
	 * Executes an Accounts dialog.
	 * @param activity The parent activity of the dialog.
	 * @param where The where options of the table.
	 */
    public void execute(ArbDbStyleActivity activity, String where)
    {
        // All search settings are assigned before the three-argument execute call at the end,
        // because that call is where they are handed to the base dialog.
        this.tableName = "Accounts";
        this.nameField = Global.getFieldName();
        this.latinNameField = Global.getFieldLatinName(); 
        this.isShowCode = Setting.isShowCode;
        this.whereField = where;
        // Without the show_all_acc permission only the accounts
        // assigned to the current user are shown
        if (!User.isView("show_all_acc")) {
        	// The filter is appended after a leading "and", so where must already hold a condition
        	// when this branch runs. The second overload always passes one.
        	this.whereField += " and GUID in " +
    				"(select UserAcc.AccountGUID from UserAcc " + 
        			"where UserGUID = '" + Global.userGUID + "') "; 
        }
        this.isAutoBox = true;
        execute(activity, Global.conSync(), 0);
    }

	/**
	 * Executes an Accounts dialog with the visible leaf accounts.
	 * @param activity The parent activity of the dialog.
	 */
    public void execute(ArbDbStyleActivity activity)
    {
        // Keeps only leaf accounts: the correlated count is zero when no row has this account as
        // ParentGuid. IsView = 1 and Type = 1 narrow it further, and the user filter is still
        // added.
        execute(activity, " (IsView = 1) and (Type = 1) " +
    	        "and ((select count(*) from Accounts As ac " +
        		"where ac.ParentGuid = Accounts.Guid) = 0) ");
    }
    
    /**
     * Gets the class of the Accounts card dialog.
     */
    @Override
    public Class<?> openCard(){
        return CardAccounts.class;
    }

    /**
     * The Accounts dialog drop box adapter.
     */
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dialog,
    		ArbDbSQL con, String sql) {
    	// The activity is null and the box ID is -1. Accounts pass Const.defPath, while every
    	// other adapter in this package gets an empty path.
    	return new AccountsAdapter(null, dialog, con, sql,
    			isShowCode, Const.defPath, nameField, -1);
    }
}
