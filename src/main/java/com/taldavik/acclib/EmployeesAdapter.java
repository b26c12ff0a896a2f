package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * EmployeesAdapter provides a way to show specific layout in the Employees
 * drop box of the Employees dialog.
 */
public class EmployeesAdapter extends ArbDbBoxAdapter
{
	public EmployeesAdapter(ArbDbStyleActivity activity, Dialog dialog, 
            ArbDbSQL con, String sql, boolean isShowCode, String defPath, 
            String nameField, int boxID)
	{
		super(activity, dialog, con, sql, isShowCode, defPath, nameField,
				boxID);
		// Assigned after super() returns, so this employees icon replaces any imageID the base
		// constructor set.
		imageID = R.drawable.employees;
	}
}
