/*
 * Edits one row of the Patients table with phone, mobile, address, blood code, birthday and
 * gender. The base card calls setStartFields for the column list, getRecordFiled to fill widgets
 * from a cursor, clearRow to reset them and addAndModifiedRowFiled to bind values, which must
 * follow the same column order. Gender is stored as an integer and shown by two radio buttons.
 */
package com.taldavik.accapp;

import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPatients extends ArbDbCardGeneral {
	
	private ArbDBEditText editPhone;
	private ArbDBEditText editMobile;
	private ArbDBEditText editAddress;
	private ArbDBEditText editBloodCode;
	private CalendarEdit editBirthday;
	private RadioButton radioMale;
	private RadioButton radioFemale;

	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_patients);
		startSetting();		
	}
	
	@Override
	public void startSetting() {
		try {
			TextView myTitle = (TextView) findViewById(R.id.textTitle);
			myTitle.setText(Global.lang.getLang(R.string.card_patients));
			
			tableName = "Patients";
			isAdd = User.isAdd("card_patients");
			isModified = User.isModified("card_patients");
			isDelete = User.isDelete("card_patients");
			isImageCard = true;
			isColorCard = true;
			isNullLatinName = true;		
			isOrderCard = true;
			
			editPhone = (ArbDBEditText) findViewById(R.id.editPhone);
			editMobile = (ArbDBEditText) findViewById(R.id.editMobile);
			editAddress = (ArbDBEditText) findViewById(R.id.editAddress);
			editBloodCode = (ArbDBEditText) findViewById(R.id.editBloodCode);
			editBirthday = (CalendarEdit) findViewById(R.id.editBirthday);
			editBirthday.execute(this);
			radioMale = (RadioButton) findViewById(R.id.radioMale);
			radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		
		} catch (Exception e) {
			// Setup errors are only logged, and super.startSetting below still runs.
			Global.addError("010", e);
		}		
		
		super.startSetting();	
	}

	
	@Override		
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {
			editPhone.setText("");
			editMobile.setText("");
			editAddress.setText("");
			editBloodCode.setText("");
			// A cleared row starts with the current date as birthday and male selected, so a new
			// patient saves gender 0 unless changed.
			editBirthday.dateNow();
			radioMale.setChecked(true);
			radioFemale.setChecked(false);
			
		} catch (Exception e) {
			Global.addError("183", e);
		}	
	}
	
	@Override
	public void setStartFields() {
		addField("Phone", TTypeField.String);
		addField("Mobile", TTypeField.String);
		addField("Address", TTypeField.String);
		// Order must match the binds in addAndModifiedRowFiled, where Gender sits fifth, between
		// Birthday and BloodCode, unlike the widget order.
		addField("Birthday", TTypeField.String);
		addField("Gender", TTypeField.String);
		addField("BloodCode", TTypeField.String);
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {		
			editPhone.setText(c.getStr("Phone"));
			editMobile.setText(c.getStr("Mobile"));
			editAddress.setText(c.getStr("Address"));
			editBloodCode.setText(c.getStr("BloodCode"));
			editBirthday.setDate(c.getStr("Birthday"));					
			// Only 0 and 1 check a button; any other stored value leaves both unchecked, and a
			// later save then writes 1 because male is not checked.
			radioMale.setChecked(c.getInt("Gender") == 0);
			radioFemale.setChecked(c.getInt("Gender") == 1);
			
		} catch (Exception e) {
			Global.addError("184", e);
		}
	}
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int pos) {
		try {
			insert.bindStr(++pos, editPhone.getStr());
			insert.bindStr(++pos, editMobile.getStr());
			insert.bindStr(++pos, editAddress.getStr());
			// With pos 0 on entry the six values take indices 1 to 6 and 6 is returned.
			insert.bindStr(++pos, editBirthday.getDate());
			// Gender: 0 = male, 1 = female
			if (radioMale.isChecked())
				insert.bindInt(++pos, 0);
			else
				insert.bindInt(++pos, 1);
			insert.bindStr(++pos, editBloodCode.getStr());
			
		} catch (Exception e) {
			Global.addError("581", e);
		}	
		return pos;
	}	
	
}
