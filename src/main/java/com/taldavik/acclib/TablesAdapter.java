/*
 * Colours each table box by its open bills in the Pos table, after the base constructor has built
 * the boxes. The GUIDs of the first rowCountFull rows become an IN list. On an SQLite2 main
 * connection the lookup runs at once; on any other connection it runs on a new thread once
 * Global.isCheckConnect succeeds. Either way notifyDataSetChanged is then posted to the UI thread
 * through Global.act.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class TablesAdapter extends ArbDbBoxAdapter {
	
	//---------------------
	public TablesAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sqlQuery, boolean isShowCode, String defaultPath, String firstField, int countColumnEx) {
		super(activity, dialog, con, sqlQuery, isShowCode, defaultPath, firstField, countColumnEx);
		
		imageID = R.drawable.tables;

		String guids = "";
		try {
			//--------------------
			for (int i = 0; i < rowCountFull; i++) {
				// Builds a list such as 'g1', 'g2'. An empty list means there are no rows, and no
				// query runs.
				if (guids.equals("")) {
					guids = "'" + row[i].guid + "'";
					} else {
						guids = guids + ", '" + row[i].guid + "'";
					}
				}
			//---------------------------
			if (!guids.equals("")) {
				// local SQLite is queried directly, other connections in a background thread
				if (Global.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
					getStateTable(guids);
					} else {
						getStateTableThread(guids);
					}
				}
		} catch (Exception e) {
			Global.addError("237", e);
		}
	}
	//---------------------
	private void getStateTableThread(final String guids){
		// The thread is not joined, so the constructor returns before the colours are set, and
		// they only show after the posted refresh.
		new Thread() {
			@Override
			public void run() {
				try {
					if (Global.isCheckConnect(act)) {
						getStateTable(guids);
						}
				} catch (Exception e) {
					Global.addError("200", e);
				}
			}
		}.start();
	}
	//---------------------
	private void getStateTable(final String guids){
		try {
			// Only bills with StateBill 0 or 1 are read. When a table has several such bills, the
			// last cursor row sets its colour.
			String sql = "select StateBill, TypeBill, TableGUID, Printer from Pos where TableGUID in (" + guids + ") and StateBill < " + Integer.toString(2);
			ArbDbCursor dsp = null;
			try{
				dsp = Global.con().rawQuery( sql);
				dsp.moveToFirst();
				while(!dsp.isAfterLast()){
					int StateBill = dsp.getInt ("StateBill");
					String TableGUID = dsp.getGuid ("TableGUID");
					int TypeBill = dsp.getInt ("TypeBill");
					int Printer = dsp.getInt ("Printer");
					//------------------------
					// colour each table by the state of its open bill
					for (int i = 0; i < rowCountFull; i++) {
						if(TableGUID.equals(row[i].guid)){
							// State 0 takes one colour for TypeBill 3, another when Printer is
							// above zero, and a third otherwise. State 1 has its own colour, and
							// the last branch gives -1.
							if (StateBill == 0) {
								if(TypeBill==3){
									row[i].color = -3430795;
								} else if (Printer > 0) {
									row[i].color = -814592;
									} else {
										row[i].color = -1218694;
									}
							} else if (StateBill == 1) {
								row[i].color = -4730521;
							} else {
								row[i].color = -1;
							}
						}
					}
					dsp.moveToNext();
				}
			} finally {
				if (dsp != null) {
					dsp.close();
				}
			}
			//--------------------
			Global.act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						notifyDataSetChanged();
						} catch (Exception e) {
							Global.addError("018", e);
						}
				}
			});
			//--------------------

		} catch (Exception e) {
			Global.addError("160", e);
		}
	}
	//---------------------

}
