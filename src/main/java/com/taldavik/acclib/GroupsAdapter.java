package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * GroupsAdapter provides a way to show specific layout in the Groups
 * drop box of the Groups dialog.
 */
public class GroupsAdapter extends ArbDbBoxAdapter
{
	public GroupsAdapter(ArbDbStyleActivity activity, Dialog dialog, 
            ArbDbSQL con, String sql, boolean isShowCode, String defPath, 
            String nameField, int boxID)
	{
		super(activity, dialog, con, sql, isShowCode, defPath, nameField,
				boxID);
		// Assigned after super() returns, so the group icon replaces any imageID the base
		// constructor set.
		imageID = R.drawable.group;
	}
    
    /**
     * GroupsAdapter is the only adapter here that overrides isLoadImage, and it always returns
     * true.
     */
    @Override
    public boolean isLoadImage()
    {
    	return true;
    }
}
