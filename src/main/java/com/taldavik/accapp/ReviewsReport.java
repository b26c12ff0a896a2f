/*
 * Builds a report of reviews within a date range, optionally narrowed to one patient and one user,
 * and passes the finished SQL to ReportPreview for display. startReport binds the two date editors
 * and the patient and user pickers to this activity. reloadColumn declares the seven output
 * columns in the same order as the select list. clickOK reads those editors, assembles the query
 * and starts the preview, so it relies on startReport having assigned them first.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.UsersEdit;

public class ReviewsReport extends GeneralReport {
    // Variable Defile

    // Layout
    private CalendarEdit editStartDate;
    private CalendarEdit editEndDate;
    private PatientsEdit editPatients;
    private UsersEdit editUsers;


    @Override
    public int getTitleID() {
        return R.string.reviews_report;
    }

    @Override
    public int getLayoutID() {
        // optionSaveGUID is assigned as a side effect before the layout is returned, so the key is
        // set whenever the layout ID is requested.
        optionSaveGUID = "revisions_report";
		return R.layout.reviews_report;
    }

    @Override
    public void startReport(View convertView) {
        super.startReport(convertView);
		// Start Layout
		try {
			// All four editors are looked up and bound inside one try, so a failure part way
			// leaves the later fields null; clickOK would then throw inside its own try and log
			// its error instead of building a query.
			editStartDate = (CalendarEdit) convertView.findViewById(R.id.editStartDate);
			editStartDate.execute(this);
            // Only the start editor gets startYearReport; the end editor keeps whatever state
            // execute gave it.
            editStartDate.startYearReport();
			editEndDate = (CalendarEdit) convertView.findViewById(R.id.editEndDate);
			editEndDate.execute(this);
            editPatients = (PatientsEdit) convertView.findViewById(R.id.editPatients);
			editPatients.execute(this);
            editUsers = (UsersEdit) convertView.findViewById(R.id.editUsers);
            editUsers.execute(this);
		} catch (Exception e) {
			Global.addError("155", e);
		}
    }

    @Override
    public void reloadColumn() {
        // Base Method
        super.reloadColumn();
        // The count passed here matches the seven addColumn calls below, and the width of 2 gives
        // the patient column twice the space of each other column.
        startColumn(7);
        addColumnStr(2, "PatientName", R.string.patient);
        addColumnDate(1, "Date", R.string.acc_date);
        addColumnStr(1, "Price", R.string.price);
        addColumnStr(1, "Malady", R.string.malady);
        addColumnStr(1, "Treatment", R.string.treatment);
        addColumnStr(1, "Drug", R.string.drug);
        addColumnStr(1, "UserName", R.string.user);
    }

    @Override
    public void clickOK(boolean isLatin) {
        // Base Method
        super.clickOK(isLatin);
        // Report
        try {
            // Variable Defile

			String fieldName = Global.getFieldName();
			// One flag switches the name field for both patients and users, so both names always
			// come from the same language field.
			if( isLatin )
				fieldName = Global.getFieldLatinName();
            String startDate = editStartDate.getDate();
            // The end bound comes from getDateEnd rather than getDate, and the where clause
            // compares it inclusively with <=.
            String endDate = editEndDate.getDateEnd();
            String patientGuid = editPatients.getGUID();
            String userGuid = editUsers.getGUID();

            // Select Query
            String sql = " select Patients." + fieldName + " as PatientName" +
                    ", Reviews.Date, Reviews.Price" +
                    ", Reviews.Malady, Reviews.Treatment, Reviews.Drug " +
                    " , Coalesce(Users."+fieldName+", '') as UserName ";
            // Left joins keep reviews whose patient or user row is absent; UserName is coalesced
            // to an empty string, but PatientName is not.
            sql += " from Reviews " +
                    " left join Patients on Patients.Guid = Reviews.PatientGUID " +
                    " left join Users on Users.Guid = Reviews.UserGUID ";
            String where = " where Reviews.Date >= '" + startDate + "' ";
            where += " and Reviews.Date <= '" + endDate + "'";
            // Each filter is appended only when the picked GUID differs from this fixed literal;
            // otherwise reviews of every patient or every user in the range are kept.
            if( ! (patientGuid.equals("00000000-0000-0000-0000-000000000000")) )
                where += " and Reviews.PatientGUID = '" + patientGuid + "' ";
            if( ! (userGuid.equals("00000000-0000-0000-0000-000000000000")) )
                where += " and Reviews.UserGUID = '" + userGuid + "' ";
            sql += where;
            sql += " order by Reviews.Date ";
            // Go Report
            Intent intent = new Intent(this, ReportPreview.class);
            intent.putExtra("title", Global.getLang(R.string.reviews_preview));
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("sql", sql);
            startActivity(intent);
        } catch (Exception e) {
            Global.addError("307", e);
        }
    }

    // Event handler
    public void clickCancel(View v) {
        this.finish();
    }
}
