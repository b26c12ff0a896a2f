/*
 * Copies the rows of one table from the connection returned by ArbDbGlobal.con() into the
 * same-named table on a target connection con1, inside batched transactions. importTable reads the
 * target's column list through getFieldTable. It builds one parameterised insert covering all
 * columns and a matching select on the source, then binds each source row and inserts it.
 * getGuidTable produces the quoted GUID list that importTable accepts as historyGUID for rows to
 * be replaced. Failures are logged through ArbDbGlobal and reported as a false result rather than
 * thrown.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbImportTable {

    /**
     * isLast limits the copy to source rows whose Number exceeds the target's current maximum.
     * historyGUID, a list such as 'a', 'b', names rows that are deleted from the target and copied
     * again. isDeleteAll empties the target first. When isOption is false, rows are read in Number
     * order, Number is renumbered from 1, ModifiedDate is set to now and UserGUID is set to the
     * current user.
     */
    public boolean importTable(ArbDbSQL con1, String tableName, boolean isOption, boolean isLast, boolean isDeleteAll, String historyGUID) {
        ArbDbCursor c = null;
        ArbDbStatement insert;
        String sql, sql2;
        String filedName, insertName, f;
        int i, index, whereNumber, num, indexTransaction;
        boolean res;

        try {
            res = true;
            indexTransaction = 0;
            con1.checkConnect();
            con1.transactionBegin();

            whereNumber = 0;
            if (isLast) {
                whereNumber = con1.getValueMax(tableName, "Number", "");
            }
            if (!historyGUID.equals("")) {
                con1.execute("delete from " + tableName + " where GUID in (" + historyGUID + ")");
            }
            if (isDeleteAll) {
                con1.execSQL("delete from " + tableName);
            }

            String[] fields = getFieldTable(con1, tableName);  //list field of table

            filedName = "";
            insertName = "";
            for (i = 0; i < fields.length; i++) {
                if (i == 0) {
                    filedName = fields[i];
                    insertName = "?";
                } else {
                    filedName += ", " + fields[i];
                    insertName += ", ?";
                }
            }
            // For columns A, B, C this gives insert into T (A, B, C) values (?, ?, ?). The select
            // below reads the same columns in the same order, so the positions match.
            sql2 = " insert into " + tableName + " (" + filedName + ") values  (" + insertName + ") ";
            insert = con1.compileStatement(sql2);

            sql = " select " + filedName + " from " + tableName;
            // Both filters are joined with or, so a row qualifies either by a higher Number or by
            // being in the GUID list.
            if (whereNumber > 0 && !historyGUID.equals("")) {
                sql += " where Number > " + Integer.toString(whereNumber) + " or GUID in (" + historyGUID + ")";
            } else if (!historyGUID.equals("")) {
                sql += " where GUID in (" + historyGUID + ")";
            } else if (whereNumber > 0) {
                sql += " where Number > " + Integer.toString(whereNumber);
            }
            if (!isOption) {
                sql += " order by Number ";
            }

            num = 0;
            // Rows are read from the global connection, not from con1.
            c = ArbDbGlobal.con().rawQuery(sql);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                num++;

                index = 0;
                for (i = 0; i < fields.length; i++) {
                    // Statement parameters are numbered from 1, so index runs one ahead of i.
                    index++;

                    f = "";
                    try {
                        f = c.getStr(fields[i]);

                        if(!isOption) {
                            if (fields[i].equals("Number")) {
                                f = Integer.toString(num);
                            } else if(fields[i].equals("ModifiedDate")) {
                                f = ArbDbGlobal.getDateTimeNow();
                            } else if(fields[i].equals("UserGUID")) {
                                f = ArbDbGlobal.userGUID;
                            }
                        }
                    } catch (Exception e) {
                        // A failed read still binds a value: empty text, or the same replacements
                        // as above, with Number falling back to 0.
                        ArbDbGlobal.addMes("Error: " + tableName + "_" + fields[i] + "_" + f);

                        if(!isOption) {
                            if (fields[i].equals("Number")) {
                                f = "0";
                            } else if(fields[i].equals("ModifiedDate")) {
                                f = ArbDbGlobal.getDateTimeNow();
                            } else if(fields[i].equals("UserGUID")) {
                                f = ArbDbGlobal.userGUID;
                            }
                        }
                    }
                    // Text that parses as an int is bound as an int, except in Code, Password and
                    // the Barcode columns, which stay text so that a value such as 007 keeps its
                    // leading zeros. A value of -1 cannot be told apart from a parse failure here,
                    // so it is bound as text.
                    if (ArbConvert.StrToInt(f, -1) != -1 && !(fields[i].toUpperCase().equals("CODE") || fields[i].toUpperCase().equals("PASSWORD") ||
                            fields[i].toUpperCase().equals("BARCODE") || fields[i].toUpperCase().equals("BARCODE2") ||
                            fields[i].toUpperCase().equals("BARCODE3") || fields[i].toUpperCase().equals("BARCODE4") ||
                            fields[i].toUpperCase().equals("BARCODE5"))) {
                        insert.bindInt(index, ArbConvert.StrToInt(f, 1));
                    } else {
                        insert.bindStr(index, f);
                    }
                }

                try {
                    // A failed insert is logged with the row's GUID and Number and turns the
                    // result false, but the loop carries on with the next row.
                    insert.executeInsert();
                } catch(Exception e) {
                    ArbDbGlobal.addMes("Error: " + tableName);
                    ArbDbGlobal.addMes(c.getStr("GUID"));
                    ArbDbGlobal.addMes(c.getStr("Number"));
                    ArbDbGlobal.addError("0208", e);
                    res = false;
                }

                // Commits every 5000 rows and opens a new transaction, so a later error rolls back
                // only the current batch; earlier batches stay written.
                if(++indexTransaction == 5000) {
                    indexTransaction = 0;
                    con1.transactionSuccess();
                    con1.transactionBegin();
                }
                c.moveToNext();
            }
            if (c != null) {
                c.close();
                c = null;
            }
            con1.transactionSuccess();
        } catch (Exception e) {
            ArbDbGlobal.addError("0074", e);
            ArbDbGlobal.addMes(tableName);
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                }
            }
            // Rolls back the open batch and checks the connection again before reporting false.
            con1.transactionRollback();
            con1.checkConnect();
            res = false;
        }

        return res;
    }

    /**
     * Returns every GUID of the table on con1 as 'g1', 'g2', ..., the format importTable expects
     * for historyGUID. An empty table or any error gives empty text.
     */
    public String getGuidTable(ArbDbSQL con1, String tableName) {
        ArbDbCursor c = null;
        String res;
        String sql;

        try {
            res = "";

            sql = "select GUID from " + tableName;
            c = con1.rawQuery(sql);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String guid = c.getGuid("GUID");
                if(res.equals("")) {
                    res = "'" + guid + "'";
                } else {
                    res += ", '" + guid + "'";
                }

                c.moveToNext();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0148", e);
            res = "";
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        return res;
    }

    /**
     * Reads the column names twice: the first pass only counts rows to size the array, and the
     * second fills it. Each name is taken from column 1 of the cursor that getColumnsName returns.
     * Any error gives null, which importTable's outer catch then handles as a failed import.
     */
    private String[] getFieldTable(ArbDbSQL con1, String tableName) {
        ArbDbCursor c1 = null;
        ArbDbCursor c2 = null;
        String f;
        int i;

        try {
            try {
                i = 0;
                c1 = con1.getColumnsName(tableName);
                c1.moveToFirst();
                while (!c1.isAfterLast()) {
                    f = c1.getStr(1);
                    i++;
                    c1.moveToNext();
                }
            } finally {
                if (c1 != null) {
                    c1.close();
                }
            }
            String[] nameFiled = new String[i];

            try {
                i = -1;
                c2 = con1.getColumnsName(tableName);
                c2.moveToFirst();
                while (!c2.isAfterLast()) {
                    f = c2.getStr(1);
                    i++;
                    nameFiled[i] = f;
                    c2.moveToNext();
                }
            } finally {
                if (c2 != null) {
                    c2.close();
                }
            }

            return nameFiled;
        } catch (Exception e) {
            ArbDbGlobal.addError("0118", e);
            return null;
        }
    }
}
