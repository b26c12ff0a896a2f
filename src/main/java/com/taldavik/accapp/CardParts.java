/*
 * Edits one row of the Parts table, holding a parent part, a client IP and a printer. startSetting
 * binds the widgets and permissions, then the base card drives the row cycle: setStartFields lists
 * the three extra columns, getRecordFiled loads them from a cursor, clearRow empties them and
 * addAndModifiedRowFiled binds them in the same order. A button opens ChartParts.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardParts extends ArbDbCardGeneral {
	
	private ArbDBEditText editClientIP;
	private PrintersEdit editPrinters;
	
	public PartsEdit editParent;
	
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_parts);
		startSetting();		
	}
	
	@Override
	public void startSetting() {
		try {
			TextView myTitle = (TextView) findViewById(R.id.textTitle);
			myTitle.setText(Global.lang.getLang(R.string.card_parts));
			
			tableName = "Parts";
			isAdd = User.isAdd("card_parts");
			isModified = User.isModified("card_parts");
			isDelete = User.isDelete("card_parts");
			
			// The array is sized for exactly one entry, which addDeleteTable fills at index 0 with
			// Materials, so a second entry would need a larger array.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Materials");
			
			editClientIP = (ArbDBEditText) findViewById(R.id.editClientIP);
			editPrinters = (PrintersEdit) findViewById(R.id.editPrinters);
			editPrinters.textViewID = R.id.textPrinters;
			editPrinters.execute(this);
			
			editParent = (PartsEdit) findViewById(R.id.editParent);
			editParent.execute(this);
			
			ArbDbButton buttonChartParts = (ArbDbButton) findViewById(R.id.buttonChartParts);
			buttonChartParts.setOnClickListener(new chart_clicker());

		} catch (Exception e) {
			// Errors are only logged here, so super.startSetting below still runs even if a view
			// lookup or cast fails.
			Global.addError("189", e);
		}		
		
		super.startSetting();	
	}
	
	
	public class chart_clicker implements View.OnClickListener {
		@Override
	    public void onClick(View v) {
	        Intent mInt = new Intent(CardParts.this, ChartParts.class);
	        startActivity(mInt);
	    }
	}

	
	@Override
	public void setStartFields() {
		// Column order here must match the bind order in addAndModifiedRowFiled: parent, client
		// IP, printer.
		addField("ParentGUID", TTypeField.Guid);
		addField("ClientIP", TTypeField.String);
		addField("PrinterGUID", TTypeField.Guid);
		 
	}

	
	@Override		
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {
			editParent.clear();
			
			editClientIP.setText("");
			editPrinters.clear();
			
		} catch (Exception e) {
			Global.addError("183", e);
		}	
	}	
	
	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editParent.setGUID(c.getGuid("ParentGUID"));
			
			editClientIP.setText(c.getStr("ClientIP"));
			editPrinters.setGUID(c.getGuid("PrinterGUID"));

		} catch (Exception e) {
			Global.addError("184", e);
		}
	}
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int pos) {
		try {
			// Each bind pre-increments pos, so with pos 5 on entry the values go to 6, 7 and 8 and
			// 8 is returned; if a bind throws, the returned pos stops at the last increment made.
			insert.bindGuid(++pos, editParent.getGUID());			
			insert.bindStr(++pos, editClientIP.getStr());			
			insert.bindGuid(++pos, editPrinters.getGUID());			

		} catch (Exception e) {
			Global.addError("587", e);
		}	
		return pos;
	}

	@Override
	public void refreshData() {
		// The sync view is shown only when sync at startup is enabled; otherwise nothing happens.
		if (Setting.isSyncStartup())
			Global.act.showSyncOffline2(tableName, historyGUID);
	}
	
}
