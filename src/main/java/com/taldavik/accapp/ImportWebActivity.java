/*
 * Base activity for ImportWeb's callbacks; both hooks do nothing unless a subclass overrides them.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class ImportWebActivity extends ArbDbStyleActivity
{
	public void reloadList(String s)
	{
	}
	
	public void exportCustomers()
	{
	}


}
