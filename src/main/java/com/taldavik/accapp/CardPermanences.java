/*
 * Edits one Permanences row made of an employee, a date and a time. The base card reads and writes
 * the three columns through setStartFields, getRecordFiled and addAndModifiedRowFiled, in matching
 * order. Before saving, the name fields are copied from the code, and the row is refused while the
 * employee GUID is the all-zero value.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPermanences extends ArbDbCardGeneral {
	
	private EmployeesEdit editEmployees;
	private CalendarEdit editDate;
	private TimeEdit editTime;
	
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_permanences);
		startSetting();		
	}
	
	@Override
	public void startSetting() {
		try {
			TextView myTitle = (TextView) findViewById(R.id.textTitle);
			myTitle.setText(Global.lang.getLang(R.string.card_permanences));
			
			tableName = "Permanences";
			isAdd = User.isAdd("card_permanences");
			isModified = User.isModified("card_permanences");
			isDelete = User.isDelete("card_permanences");
			
			editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
			editEmployees.execute(this);

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			
			editTime = (TimeEdit) findViewById(R.id.editTime);
			editTime.execute(this);
			
			
		} catch (Exception e) {
			// Only logged, so super.startSetting below still runs.
			Global.addError("189", e);
		}		
		
		super.startSetting();	
	}
	
	@Override
	public void setStartFields() {
		addField("EmployeeGUID", TTypeField.Guid);
		addField("Date", TTypeField.Date);
		addField("DateTime", TTypeField.DateTime);
		 
	}

	@Override		
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {
			editEmployees.clear();
			// A cleared row defaults to the current date and current time, with the employee
			// emptied.
			editDate.dateNow();
			editTime.timeNow();
			
		} catch (Exception e) {
			Global.addError("183", e);
		}	
	}	
	
	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editEmployees.setGUID(c.getGuid("EmployeeGUID"));
			editDate.setDate(c.getDate("Date"));
			// The time widget is loaded from the DateTime column, while the date widget reads the
			// Date column separately.
			editTime.setDate(c.getDateTime("DateTime"));
			
		} catch (Exception e) {
			Global.addError("184", e);
		}
	}
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int pos) {
		try {
			insert.bindGuid(++pos, editEmployees.getGUID());			
			insert.bindStr(++pos, editDate.getDate());
			// The time widget combines its time with the date string from editDate, so the
			// DateTime column carries both the chosen day and time.
			insert.bindDateTime(++pos, editTime.getDateTime(editDate.getDate()));

		} catch (Exception e) {
			Global.addError("587", e);
		}	
		return pos;
	}

	
	// Name and latin name are filled from the code
	@Override
	public void deforeSave() {
		super.deforeSave();
		editName.setText(editCode.getStr());
		editLatinName.setText(editCode.getStr());
	}	
	
	@Override
	public boolean isCheckBeforeAddModified() {
		try {
			// Returning false here shows the message, skips the base check and stops the save;
			// otherwise the base card's checks decide.
			if (editEmployees.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_employee);
				return false;
			}		
		} catch (Exception e) {
			Global.addError("185", e);
		}	
		
		return super.isCheckBeforeAddModified();	
	}	
	
	
}
