/*
 * Creates a header row in EntryBonds and returns its new GUID, under which entry lines can then be
 * written.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ArbDbEntryBonds {
    /**
     * Stamps the row with the globally set user.
     */
    public static String addEntryBonds(String date, String notes) {
        return addEntryBonds(date, notes, ArbDbGlobal.userGUID);
    }

    public static String addEntryBonds(String date, String notes, String userGUID) {
        String entryGUID;
        try {
            int index, num;
            String sql;
            // Number is one above the current maximum, e.g. 41 when the highest existing is 40.
            num = ArbDbGlobal.getMaxNumber("EntryBonds", "") + 1;
            entryGUID = ArbDbGlobal.newGuid();
            sql = " insert into EntryBonds ";

            sql += " (Number, GUID, Date, Notes, ModifiedDate, UserGUID) ";
            sql += " values " ;
            sql += " (?, ?, ?, ?, ?, ?) ";
            ArbDbStatement insert = ArbDbGlobal.con().compileStatement(sql);
            index = 1;
            insert.bindInt(index, num);
            index++;
            insert.bindGuid(index, entryGUID);
            index++;
            insert.bindDate(index, date);
            index++;
            insert.bindStr(index, notes);
            index++;
            insert.bindDateTime(index, ArbDbGlobal.getDateTimeNow());
            index++;
            insert.bindGuid(index, userGUID);
            insert.executeInsert();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0147", ex);
            // On any failure the error is logged as "0147" and the all-zero GUID is returned
            // instead of a new one.
            entryGUID = "00000000-0000-0000-0000-000000000000";
        }
        return entryGUID;
    }
}
