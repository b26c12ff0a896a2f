/*
 * Opens a bill-entry screen for one bill pattern. It chooses a landscape or portrait layout, then
 * reads that pattern's settings from the BillsPatterns table into inherited fields. Finally it
 * hands off to the parent's startSetting, with the Bills table filtered to the pattern. The
 * pattern GUID comes from the launching intent's "PatternsGUID" extra and must be set before
 * startSetting runs.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class Bills extends BillsGeneral {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
				setContentView(R.layout.bills_landscape);
			} else {
				setContentView(R.layout.bills_portrait);
			}
			// Runs after setContentView because it looks up views such as textCustomers in the
			// chosen layout.
			reloadSettingBill();
		} catch (Exception e) {
			Global.addError("124", e);
		}
	}

	private void reloadSettingBill() {
		try {
			billsPatternsGUID = getIntent().getExtras().getString("PatternsGUID");
			String sql = " select GUID, " + Global.getFieldName()
					+ " as Name, IsInput, IsAutoEntry, IsUnity, IsPrice, IsNotes, "
					+ " DefPrice, DefCashAccGUID, DefBankAccGUID, DefStoreGUID, DefBillAccGUID, "
					+ " DefTaxAccGUID, DefDiscAccGUID, DefExtraAccGUID, DefGroupGUID, Type from BillsPatterns "
					+ " where GUID = '" + escapeSqlText(billsPatternsGUID) + "' "
					+ " order by Ord ";
			ArbDbCursor c = null;
			try {
				c = Global.conSync().rawQuery(sql);
				c.moveToFirst();
				// The break ends the loop after the first row. If no row matches, the fields keep
				// their previous values.
				while (!c.isAfterLast()) {
					isInput = c.getBool("IsInput");
					isUnity = c.getBool("IsUnity");
					isPrice = c.getBool("IsPrice");
					isNotes = c.getBool("IsNotes");
					billName = c.getStr("Name");
					isAutoEntry = c.getBool("IsAutoEntry");
					defCashAccGUID = c.getGuid("DefCashAccGUID");
					defBankAccGUID = c.getGuid("DefBankAccGUID");
					defBillAccGUID = c.getGuid("DefBillAccGUID");
					defDiscAccGUID = c.getGuid("DefDiscAccGUID");
					defExtraAccGUID = c.getGuid("DefExtraAccGUID");
					defTaxAccGUID = c.getGuid("DefTaxAccGUID");
					defGroupGUID = c.getGuid("DefGroupGUID");
					priceField = Global.getPriceField(c.getInt("DefPrice"));
					defStoreGUID = c.getGuid("DefStoreGUID");
					billType = c.getInt("Type");
					break;
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			titleText = billName;
			// Bill pattern type 2 disables the customer label and edit field.
			if (billType == 2) {
				findViewById(R.id.textCustomers).setEnabled(false);
				findViewById(R.id.editCustomers).setEnabled(false);
			}
			
			startSetting();
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception e) {
			Global.addError("124", e);
		}
	}

	@Override
	public void startSetting() {
		tableName = "Bills";
		// The filter is set before super.startSetting so the parent's queries see only this
		// pattern's bills.
		whereField = "BillsPatternsGUID = '" + escapeSqlText(billsPatternsGUID) + "'";
		super.startSetting();
	}

	/**
	 * Doubles each single quote, so ab'c becomes ab''c and stays inside the SQL string literal.
	 * Null is returned unchanged.
	 */
	private static String escapeSqlText(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
}
