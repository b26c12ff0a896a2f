/*
 * Builds the SQL for the bonds search list: rows of tableName with Number doubling as Name,
 * filtered by an exact Number and the adapter's where clause when either is non-empty, newest Date
 * first.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbSQLClass;

public class BondsBase extends ArbDbPrinterActivity {

    @Override
    public String getwhereAdapter() {
	super.getwhereAdapter();

	return whereField;
    }

    @Override
    public String getSqlAdapter(String find) {
	super.getSqlAdapter(find);

	String SQL = "";

	try {
	    String where = getwhereAdapter();
	    String findStr = "";
	    if (!find.equals("")) {
		// Doubling quotes keeps the search text inside the string literal.
		findStr += " (Number = '" + find.replace("'", "''") + "') ";
	    }

	    SQL = " select ";
	    // The row cap is written as TOP for MSSQL and as a trailing LIMIT for other servers, both
	    // from Setting.showMaxSearch.
	    if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
		SQL += " top " + Integer.toString(Setting.showMaxSearch);
	    }
	    SQL += " Number, GUID, '' as Code, Number as Name, Date as Date, Notes as Notes from " + tableName;
	    if (!findStr.equals("")) {
		SQL += " where " + findStr;
		if (!where.equals("")) {
		    SQL += " and " + where;
		}
	    } else {
		if (!where.equals("")) {
		    SQL += " where " + where;
		}
	    }

	    SQL += " order by Date DESC, Number DESC";

	    if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
		SQL += " LIMIT " + Integer.toString(Setting.showMaxSearch);
	    }
	} catch (Exception e) {
	    Global.addError("259", e);
	    Global.addMes(SQL);
	}

	return SQL;
    }

}
