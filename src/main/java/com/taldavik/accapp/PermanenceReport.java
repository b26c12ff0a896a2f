/*
 * Report options screen for attendance (permanence). It builds a query from the chosen date range,
 * employee and user filters and opens PermanencePreview with it. reloadColumn declares the
 * fourteen columns the preview expects by index. The "sql", "title" and "date" extras carry
 * everything the preview needs.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.EmployeesEdit;

public class PermanenceReport extends GeneralReport {
	// ---Box---
	private EmployeesEdit editEmployees;
	
    public PermanenceReport() {
		super();
	}
	@Override
    public int getTitleID() {
		return R.string.permanence_report;
	}
    @Override
    public int getLayoutID() {
    	// Sets optionSaveGUID as a side effect whenever the layout id is requested.
    	optionSaveGUID = "permanence_report";
    	return R.layout.permanence_report;
    }
    @Override
    public void startReport(View convertView) {
        super.startReport(convertView);
        
        editEmployees = (EmployeesEdit)convertView.findViewById(R.id.editEmployees);
        // Binds the employee picker to this report before clickOK reads its GUID and name.
        editEmployees.execute(this);       
    }	
	@Override
	public void reloadColumn() {
		super.reloadColumn();
		// The fourteen columns are declared in the order whose indexes PermanencePreview
		// hard-codes: Name 1, Date 2, DateTime 3 and so on up to AccountGUID 13.
		startColumn(14);
		addColumnStr(1, "Number", R.string.number).isView = false;
		addColumnStr(1.5, "Name", R.string.employee);
		addColumnGuid("Date");
		addColumnGuid("DateTime");
		addColumnTime(1.5, "TimeBegin", R.string.start_time);
		addColumnTime(1.5, "TimeEnd", R.string.end_time);
		addColumnTime(1, "Hours", R.string.working_hours);
		addColumnTime(1, "HoursDay", R.string.required);
		addColumnStr(1, "Balance", R.string.balance);
		addColumnGuid("HoursMonth");
		addColumnGuid("IsSystem24Hours");
		addColumnGuid("PermanenceGUID");
		addColumnGuid("EmployeeGUID");
		addColumnGuid("AccountGUID");
	}
	@Override
	public void clickOK(boolean isLatin) {
		super.clickOK(isLatin);
		try {
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String employeesGUID = editEmployees.getGUID();
			String userGUID = editUsers.getGUID();			

			String sql;
			String where;
			// ---Where---
			String titleName = "";
			if (!employeesGUID.equals("00000000-0000-0000-0000-000000000000")) titleName = editEmployees.getName();
			if (!titleName.equals("")) titleName = ": " + titleName;
			// TimeBegin, TimeEnd, Hours and Balance are selected as empty placeholders for the
			// preview to fill. The left join with Coalesce turns a missing salary system into zero
			// required hours and a non-24-hour system.
			sql = " select Permanences.Number, Employees.Name as Name, Permanences.Date, Permanences.DateTime, '' as TimeBegin, '' as TimeEnd, '' as Hours, Coalesce(SalarySystem.HoursDay , 0) as HoursDay, '' as Balance, Coalesce(SalarySystem.HoursMonth , 0) as HoursMonth, Coalesce(SalarySystem.IsSystem24Hours , 0) as IsSystem24Hours, Permanences.GUID as PermanenceGUID, EmployeeGUID, Employees.AccountGUID from Permanences " +
			     " inner join Employees on Employees.GUID = EmployeeGUID " +
			     " left join SalarySystem on SalarySystem.GUID = SalarySystemGUID ";
			where = " where Permanences.Date >= '" + startDate + "' ";
			where += " and Permanences.Date <= '" + endDate + "' ";
			if (!employeesGUID.equals("00000000-0000-0000-0000-000000000000")) where += " and EmployeeGUID = '" + employeesGUID + "' ";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) where += " and Permanences.UserGUID = '" + userGUID + "' ";
			sql += where;
			// ---Order---
			sql += " order by Employees.Name, Permanences.DateTime ";
			Intent mInt = new Intent(this, PermanencePreview.class);
			mInt.putExtra("title", Global.getLang(R.string.permanence_preview) + titleName);
			mInt.putExtra("date", Global.getDateReport(startDate, endDate));
			mInt.putExtra("sql", sql);
			startActivity(mInt);				
		} catch (Exception err) {
		    Global.addError("239", err);
		}
	}
}
