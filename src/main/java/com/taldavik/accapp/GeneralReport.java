/*
 * Sets up a report options screen and turns the user's choices into a column list for
 * ReportPreview. onCreate inflates the layout from getLayoutID and wires the OK and cancel
 * buttons, then calls startReport. startReport binds the date and user editors, lets reloadColumn
 * build colReport through startColumn and addColumn, and adds one checkbox per sized column.
 * Pressing OK copies each checkbox into its column's isView, saves it in Setting, and hands the
 * whole array to ReportPreview. Intent extras can set accountHoldGUID and materialHoldGUID.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbOptionsActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class GeneralReport extends ArbDbOptionsActivity {

	/**
	 * Filled by startColumn and then addColumn; setOptionView, getColumn and setColumn read every
	 * slot, so each slot must be filled before they run.
	 */
	public PreviewAdapter.ColReport[] colReport;
	public CalendarEdit editStartDate;
	public CalendarEdit editEndDate;
	public UsersEdit editUsers;


	public String title = "";
	/**
	 * Replaced in startSeting only by a non-empty AccountGUID extra that differs from this same
	 * value.
	 */
	public String accountHoldGUID = "00000000-0000-0000-0000-000000000000";
	public String materialHoldGUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * Index of the last filled colReport slot, with -1 for none; startColumn resets it.
	 */
	public int indexCol = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_report);

		try {
			LinearLayout layoutButton = (LinearLayout) findViewById(R.id.layout_button);

			LayoutInflater in = getLayoutInflater();
			View convertView = in.inflate(getLayoutID(), null);
			LinearLayout layoutReport = (LinearLayout) convertView.findViewById(R.id.layout_report_main);

			// getTitleID returns -1 here, and getString throws for that id, so setup stops and
			// error 602 is logged unless a subclass supplies a real id.
			title = getString(getTitleID());
			TextView text = (TextView) findViewById(R.id.textTitle);
			text.setText(title);

			ArbDbButton butOK = (ArbDbButton) convertView.findViewById(R.id.arb_db_buttonOK);
			butOK.setImage(this, R.drawable.but_ok);
			butOK.setOnClickListener(new ok_clicker());
			butOK.setOnLongClickListener(new latin_clicker());

			ArbDbButton butCancel = (ArbDbButton) convertView.findViewById(R.id.arb_db_buttonCancel);
			butCancel.setOnClickListener(new cancel_clicker());
			butCancel.setImage(this, R.drawable.but_cancel);

			// Must come before editEndDate.dateNow(), because startReport is what assigns
			// editEndDate.
			startReport(convertView);

			layoutButton.addView(layoutReport);

			// save_click makes the same call with true.
			Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, false);

			editEndDate.dateNow();

			gravityTextView(R.id.layout_setting);

			startSeting();

		} catch (Exception e) {
			Global.addError("602", e);
		}
	}

	public int getTitleID(){
		return -1;
	}

	public int getLayoutID(){
		return -1;
	}

	/**
	 * reloadColumn must run before setOptionView, which reads colReport.
	 */
	public void startReport(View convertView) {
		editStartDate = (CalendarEdit) convertView.findViewById(R.id.editStartDate);
		editStartDate.execute(this);
		editStartDate.startYearReport();

		editEndDate = (CalendarEdit) convertView.findViewById(R.id.editEndDate);
		editEndDate.execute(this);

		loadUsers(convertView);

		reloadColumn();

		setOptionView();

	}

    /**
     * If the layout has no editUsers, the cast gives null and execute throws; the empty catch
     * swallows this and editUsers may be left null.
     */
    public void loadUsers(View convertView) {
        try{
            editUsers =  (UsersEdit)convertView.findViewById(R.id.editUsers);
            editUsers.execute(this);
        } catch (Exception e){

        };
    }

	private void startSeting() {
		try {
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());

			ImageView imageSave = (ImageView) findViewById(R.id.imageSave);
			imageSave.setOnClickListener(new save_click());
			imageSave.setOnLongClickListener(new delete_clicker());
		} catch (Exception e) {
			Global.addError("238", e);
		}

		if (gravityTextView(R.id.layoutReports)) {
			TextView textTotalR = (TextView) findViewById(R.id.textOption);
			textTotalR.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		}

		try{
			// When the extra is absent, getString returns null and equals throws; the empty catch
			// then keeps the default GUID.
			if (getIntent().getExtras() != null) {
				String guid = getIntent().getExtras().getString("AccountGUID");
				if (!guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000")) {
					accountHoldGUID = guid;
				}
				Global.addMes("accountHoldGUID: " + accountHoldGUID);
			}
		}catch(Exception e){};

		try{
			if (getIntent().getExtras() != null) {
				String guid = getIntent().getExtras().getString("MaterialGUID");
				if (!guid.equals("") && !guid.equals("00000000-0000-0000-0000-000000000000")) {
					materialHoldGUID = guid;
				}
				Global.addMes("materialHoldGUID: " + materialHoldGUID);
			}
		}catch(Exception e){};

	}

	private class ok_clicker implements View.OnClickListener {
		public void onClick(View v) {
			clickOK(false);
		}
	}

	/**
	 * In this class the flag is ignored, so a long press on OK acts like a normal click.
	 */
	private class latin_clicker implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			clickOK(true);
			return true;
		}
	}

	public void clickOK(boolean inLatin) {
		setColumn();
	}

	public void startOption(ArbDbSQL con1, String sql, int tit) {
		startOption(con1, sql, R.id.layout_options_add, tit);
	}


	public PreviewAdapter.ColReport addColumnStr(double size1, String field, int name) {
		return addColumn(size1, field, ArbDbCardGeneral.TTypeField.String, Global
				.getLang(name));
	}

	public PreviewAdapter.ColReport addColumnStr(double size1, String field, String name) {
		return addColumn(size1, field, ArbDbCardGeneral.TTypeField.String, name);
	}

	/**
	 * A size of 0 keeps this column out of the option checkboxes, so its isView stays true.
	 */
	public PreviewAdapter.ColReport addColumnGuid(String field) {
		return addColumn(0, field, ArbDbCardGeneral.TTypeField.Guid, field);
	}

	public PreviewAdapter.ColReport addColumnPrice(double size1, String field, int name) {
		return addColumn(size1, field, ArbDbCardGeneral.TTypeField.Price, Global
				.getLang(name));
	}

	public PreviewAdapter.ColReport addColumnQty(double size1, String field, int name) {
		return addColumn(size1, field, ArbDbCardGeneral.TTypeField.Qty, Global
				.getLang(name));
	}

	public PreviewAdapter.ColReport addColumnDate(double size1, String field, int name) {
		return addColumn(size1, field, ArbDbCardGeneral.TTypeField.Date, Global
				.getLang(name));
	}

	public PreviewAdapter.ColReport addColumnTime(double size1, String field, int name) {
		return addColumn(size1, field, ArbDbCardGeneral.TTypeField.Time, Global
				.getLang(name));
	}

	public PreviewAdapter.ColReport addColumnDateTime(double size1, String field, int name) {
		return addColumn(size1, field, ArbDbCardGeneral.TTypeField.DateTime, Global
				.getLang(name));
	}

	public PreviewAdapter.ColReport addColumn(double size1, String field,
												 ArbDbCardGeneral.TTypeField type, int name) {
		return addColumn(size1, field, type, Global
				.getLang(name));
	}

	/**
	 * indexCol is raised first, so the first call after startColumn writes slot 0. More calls than
	 * the count given to startColumn throw ArrayIndexOutOfBoundsException. The returned entry can
	 * be changed further by the caller.
	 */
	public PreviewAdapter.ColReport addColumn(double size1, String field,
												 ArbDbCardGeneral.TTypeField type, String name) {
		indexCol++;
		colReport[indexCol] = new PreviewAdapter.ColReport();
		colReport[indexCol].field = field;
		colReport[indexCol].name = name;
		colReport[indexCol].size1 = size1;
		colReport[indexCol].type = type;
		colReport[indexCol].isView = true;

		return colReport[indexCol];
	}

	/**
	 * Linear search that returns the first column whose field matches, or null if none does.
	 */
	public PreviewAdapter.ColReport getColumn(String field) {
             for (int i = 0; i < colReport.length; i++){
				 if (colReport[i].field.equals(field)){ return colReport[i];}
			 }
		return null;
	}

	/**
	 * Throws away any earlier columns; call it before the addColumn calls for the new set.
	 */
	public void startColumn(int count) {
		indexCol = -1;
		colReport = new PreviewAdapter.ColReport[count];
	}
    /**
     * Empty here, so colReport stays null and setOptionView's loop throws, logged as error 295.
     */
    public void reloadColumn() {


	}

	private void setOptionView() {
		try {
			restartButtonMain();

			LinearLayout linearLayout = ((LinearLayout) findViewById(R.id.layout_options));
			// columns with zero size are hidden from the option list
			String[] guidView = new String[colReport.length];
			String[] nameView = new String[colReport.length];
			// Example: sizes {0, 2.5} give guidView {"", field of column 1} and nameView {"", name
			// of column 1}.
			for (int i = 0; i < colReport.length; i++) {
				if (colReport[i].size1 == 0) {
					guidView[i] = "";
					nameView[i] = "";
				} else {
					guidView[i] = colReport[i].field;
					nameView[i] = colReport[i].name;
				}
			}
			linearLayout.addView(getPartMain(Global
					.getLang(R.string.view_option), guidView, nameView, false));
			for (int i = 0; i < colReport.length; i++) {
				if (colReport[i].size1 != 0) {
					// Checkboxes are looked up by column name, so two columns with the same name
					// share one box.
					CheckBox checkBox = getCheckBoxPart(colReport[i].name);
					if (checkBox != null) {
						// The key is optionSaveGUID, "_" and the field, so each report screen
						// keeps its own choice per column; isView is the default when nothing has
						// been saved.
						boolean isEnable = Setting.getBool(optionSaveGUID + "_" + colReport[i].field, colReport[i].isView);
						checkBox.setChecked(isEnable);
					}
				}
			}
		} catch (Exception e) {
			Global.addError("295", e);
		}
	}

	/**
	 * Updates both the in-memory isView and the saved value for each sized column; zero-size
	 * columns keep their isView unchanged.
	 */
	public void setColumn() {
		try {
			for (int i = 0; i < colReport.length; i++) {
				if (colReport[i].size1 != 0) {
					CheckBox checkBox = getCheckBoxPart(colReport[i].name);
					if (checkBox != null) {
						colReport[i].isView = checkBox.isChecked();
						Setting.setBool(optionSaveGUID + "_" + colReport[i].field, checkBox.isChecked());
					}
				}
			}
			// ReportPreview gets the full array, hidden and zero-size columns included.
			ReportPreview.setColumn(colReport);
			saveOption();

		} catch (Exception e) {
			Global.addError("400", e);
		}
	}

	private class cancel_clicker implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	public class menu_click implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	public class save_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				Setting.settingLayout(GeneralReport.this, R.id.layout_setting, optionSaveGUID, true);
				Global.showMes(R.string.meg_save_successfully);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returning true consumes the long press, so the save click does not also fire.
	 */
	private class delete_clicker implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			return true;
		}
	}

}
