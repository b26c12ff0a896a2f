package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * PosBillsAdapter provides a way to show specific layout in the
 * Pos Bills drop box of the Pos Bills dialog.
 */
public class PosBillsAdapter extends ArbDbBoxAdapter
{
	public PosBillsAdapter(ArbDbStyleActivity activity, Dialog dialog, 
            ArbDbSQL con, String sql, boolean isShowCode, String defPath, 
            String nameField, int boxID)
	{
		super(activity, dialog, con, sql, isShowCode, defPath, nameField,
				boxID);
		// Assigned after super() returns, so the bills icon replaces any imageID the base
		// constructor set for the rows.
		imageID = R.drawable.bills;
	}
}
