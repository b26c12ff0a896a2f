/*
 * Edits one row of the Prices table, which holds twelve price columns, Price0 to Price11, each
 * shown in its own ArbDBEditText. The base card calls the overridden hooks. startSetting finds the
 * controls and sets the table name and rights, and setStartFields declares the columns.
 * getRecordFiled copies a cursor row into the controls, clearRow blanks them, and
 * addAndModifiedRowFiled binds their values into a statement. Control index, column name and bind
 * position all follow the same 0 to 11 order.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPrices extends ArbDbCardGeneral {
	/**
	 * editPrice0 to editPrice11 pair with the columns Price0 to Price11, in the same order.
	 */
	private ArbDBEditText editPrice0;
	private ArbDBEditText editPrice1;
	private ArbDBEditText editPrice2;
	private ArbDBEditText editPrice3;
	private ArbDBEditText editPrice4;
	private ArbDBEditText editPrice5;
	private ArbDBEditText editPrice6;
	private ArbDBEditText editPrice7;
	private ArbDBEditText editPrice8;
	private ArbDBEditText editPrice9;
	private ArbDBEditText editPrice10;
	private ArbDBEditText editPrice11;
	public void loadCreate() {
		// The layout must be set before startSetting, because its findViewById calls look up the
		// controls in this layout.
		setContentView(R.layout.card_prices);
		startSetting();

	}

	public void startSetting() {
		try {
			TextView view = (TextView)findViewById(R.id.textTitle);
			view.setText(Global.lang.getLang(R.string.card_prices));
			tableName = "Prices";
			// Add, modify and delete rights are read under the "card_parts" key.
			isAdd = User.isAdd("card_parts");
			isModified = User.isModified("card_parts");
			isDelete = User.isDelete("card_parts");

			editPrice0 = (ArbDBEditText)findViewById(R.id.editPrice0);
			editPrice1 = (ArbDBEditText)findViewById(R.id.editPrice1);
			editPrice2 = (ArbDBEditText)findViewById(R.id.editPrice2);
			editPrice3 = (ArbDBEditText)findViewById(R.id.editPrice3);
			editPrice4 = (ArbDBEditText)findViewById(R.id.editPrice4);
			editPrice5 = (ArbDBEditText)findViewById(R.id.editPrice5);
			editPrice6 = (ArbDBEditText)findViewById(R.id.editPrice6);
			editPrice7 = (ArbDBEditText)findViewById(R.id.editPrice7);
			editPrice8 = (ArbDBEditText)findViewById(R.id.editPrice8);
			editPrice9 = (ArbDBEditText)findViewById(R.id.editPrice9);
			editPrice10 = (ArbDBEditText)findViewById(R.id.editPrice10);
			editPrice11 = (ArbDBEditText)findViewById(R.id.editPrice11);

		} catch (Exception ex) {
			Global.addError("189", ex);
		}
		// This runs after the catch, so the base setup still happens if a lookup above throws.
		super.startSetting();
	}

	public void setStartFields() {
		// Fields are declared Price0 first; addAndModifiedRowFiled binds values in this same
		// order.
		addField("Price0", TTypeField.Price);
		addField("Price1", TTypeField.Price);
		addField("Price2", TTypeField.Price);
		addField("Price3", TTypeField.Price);
		addField("Price4", TTypeField.Price);
		addField("Price5", TTypeField.Price);
		addField("Price6", TTypeField.Price);
		addField("Price7", TTypeField.Price);
		addField("Price8", TTypeField.Price);
		addField("Price9", TTypeField.Price);
		addField("Price10", TTypeField.Price);
		addField("Price11", TTypeField.Price);
	}
	public void clearRow(boolean isFull) {

		// The base row is cleared first, and then the twelve price controls are blanked.
		super.clearRow(isFull);
		try {

			editPrice0.setText("");
			editPrice1.setText("");
			editPrice2.setText("");
			editPrice3.setText("");
			editPrice4.setText("");
			editPrice5.setText("");
			editPrice6.setText("");
			editPrice7.setText("");
			editPrice8.setText("");
			editPrice9.setText("");
			editPrice10.setText("");
			editPrice11.setText("");

		} catch (Exception ex) {
			Global.addError("183", ex);
		}
	}

	public void getRecordFiled(ArbDbCursor c) {
		try {

			// Each column is read by name, so the cursor's column order does not matter here.
			editPrice0.setPrice(c.getDouble("Price0"));
			editPrice1.setPrice(c.getDouble("Price1"));
			editPrice2.setPrice(c.getDouble("Price2"));
			editPrice3.setPrice(c.getDouble("Price3"));
			editPrice4.setPrice(c.getDouble("Price4"));
			editPrice5.setPrice(c.getDouble("Price5"));
			editPrice6.setPrice(c.getDouble("Price6"));
			editPrice7.setPrice(c.getDouble("Price7"));
			editPrice8.setPrice(c.getDouble("Price8"));
			editPrice9.setPrice(c.getDouble("Price9"));
			editPrice10.setPrice(c.getDouble("Price10"));
			editPrice11.setPrice(c.getDouble("Price11"));

		} catch (Exception ex) {
			Global.addError("184", ex);
		}
	}

	/**
	 * On entry, i is the last parameter index already used. The pre-increment binds Price0 at i+1,
	 * so entering with 3 binds positions 4 to 15 and returns 15 for the caller's next bind. On an
	 * exception the error is logged and the index reached so far is returned.
	 */
	public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
		try {
			insert.bindDouble(++i, editPrice0.getDouble());
			insert.bindDouble(++i, editPrice1.getDouble());
			insert.bindDouble(++i, editPrice2.getDouble());
			insert.bindDouble(++i, editPrice3.getDouble());
			insert.bindDouble(++i, editPrice4.getDouble());
			insert.bindDouble(++i, editPrice5.getDouble());
			insert.bindDouble(++i, editPrice6.getDouble());
			insert.bindDouble(++i, editPrice7.getDouble());
			insert.bindDouble(++i, editPrice8.getDouble());
			insert.bindDouble(++i, editPrice9.getDouble());
			insert.bindDouble(++i, editPrice10.getDouble());
			insert.bindDouble(++i, editPrice11.getDouble());
		}catch(Exception ex) {
			Global.addError("582", ex);
		}
		return i; 
	}

	public void refreshData() {
		// Offline sync of this table is requested only when sync at startup is enabled.
		if (Setting.isSyncStartup())
			Global.act.showSyncOffline2(tableName, historyGUID);
	}


}
