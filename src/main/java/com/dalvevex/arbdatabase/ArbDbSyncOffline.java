/*
 * Brings a local database named "sync_offline" up to date with the server and pushes bills and
 * bonds stored in it into the app database. openConSync must run first, because it opens the
 * shared ArbDbGlobal.conSync connection and creates or upgrades its tables. execute1 uses that
 * connection on a worker thread. It reloads the reference tables one by one through
 * ArbDbImportTable and then, for offline apps, moves each Pos and PosBonds row into
 * ArbDbGlobal.conApp with freshly computed numbers, deleting it from conSync afterwards. execute
 * and executeImage run smaller jobs on their own threads: importing one or two named tables, or
 * downloading images for rows listed in conSync. ArbSQLClient.isBigSync is a process-wide flag
 * that execute1 raises and that openConSync and the finally block lower in Waiter mode.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLClient;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;

public class ArbDbSyncOffline { 

    /**
     * Returns true when conSync is open and its schema matches the app's version code, and false
     * when opening fails or anything throws. The stored settings "Version" and "VersionCode"
     * choose the path. Any Version other than "data" is treated as a new database: the full table
     * script runs and the markers are written. Otherwise an older stored code triggers the update
     * script. For example, stored 5 and app 7 calls updateFile(update_sqlite, 5) and then records
     * 7, while equal codes do nothing.
     */
    public boolean openConSync(final ArbDbStyleActivity activity) {
        boolean isEnable = true;
        try {
            // In Waiter mode this lowers the flag every time the connection is opened, including
            // right after execute1 has raised it, so the imports that follow run with it false in
            // that mode.
            if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
                ArbSQLClient.isBigSync = false;      
            //-----------------------------------
            ArbSQLClass.TConnection con = new ArbSQLClass.TConnection(0);
            con.database = "sync_offline";
            con.text = con.database;
            // Replaces the global connection that importTable1, importTable, syncOffline and the
            // Pos/PosBonds copy loops read afterwards, so every later call works on this instance.
            ArbDbGlobal.conSync = new ArbDbSQL(activity, con);
            // Raised before open() is tried and never lowered in this class, so it stays true even
            // when opening fails.
            ArbDbGlobal.isSyncStartup = true;
            //-----------------------
            if (ArbDbGlobal.conSync.open()) {
                // Index 0 holds the "Version" marker and index 1 the "VersionCode" text, the two
                // values that setVersionCodeSync writes.
                String[] res = ArbDbSetting.getVersion(ArbDbGlobal.conSync);
                ArbDbGlobal.addMes("VersionSync: " + res[0]);
                ArbDbGlobal.addMes("VersionCodeSync: " + res[1]);
                String version = res[0];
                int versionCode = ArbConvert.StrToInt(res[1]);
                //--------------------
                if (!version.equals("data")) {
                    ArbDbGlobal.addMes("---------------------create Table: " + con.database);
                    ArbDbGlobal.conSync.executeFile(R.raw.tables_sqlite);
                    setVersionCodeSync(activity);
                } else {
                    int versionCodeApp = ArbGlobal.getVersionCode(activity);
                    if (versionCode < versionCodeApp) {
                        ArbDbGlobal.addMes("---------------setUpdateFileSync");
                        ArbDbGlobal.conSync.updateFile(R.raw.update_sqlite, versionCode);
                        setVersionCodeSync(activity);
                    }
                }
            } else {
                // A failed open only shows a message. The caller sees false and skips all imports,
                // and execute1 then does not reach its restart check.
                isEnable = false;
                ArbDbGlobal.showMes(R.string.meg_error_in_the_database);
            }
        } catch (Exception e) {
            isEnable = false;
            ArbDbGlobal.addError("0199", e);
        }
        return isEnable;
    }

    /**
     * Writes the two markers that openConSync reads on its next run. After this, Version is "data"
     * and VersionCode is the app's current version code, so the create or update scripts are not
     * run again for this version.
     */
    private void setVersionCodeSync(ArbDbStyleActivity activity) {
        ArbDbSetting.setStr("Version", "data", "00000000-0000-0000-0000-000000000000", ArbDbGlobal.conSync);
        ArbDbSetting.setStr("VersionCode", Integer.toString(ArbGlobal.getVersionCode(activity)), "00000000-0000-0000-0000-000000000000", ArbDbGlobal.conSync);
    }
    //--------- execute ----------
    public void execute1(final ArbDbStyleActivity activity, final boolean isStartApp) {
        // The progress dialog is created on the calling thread, which must be able to show UI. It
        // is dismissed from the worker thread's finally block whatever happens inside.
        final ProgressDialog dialog = ProgressDialog.show(activity, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);
        // Network checks, imports and the Pos/PosBonds copy all run on this new thread, so the
        // caller returns as soon as it has started.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    //-------------- start code --------------
                    if (ArbDbGlobal.con().checkConnect()) {
                        // Raised only after the server connection check passes. If that check
                        // fails, nothing else in the block runs.
                        ArbSQLClient.isBigSync = true;
                        // When conSync cannot be opened or prepared, nothing is imported and the
                        // restart check below is skipped as well.
                        if (openConSync(activity)) {
                            boolean isEnable = true;
                            // A connection marked offline skips every server import and the push
                            // of local bills, but still allows the restart check.
                            if (!ArbDbGlobal.isConOffline) {
                                //Table data from server sync to database sync
                                if (!importTable1("Options", true)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Groups", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Materials", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Notes", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Prices", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Tables", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Parts", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Printers", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Hosts", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Stores", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Taxes", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Employees", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Accounts", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Customers", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("UserAcc", true)) {
                                    isEnable = false;
                                }
                                if (!importTable1("BillsPatterns", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("BondsPatterns", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("PosPatterns", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("PosBondsPatterns", false)) {
                                    isEnable = false;
                                }
                                if (!importTable1("Users", false)) {
                                    isEnable = false;
                                }
                                // UserOptions is reloaded only for offline apps, the same
                                // condition that gates the push of local bills below.
                                if (ArbDbGlobal.isAppOffline()) {
                                    if (!importTable1("UserOptions", false)) {
                                        isEnable = false;
                                    }
                                }
                                // The version markers are rewritten after the imports even when
                                // some of them failed.
                                setVersionCodeSync(activity);
                                //Table direct data
                                if (ArbDbGlobal.isAppOffline()) {
                                    // Local bills and bonds are pushed to conApp only after the
                                    // reference tables have been reloaded.
                                    syncOffline();
                                }
                            }
                            // A failed import leads to a message and a restart only during
                            // startup. In a sync started later, the failure is left in the log of
                            // each import.
                            if (!isEnable && isStartApp) {
                                ArbDbGlobal.showMes(R.string.meg_sync_error_restart);
                                ArbDbGlobal.activity.restartApp();
                            }
                        }
                    }
                    //-------------- end code ---------------
                } catch (Exception e) {
                    ArbDbGlobal.addError("0187", e);
                } finally {
                    // Only Waiter mode lowers the flag here. In other modes it stays true after
                    // the sync finishes or fails.
                    if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
                        ArbSQLClient.isBigSync = false;
                        ArbDbGlobal.addMes("isBigSync: False");
                    }
                    try {
                        // Dismissing is wrapped separately so that a failure there is logged
                        // instead of escaping the worker thread.
                        dialog.dismiss();
                    } catch (Exception e) {
                        ArbDbGlobal.addError("0186", e);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Imports one or two tables into conSync without clearing them first, passing isLast = true.
     * historyGUID reaches only the first table, and the second always gets "". An empty name skips
     * that table. A null name would throw on equals after being logged, and that exception is
     * caught and logged below.
     */
    public void execute(final ArbDbStyleActivity activity, final String tableName1, final String tableName2, final String historyGUID) {
        final ProgressDialog dialog = ProgressDialog.show(activity, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    //-------------- start code --------------
                    ArbDbGlobal.addMes("SyncOffline: " + tableName1);
                    ArbDbGlobal.addMes("SyncOffline: " + tableName2);
                    if (!tableName1.equals(""))
                        importTable(tableName1, false, true, historyGUID);
                    if (!tableName2.equals(""))
                        importTable(tableName2, false, true, "");
                    //-------------- end code ---------------
                } catch (Exception e) {
                    ArbDbGlobal.addError("0197", e);
                } finally {
                    dialog.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Empties the table in conSync and then imports it. The delete runs before the import is
     * attempted, so a failed import leaves the table empty. The return value is the import's own
     * success flag.
     */
    private boolean importTable1(String tableName, boolean isOption) {
        //delete data from table
        ArbDbGlobal.conSync.execute("delete from " + tableName);
        return importTable(tableName, isOption, false, "");
    }

    /**
     * Creates a new ArbDbImportTable for each call, so no importer state carries over between
     * tables. The fifth argument is always false here.
     */
    private boolean importTable(String tableName, boolean isOption, boolean isLast, String historyGUID) {
        ArbDbImportTable sync = new ArbDbImportTable();
        return sync.importTable(ArbDbGlobal.conSync, tableName, isOption, isLast, false, historyGUID);
    }

    //------------------ executeImage -----------------
    public void executeImage(final ArbDbStyleActivity activity) {
        // Same threading pattern as execute1. The dialog is shown on the caller's thread, and the
        // downloads run on a new thread that dismisses it in finally.
        final ProgressDialog dialog = ProgressDialog.show(activity, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    //-------------- start code --------------
                    if (ArbDbGlobal.con().checkConnect()) {
                        // The company image is fetched first, then images for Groups and Materials
                        // rows flagged for the web, then every viewed Notes row. The true/false
                        // results of syncImageTableServer are not checked, so a failed table does
                        // not stop the next one.
                        syncImageGuidServer(ArbDbSetting.companyGUID);
                        syncImageTableServer("Groups", true);
                        syncImageTableServer("Materials", true);
                        syncImageTableServer("Notes", false);
                    }
                    //-------------- end code ---------------
                } catch (Exception e) {
                    ArbDbGlobal.addError("0225", e);
                } finally {
                    dialog.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Returns false only when the query or cursor itself fails. For example, ("Groups", true) runs
     * "select GUID from Groups Where (IsView=1)  and (IsWeb=1) " against conSync.
     * syncImageGuidServer logs its own errors and does not throw, so one failed image does not end
     * the loop.
     */
    private boolean syncImageTableServer(String tableName, boolean isWeb) {
        try {
            ArbDbCursor c;
            String sql = "select GUID from " + tableName;
            sql += " Where (IsView=1) ";
            if (isWeb)
                sql += " and (IsWeb=1) ";
            c = null;
            try {
                c = ArbDbGlobal.conSync().rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String guid = c.getGuid("GUID");
                    syncImageGuidServer(guid);
                    //------------
                    c.moveToNext();
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("0226", e);
                return false;
            } finally {
                if (c != null)
                    c.close();
            }
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("0217", e);
            return false;
        }
    }

    /**
     * Fetches the image for one GUID from the server as Base64 text, decodes it and saves the
     * bitmap under defPath + "images//" + guid. Null or empty text saves nothing and skips the
     * pause. Text that is not valid Base64 throws, and the exception is logged here. Bytes that
     * BitmapFactory cannot decode give null, so nothing is written, but the 10 ms pause still
     * runs.
     */
    private void syncImageGuidServer(String guid) {
        try {
            String data = ArbDbGlobal.con().getImage(guid);
            if (data != null && !data.equals("")) {
                byte[] encodeByte = Base64.decode(data, Base64.DEFAULT);
                Bitmap bmpCard = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                if (bmpCard != null)
                    ArbImage.saveBitmap(bmpCard, ArbDbConst.defPath + "images//" + guid, "");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0203", e);
        }
    }

    //----------- checkSyncOffline -----------
    private boolean checkSyncOffline(final ArbDbStyleActivity activity) {
        // Returns true when conSync holds any Pos or PosBonds rows, after showing a non-cancelable
        // prompt, and false when both counts are zero. Standard AlertDialog buttons close the
        // dialog when pressed, and both handlers here add nothing to that. Because isEnable starts
        // true, an exception also returns true. Building the dialog requires a thread that can
        // show UI.
        boolean isEnable = true;
        try {
            int countPOS = ArbDbGlobal.conSync.getCount("Pos");
            int countBond = ArbDbGlobal.conSync.getCount("PosBonds");
            if (countPOS != 0 || countBond != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_sync_invoices));
                builder.setCancelable(false);
                builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                isEnable = false;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0161", e);
        }
        return isEnable;
    }

    //----------- syncOffline --------------
    private void syncOffline() {
        // Bills are copied before bonds. Each copy method catches and logs its own exceptions, so
        // a failure in the bill copy does not prevent the bond copy from running.
        try {
            int countPOS = ArbDbGlobal.conSync.getCount("Pos");
            int countBond = ArbDbGlobal.conSync.getCount("PosBonds");
            if (countPOS != 0 || countBond != 0) {
                if (countPOS > 0)
                    syncOfflinePos();
                if (countBond > 0)
                    syncOfflinePosBonds();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0161", e);
        }
    }

    /**
     * In consolidated mode the next number follows the highest Pos number across all patterns.
     * Otherwise it follows only rows of the given pattern. For example, a highest number of 41
     * gives 42.
     */
    public int getNewNumberPOS(String posPatternsGUID) throws Exception {
        int number = 0;
        if (ArbDbSetting.isConsolidateNumberPOS)
            number = ArbDbGlobal.getMaxNumber("Pos") + 1;
        else
            number = ArbDbGlobal.getMaxNumber("Pos", "PosPatternsGUID = '" + posPatternsGUID + "'") + 1;
        return number;
    }

    /**
     * Finds the start of the business day for the given date. If that start lies after the current
     * time, the previous day's start is used instead. The result is one more than the highest
     * NumberDay in conApp's Pos rows since that start, across all patterns or only within this
     * pattern. For example, a highest value of 7 gives 8. The compareTo check is a string
     * comparison, so it depends on both strings using the same sortable date-time format.
     */
    public static int getNumberDay(String date, String posPatternsGUID) throws Exception {
        int numberDay = 0;
        String dateTime = ArbDbGlobal.getStartDateMigrate(date);
        if (dateTime.compareTo(ArbDbGlobal.getDateTimeNow()) > 0)
            dateTime = ArbDateTime.incDay(dateTime, -1);
        if (ArbDbSetting.isConsolidateNumberPOS)
            numberDay = ArbDbGlobal.conApp.getValueMax("Pos", "NumberDay", "DateTime >= '" + dateTime + "'") + 1;
        else
            numberDay = ArbDbGlobal.conApp.getValueMax("Pos", "NumberDay", "DateTime >= '" + dateTime + "' and PosPatternsGUID = '" + posPatternsGUID + "'") + 1;
        return numberDay;
    }

    /**
     * Bond numbers are always counted per bond pattern. This method does not read the
     * isConsolidateNumberPOS setting.
     */
    public int getNewNumberBond(String patternsGUID) throws Exception {
        return ArbDbGlobal.getMaxNumber("PosBonds", "BondsPatternsGUID = '" + patternsGUID + "'") + 1;
    }

    /**
     * Copies each bill in conSync into conApp with a new Number and NumberDay, keeping its
     * original GUID, then copies its items and only then deletes the bill and its items from
     * conSync. If the item copy throws, the loop stops before those deletes run, the catch below
     * logs the error, and the remaining bills wait for the next run.
     */
    private void syncOfflinePos() {
        try {

            ArbDbCursor c;
            String sql = " SELECT Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, " +
                    "TotalNet, Payment, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, " +
                    "IsExport, ExportGUID, WebGUID, CloseType, ModifiedDate, UserGUID from Pos ";
            c = null;
            try {
                c = ArbDbGlobal.conSync.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String posPatternsGUID = c.getGuid("PosPatternsGUID");
                    // A copy left in conApp by an earlier run whose items failed is removed first,
                    // so the bill can be pushed again.
                    ArbDbStatement clear = ArbDbGlobal.conApp.compileStatement("delete from PosItems where ParentGUID = ?");
                    clear.bindGuid(1, c.getGuid("GUID"));
                    clear.executeUpdate();
                    // The old copy's items are deleted before the bill row they point to.
                    clear = ArbDbGlobal.conApp.compileStatement("delete from Pos where GUID = ?");
                    clear.bindGuid(1, c.getGuid("GUID"));
                    clear.executeUpdate();
                    // Number and NumberDay are not taken from the conSync row. They are recomputed
                    // for conApp from the bill's pattern and date.
                    int number = getNewNumberPOS(posPatternsGUID);
                    int numberDay = getNumberDay(c.getDate("Date"), posPatternsGUID);
                    String guid = c.getGuid("GUID");
                    sql = " insert into Pos  (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, " +
                            "TotalNet, Payment, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, " +
                            "IsExport, ExportGUID, WebGUID, CloseType, ModifiedDate, UserGUID) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                    ArbDbStatement insert = ArbDbGlobal.conApp.compileStatement(sql);
                    // The index counter keeps bind order in step with the column list. There are
                    // 30 columns and 30 placeholders, so a new column must be added at the same
                    // position in the column list, the placeholders and this bind sequence.
                    int index = 1;
                    insert.bindInt(index++, number);
                    insert.bindInt(index++, numberDay);
                    insert.bindGuid(index++, guid);
                    insert.bindGuid(index++, c.getGuid("CustomerGUID"));
                    insert.bindInt(index++, c.getInt("StateBill"));
                    insert.bindGuid(index++, c.getGuid("HostGUID"));
                    insert.bindGuid(index++, c.getGuid("TableGUID"));
                    insert.bindDate(index++, c.getDate("Date"));
                    insert.bindDateTime(index++, c.getDateTime("DateTime"));
                    insert.bindDateTime(index++, c.getDateTime("DeliveryDate"));
                    insert.bindDouble(index++, c.getDouble("Total"));
                    insert.bindDouble(index++, c.getDouble("TotalNet"));
                    insert.bindDouble(index++, c.getDouble("Payment"));
                    insert.bindDouble(index++, c.getDouble("Disc"));
                    insert.bindDouble(index++, c.getDouble("DiscCelsius"));
                    insert.bindDouble(index++, c.getDouble("Extra"));
                    insert.bindDouble(index++, c.getDouble("ExtraCelsius"));
                    insert.bindDouble(index++, c.getDouble("Tax"));
                    insert.bindDouble(index++, c.getDouble("TaxCelsius"));
                    insert.bindInt(index++, c.getInt("Printer"));
                    insert.bindInt(index++, c.getInt("TypeBill"));
                    insert.bindInt(index++, c.getInt("PayType"));
                    insert.bindStr(index++, c.getStr("Notes"));
                    insert.bindGuid(index++, c.getGuid("PosPatternsGUID"));
                    insert.bindInt(index++, c.getInt("IsExport"));
                    insert.bindGuid(index++, c.getGuid("ExportGUID"));
                    insert.bindGuid(index++, c.getGuid("WebGUID"));
                    insert.bindInt(index++, c.getInt("CloseType"));
                    insert.bindDateTime(index++, c.getDateTime("ModifiedDate"));
                    insert.bindGuid(index++, c.getGuid("UserGUID"));
                    insert.executeInsert();
                    //------ syncOfflinePosItems ---------
                    syncOfflinePosItems(guid);
                    // These deletes run only after the bill and all its items reached conApp. The
                    // items are removed before the bill row.
                    ArbDbGlobal.conSync.execSQL("delete from PosItems where ParentGUID = '" + guid + "'");

                    ArbDbGlobal.conSync.execSQL("delete from Pos where GUID = '" + guid + "'");
                    //------------
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0227", e);
        }
    }

    /**
     * Copies every item of one bill from conSync to conApp unchanged, including its own Number.
     * Any failure is logged and rethrown as a RuntimeException, so syncOfflinePos stops before it
     * deletes the bill from conSync.
     */
    private void syncOfflinePosItems(String guid) {
        try {
            ArbDbCursor c;
            String sql = " SELECT Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID " +
                    "from PosItems where ParentGUID = '" + guid + "' ";
            c = null;
            try {
                c = ArbDbGlobal.conSync.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    sql = " insert into PosItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                    // A new statement is compiled for each item row, with the 13 binds following
                    // the column order of the insert text.
                    ArbDbStatement insert = ArbDbGlobal.conApp.compileStatement(sql);
                    int index = 1;
                    insert.bindInt(index++, c.getInt("Number"));
                    insert.bindInt(index++, c.getInt("NumberOrder"));
                    insert.bindGuid(index++, c.getGuid("GUID"));
                    insert.bindGuid(index++, c.getGuid("MaterialGUID"));
                    insert.bindDouble(index++, c.getDouble("Price"));
                    insert.bindDouble(index++, c.getDouble("Qty"));
                    insert.bindDouble(index++, c.getDouble("VAT"));
                    insert.bindStr(index++, c.getStr("Notes"));
                    insert.bindInt(index++, c.getInt("Printer"));
                    insert.bindInt(index++, c.getInt("Unity"));
                    insert.bindDateTime(index++, c.getDateTime("ModifiedDate"));
                    insert.bindGuid(index++, c.getGuid("UserGUID"));
                    insert.bindGuid(index++, c.getGuid("ParentGUID"));
                    insert.executeInsert();
                    //------------
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0224", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies each bond from conSync into conApp with a new Number from its bond pattern and all
     * other fields unchanged, then deletes it from conSync. Unlike bills, no earlier copy is
     * removed from conApp first. An exception ends the loop, and the bonds not yet copied stay in
     * conSync.
     */
    private void syncOfflinePosBonds() {
        try {

            ArbDbCursor c;
            String sql = " SELECT Number, Date, Notes, BondsPatternsGUID, AccountGUID, ContraAccGUID, Debit, " +
                    "Credit, IsExport, ExportGUID, GUID, ModifiedDate, UserGUID from PosBonds ";
            c = null;
            try {
                c = ArbDbGlobal.conSync.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String patternsGUID = c.getGuid("BondsPatternsGUID");
                    int number = getNewNumberBond(patternsGUID);
                    String guid = c.getGuid("GUID");
                    sql = " insert into PosBonds  (Number, Date, Notes, BondsPatternsGUID, AccountGUID, ContraAccGUID, Debit, " +
                            "Credit, IsExport, ExportGUID, GUID, ModifiedDate, UserGUID) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                    ArbDbStatement insert = ArbDbGlobal.conApp.compileStatement(sql);
                    int index = 1;
                    insert.bindInt(index++, number);
                    insert.bindDate(index++, c.getDate("Date"));
                    insert.bindStr(index++, c.getStr("Notes"));
                    insert.bindGuid(index++, c.getGuid("BondsPatternsGUID"));
                    insert.bindGuid(index++, c.getGuid("AccountGUID"));
                    insert.bindGuid(index++, c.getGuid("ContraAccGUID"));
                    insert.bindDouble(index++, c.getDouble("Debit"));
                    insert.bindDouble(index++, c.getDouble("Credit"));
                    insert.bindInt(index++, c.getInt("IsExport"));
                    insert.bindGuid(index++, c.getGuid("ExportGUID"));
                    // The original GUID is kept, and the delete below removes the conSync row by
                    // that same GUID once the insert has completed.
                    insert.bindGuid(index++, guid);
                    insert.bindDateTime(index++, c.getDateTime("ModifiedDate"));
                    insert.bindGuid(index++, c.getGuid("UserGUID"));
                    insert.executeInsert();
                    //-------------- delete -----------
                    ArbDbGlobal.conSync.execSQL("delete from PosBonds where GUID = '" + guid + "'");
                    //-------------------------------------
                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0223", e);
        }
    }

}
