/*
 * Shows a dialog for merging the open bill of one table into the open bill of another, with the
 * first table picker preset to the GUID passed in. The OK button runs mergeOK on a worker thread.
 * It finds the Pos row with StateBill 0 for each table and moves every PosItems row of the second
 * bill under the first. It then zeroes the second bill's amounts, sets its StateBill to 2 and
 * stores a note. Finally it has the activity reload the first bill on the UI thread.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.TablesEdit;
import com.dalvevex.arbdatabase.ArbDbDialog;

public class MergeTable {
	private PosTouchBase act;
	private ArbDbDialog dialog;
	private TablesEdit editTables1;
	private TablesEdit editTables2;
	
	public MergeTable(PosTouchBase activity, String tableGUID) {
		try
		{
			act = activity;
			if (dialog!=null)
			{
				if (dialog.isShowing())
					return;
			}
			
			dialog = new ArbDbDialog(act, R.layout.merge_table, R.string.merging_tables);
			dialog.gravityTextView(R.id.layoutTexts);
			
			editTables1 = (TablesEdit) dialog.findViewById(R.id.editTables1);
			editTables1.executeMarg(act);
			// Only the first picker is preset; the second is left for the user to choose.
			editTables1.setGUID(tableGUID);
			
			editTables2 = (TablesEdit) dialog.findViewById(R.id.editTables2);
			editTables2.executeMarg(act);
			
			Button butOK = (Button) dialog.findViewById(R.id.buttonOK);
			// The click handler reads this tag: 1 runs the merge and any other value just closes
			// the dialog.
			butOK.setTag(1);
			butOK.setOnClickListener(new row_clicker());
			
			Button butCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			butCancel.setTag(0);
			butCancel.setOnClickListener(new row_clicker());
			
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			Global.addError("222", e);
		}
	}
	
	private class row_clicker implements View.OnClickListener {
		public void onClick(View v) {
			try
			{
				if ((Integer) v.getTag() == 1)
					mergeOK();
				else
					dialog.dismiss();
			} catch (Exception e) {
				Global.addError("223", e);
			};
		};
	}
	
	public void mergeOK()
	{
		final String table1GUID = editTables1.getGUID();
		final String table2GUID = editTables2.getGUID();
		// The note uses the first picker's displayed text; its quotes are doubled when it is
		// written into the SQL below.
		final String notes = Global.getLang(R.string.merging_tables) + ": " + editTables1.getText();
		final ProgressDialog dialogWait;
		// The wait dialog is shown before the worker starts, and the finally block dismisses it on
		// every path, including the early returns.
		dialogWait = ProgressDialog.show(act, "", Global.getLang(R.string.print_please_wait), true);
		Thread t = new Thread() {
			public void run() 
			{
				try
				{	
					// Choosing the same table twice is rejected, as is either GUID matching the
					// all-zero constant.
					if (table1GUID.equals("00000000-0000-0000-0000-000000000000") || table2GUID.equals("00000000-0000-0000-0000-000000000000") ||
							table1GUID.equals(table2GUID))
					{
						Global.showMes(R.string.meg_please_sure_table);
						return;
					}
							
					String where = "StateBill = " + Integer.toString(0) 
							+ " and TableGUID = '" + table1GUID + "'";
					final String guid1 = Global.con().getValueGuid("Pos", "GUID", where);
					
					where = "StateBill = " + Integer.toString(0) 
							+ " and TableGUID = '" + table2GUID + "'";
					final String guid2 = Global.con().getValueGuid("Pos", "GUID", where);
					
					// The merge stops if either table has no Pos row with StateBill 0.
					if (guid1.equals("00000000-0000-0000-0000-000000000000") || guid2.equals("00000000-0000-0000-0000-000000000000"))
					{
						Global.showMes(R.string.meg_error_saving);
						return;
					}
					
					// Items move to the first bill before the second bill is zeroed, so no line is
					// left under a closed bill.
					Global.con().execute("update PosItems set ParentGUID = '" + guid1 
							+ "' where ParentGUID = '" + guid2 + "'");
					
					// the merged bill is emptied and closed
					Global.con().execute("update Pos set Total=0, TotalNet=0, Disc=0, "
							+ "DiscCelsius=0, Extra=0, ExtraCelsius=0, Tax=0, TaxCelsius=0, Payment=0, StateBill= " 
							+ Integer.toString(2) 
							+ ", Notes = '" + notes.replace("'", "''") + "'"		
							+ " where GUID = '" + guid2 + "'");
					
					// getRecord fills views, so it is posted to the UI thread instead of running
					// on the worker.
					act.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							act.getRecord(guid1);
						}
					});
					
					dialog.dismiss();
	
				} catch (Exception e) {
					Global.addError("200", e);
				} finally {
					dialogWait.dismiss();
				}
			}
		};
		t.start();
	}
	
}
