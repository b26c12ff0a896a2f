/*
 * Colours each box by the bill it stands for, using the rows the base constructor leaves in row.
 * The GUIDs of the first rowCountFull rows are joined into a quoted list. StateBill, TypeBill and
 * Printer for those GUIDs are read from the Pos table on the main connection, and the colour of
 * each matching row is set.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosSearchAdapter extends ArbDbBoxAdapter{
	
	//---------------------
	public PosSearchAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sqlQuery, boolean isShowCode, String defaultPath, String firstField, int countColumnEx) {
		// The firstField argument is ignored, and Name is always passed to the base constructor.
		super(activity, dialog, con, sqlQuery, isShowCode, defaultPath, "Name", countColumnEx);
		
		String guids = "";
		//--------------------
		for (int i = 0; i < rowCountFull; i++) {
			// Two rows give 'g1', 'g2' for the IN clause. With no rows the string stays empty and
			// no query runs.
			if (guids.equals("")) {
				guids = "'" + row[i].guid + "'";
				} else {
					guids = guids + ", '" + row[i].guid + "'";
				}
			}
		//---------------------------	
		if (!guids.equals("")) {
			try {
				String sql = "select StateBill, GUID, TypeBill, Printer from Pos where GUID in (" + guids + ") ";
				ArbDbCursor dsp = null;
				try{
					dsp = Global.con().rawQuery( sql);
					dsp.moveToFirst();
					while(!dsp.isAfterLast()){
						int StateBill = dsp.getInt ("StateBill");
						int TypeBill = dsp.getInt ("TypeBill");
						int Printer = dsp.getInt ("Printer");
						String guid = dsp.getGuid("GUID");
						//------------------------
						// colour each box by the state of its bill
						for (int i = 0; i < rowCountFull; i++) {
							if(guid.equals(row[i].guid)){
								// State 0 picks its colour by TypeBill 3 first and then by Printer
								// above zero. States 1 to 3 each have one colour, and any other
								// state gets -1.
								if (StateBill == 0) {
									if(TypeBill==3){
										row[i].color = -3430795;
									} else if (Printer > 0) {
										row[i].color = -814592;
										} else {
											row[i].color = -1;
										}
								} else if (StateBill == 1) {
									row[i].color = -4730521;
								} else if (StateBill == 2) {
									row[i].color = -5453599;
								} else if (StateBill == 3) {
									row[i].color = -1607296;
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
			} catch (Exception e) {
				// Errors are logged and the boxes keep whatever colours they already had.
				Global.addError("667", e);
			}
		}
		
		
	}
	//---------------------
	
}
