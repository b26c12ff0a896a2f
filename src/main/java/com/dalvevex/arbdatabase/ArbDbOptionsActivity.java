/*
 * Fills a checkbox part from an SQL query and persists which boxes are ticked. startOption reads
 * each row's GUID and Name into two parallel arrays, adds the part view built by getPartMain, then
 * restores saved states. getOption turns the ticked rows into a quoted GUID list, and saveOption
 * stores each box's state. Boxes are found by option name, and settings keys are optionSaveGUID,
 * an underscore and that name, using whatever optionSaveGUID holds when startOption and saveOption
 * run.
 */
package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ArbDbOptionsActivity extends ArbDbPartActivity {

	/**
	 * These are parallel arrays: index i of optionGUID and of optionName come from the same row,
	 * and both stay null until startOption runs.
	 */
	public String[] optionName, optionGUID;
	public String optionSaveGUID = "";

	public void startOption(ArbDbSQL con, String sql, int layoutID, int titleID) {
		try {
			LinearLayout linearLayout = (LinearLayout)findViewById(layoutID);
			linearLayout.setVisibility(View.VISIBLE);

			ArbDbCursor c = null;
			try {
				// The cursor is closed in the finally block even if reading a row throws.
				c = con.rawQuery(sql);
				// data
				int count = c.getCountRow();
				optionGUID = new String[count];
				optionName = new String[count];
				c.moveToFirst();
				int i = -1;
				while (!c.isAfterLast()) {
					++i;
					optionGUID[i] = c.getGuid("GUID");
					optionName[i] = c.getStr("Name");
					c.moveToNext();
				}
			} finally {
				if(c != null) c.close();
			}

			linearLayout.addView(getPartMain(ArbDbGlobal.getLang(titleID), optionGUID, optionName, false));
			loadOption();
		}
		catch(Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0211, e);
		}
	}
	/**
	 * Returns the GUIDs of ticked boxes joined for an SQL IN list, so ticked rows g1 and g3 give
	 * 'g1', 'g3'; nothing ticked or an error gives an empty string.
	 */
	public String getOption() {
		String optionList = "";
		try {
			for(int i=0; i<optionGUID.length; i++) {
				CheckBox checkBoxPart = getCheckBoxPart(optionName[i]);
				if (checkBoxPart != null && checkBoxPart.isChecked()) {
					if (!optionList.equals("")) optionList += ", ";
					optionList += "'" + optionGUID[i] + "'";
				}
			}
		}
		catch(Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0212, e);
			optionList = "";
		}
		return optionList;
	}
	private void loadOption() {
		try {
			for(int i=0; i<optionGUID.length; i++) {
				CheckBox checkBoxPart = getCheckBoxPart(optionName[i]);
				if (checkBoxPart != null && checkBoxPart.isChecked())
					checkBoxPart.setChecked(ArbDbSetting.getBool(optionSaveGUID + "_" + optionName[i], true));
			}
		}
		catch(Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0213, e);
		}
	}
	public void saveOption() {
		// Returns before the loop when startOption has not filled the arrays.
		if (optionGUID == null) return;
		try {
			for (int i = 0; i < optionGUID.length; i++) {
				CheckBox checkBoxPart = getCheckBoxPart(optionName[i]);
				if (checkBoxPart != null)
					ArbDbSetting.setBool(optionSaveGUID + "_" + optionName[i], checkBoxPart.isChecked());
			}
		}
		catch(Exception e) {
			ArbDbGlobal.addError(ArbDbMeg.Error0214, e);
		}
	}


}
