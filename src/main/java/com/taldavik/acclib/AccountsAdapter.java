package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * AccountsAdapter provides a way to show specific layout in the Accounts
 * drop box of the Accounts dialog.
 */
public class AccountsAdapter extends ArbDbBoxAdapter
{
    public AccountsAdapter(ArbDbStyleActivity activity, Dialog dialog, 
            ArbDbSQL con, String sql, boolean isShowCode, String defPath, 
            String nameField, int boxID)
    {
        super(activity, dialog, con, sql, isShowCode, defPath, nameField,
                boxID);
        // Assigned after super() returns, so any imageID the base constructor sets is replaced by
        // the accounts icon for every row of the drop box.
        imageID = R.drawable.accounts;
    }
}
