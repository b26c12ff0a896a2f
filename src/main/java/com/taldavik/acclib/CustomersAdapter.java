package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * CustomersAdapter provides a way to show specific layout in the Customers
 * drop box of the Customers dialog.
 */
public class CustomersAdapter extends ArbDbBoxAdapter
{
	public CustomersAdapter(ArbDbStyleActivity activity, Dialog dialog, 
            ArbDbSQL con, String sql, boolean isShowCode, String defPath, 
            String nameField, int boxID)
	{
		super(activity, dialog, con, sql, isShowCode, defPath, nameField,
				boxID);
		// Assigned after super() returns, so this customers icon replaces any imageID the base
		// constructor set.
		imageID = R.drawable.customers;
	}
}
