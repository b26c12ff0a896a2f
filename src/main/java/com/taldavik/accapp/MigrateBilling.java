/*
 * Merges finished point-of-sale receipts (Pos rows with StateBill 2 and IsExport 0) into
 * consolidated bills, and merges PosBonds rows into journal entries, all under the options chosen
 * on this screen. onCreate wires the widgets, and reloadUsers fills the user list and starts the
 * background balance load. Each button passes the selected users to migrateBilling1, which saves
 * the settings and then runs migrateBilling2 on a worker thread inside one transaction on
 * Global.con(). migrateBilling2 groups the receipts and calls migrateBillDate once per date, then
 * migrateBonds and migrateBondsDate do the same for bonds. The billsGUID field gathers the bills
 * made in the current run and is later read by setManufacture and printDeleteMat.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbOptionsActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbDateTime;

/**
 * Screen built on ArbDbOptionsActivity. The inherited startOption, getOption and saveOption calls
 * drive the user selection, and getOption's result is used in SQL as the body of an IN list.
 */
public class MigrateBilling extends ArbDbOptionsActivity {
    // start: option ------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migrate_billing);
        try {
            // The same key is passed to Setting.settingLayout below with false and again in
            // migrateBilling1 with true, so both calls address one settings group.
            optionSaveGUID = "merger_and_send_billing";
            // translating ---------------------------------------------------------------
            Global.setLayoutLang(this, R.id.layout_main);
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.merger_and_send_billing));
            // menu ----------------------------------------------------------------------
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new ArbDbStyleActivity.menu_click());
            // end: menu -----------------------------------------------------------------
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);
            editTotal = (ArbDBEditText) findViewById(R.id.editTotal);
            editTime = (TimeEdit) findViewById(R.id.editTime);
            editTime.execute(this);
            checkMergePrice = (CheckBox) findViewById(R.id.checkMergePrice);
            checkMergeOneCash = (CheckBox) findViewById(R.id.checkMergeOneCash);
            checkMergeOneBank = (CheckBox) findViewById(R.id.checkMergeOneBank);
            checkMergeOneUsers = (CheckBox) findViewById(R.id.checkMergeOneUsers);
            checkMigrateBill = (CheckBox) findViewById(R.id.checkMigrateBill);
            checkMigrateBillLatin = (CheckBox) findViewById(R.id.checkMigrateBillLatin);
            checkManufacture = (CheckBox) findViewById(R.id.checkManufacture);
            checkCancellationMaterials = (CheckBox) findViewById(R.id.checkCancellationMaterials);
            checkBackup = (CheckBox) findViewById(R.id.checkBackup);
            restartButtonMain();
            // Builds the user list, which also starts the asynchronous balance load that fills
            // listAdmin and editTotal.
            reloadUsers();
            // color ---------------------------------------------------------------------
            Global.setColorLayout(this, R.id.layout_main, true);
            // setting -------------------------------------------------------------------
            Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, false);
            // time ----------------------------------------------------------------------
            editTime.setTime(Setting.mergeTime);
            // The time editor is read-only in Distribution mode. This matches migrateBilling1,
            // which writes mergeTime back only in Account mode.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                editTime.setEnabled(false);
            }
            // gravity value -------------------------------------------------------------
            gravityTextView(R.id.layout_setting);
            // Disabling and unchecking the box here means migrateBilling2 never reaches
            // setManufacture in demo mode or when the manufacture part is off, because it checks
            // isChecked before calling it.
            if (ArbDbSecurity.isDemo() || !Setting.isPartManufacture) {
                checkManufacture.setEnabled(false);
                checkManufacture.setChecked(false);
            }
        } catch (Exception e) {
            Global.addError("334", e);
        }
    }

    // end: option --------------------------------------------------------------------------------

    // start: users -------------------------------------------------------------------------------
    private CheckBox checkMergePrice, checkMergeOneCash, checkMergeOneBank, checkMergeOneUsers, checkMigrateBill, checkMigrateBillLatin, checkManufacture, checkCancellationMaterials, checkBackup;

    public void reloadUsers() {
        try {
            // Lists visible users by their localized name column. The result feeds the option list
            // whose selection becomes the user filter for the merge.
            String sql = " select GUID, " + Global.getFieldName() + " as Name from Users ";
            sql += " where IsView = 1 ";
            // Without the view permission, or in Distribution mode, the list holds only the
            // signed-in user, so only that user's receipts and bonds can be merged.
            if (!User.isView("merger_and_send_user_billing") || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sql += " and GUID = '" + Global.userGUID + "'";
            }
            sql += " order by " + Global.getFieldName();
            // Reads users through the conSync connection. The merge itself reads and writes
            // through Global.con().
            startOption(Global.conSync(), sql, R.id.layoutUsers, R.string.users);
            getBalanceAll();
        } catch (Exception e) {
            Global.addError("334", e);
        }
    }

    // end: users ---------------------------------------------------------------------------------

    // start: edit --------------------------------------------------------------------------------
    private CalendarEdit editDate;
    /**
     * Read-only display of the summed balance from AdminAdapter.getTotal, written by
     * getBalanceAll.
     */
    private ArbDBEditText editTotal;
    private TimeEdit editTime;
    // end: edit ----------------------------------------------------------------------------------

    // start: button main -------------------------------------------------------------------------
    public void clickAll(View v) {
        // Merges every eligible receipt, including today's.
        migrateBilling1(v, false, getOption());
    }

    public void clickWithout(View v) {
        // The same as clickAll, but migrateBilling2 and migrateBonds add "Date < today" to every
        // query, so today's rows stay unexported.
        migrateBilling1(v, true, getOption());
    }

    public void clickCancel(View v) {
        finish();
    }

    // end: button main ---------------------------------------------------------------------------

    // sum balance all ----------------------------------------------------------------------------
    private void getBalanceAll() {
        try {
            // The dialog is created on the UI thread and cancelled in the worker's finally block,
            // so it closes even when the balance query throws.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", ArbDbGlobal.getLang(R.string.loading_please_wait), true);
            new Thread() {
                public void run() {
                    try {
                        BalanceAll balanceAll = new BalanceAll();
                        // The balance query and the adapter are built off the UI thread. Only
                        // setAdapter and setText are posted back with runOnUiThread, because views
                        // may be touched only on the main thread.
                        ArbDbClass.AdminUsers[] adminUsers = balanceAll.getBalanceAll();
                        final AdminAdapter adminAdapter = new AdminAdapter(MigrateBilling.this, adminUsers);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                ListView listAdmin = (ListView) findViewById(R.id.listAdmin);
                                listAdmin.setAdapter(adminAdapter);
                                editTotal.setText(ArbDbFormat.price(adminAdapter.getTotal()));
                            }
                        });
                    } catch (Exception e) {
                        Global.addError("526", e);
                    } finally {
                        progressDialog.cancel();
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("621", e);
        }
    }

    // end: sum balance all -----------------------------------------------------------------------

    // start: update info billing -----------------------------------------------------------------
    private void migrateBilling1(final View view, final boolean isWithoutToday, final String userAllGUID) {
        try {
            // getOption has already been evaluated as this method's argument, so the user
            // selection is taken before saveOption runs.
            saveOption();
            // Clearing the list makes setManufacture and printDeleteMat act only on bills created
            // by this run.
            billsGUID = "";
            // The true flag is the counterpart of the false passed in onCreate for the same key.
            Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, true);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                Setting.mergeTime = editTime.getTime();
                // The all-zero GUID is passed as the last argument of setStr, as it stands.
                Setting.setStr("mergeTime", Setting.mergeTime, "00000000-0000-0000-0000-000000000000");
            }
            // The button stays disabled while the worker runs. The finally block re-enables it
            // through runOnUiThread, whether or not the merge failed.
            if (view != null) {
                view.setEnabled(false);
            }
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", Global.getLang(R.string.loading_please_wait), true);
            new Thread() {
                public void run() {
                    try {
                        // migrateBilling2 catches its own exceptions and rolls back, so this catch
                        // sees only errors raised outside its try block.
                        migrateBilling2(isWithoutToday, userAllGUID);
                    } catch (Exception e) {
                        Global.addError("346", e);
                    } finally {
                        progressDialog.cancel();
                        // backup --------------------------------------------
                        backupNow();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (view != null) {
                                        view.setEnabled(true);
                                    }
                                } catch (Exception e) {
                                    Global.addError("346", e);
                                }
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("346", e);
        }
    }
    // end: update info billing -------------------------------------------------------------------

    // start: migrate billing ---------------------------------------------------------------------
    private String billsGUID;

    private void backupNow() {
        try {
            if (checkBackup.isChecked()) {
                new AppBackupAuto(true, true, Setting.isDriveBackup, "merge_", true);
            }
        } catch (Exception e) {
            Global.addError("621", e);
        }
    }

    /**
     * Returns the SQL expression used as CustomerGUID in both the select and the group by of
     * migrateBilling2, so the two always match. Under the merge-cash option, rows with PayType 0
     * map to the zero GUID, so every customer paying that way falls into one group. Under the
     * merge-bank option, PayType 2 does the same. migrateBilling2 later replaces the zero GUID
     * with the pattern's DefCustGUID.
     */
    private String getFieldCustomer() {
        if (checkMergeOneCash.isChecked() && checkMergeOneBank.isChecked()) {
            return " Case Pos.PayType " +
                    "   When 0 then '00000000-0000-0000-0000-000000000000' " +
                    "   When 2 then '00000000-0000-0000-0000-000000000000' " +
                    "   else Pos.CustomerGUID " +
                    " end ";
        }
        if (checkMergeOneCash.isChecked()) {
            return " Case Pos.PayType " +
                    "   When 0 then '00000000-0000-0000-0000-000000000000' " +
                    "   else Pos.CustomerGUID " +
                    " end ";
        }
        if (checkMergeOneBank.isChecked()) {
            return " Case Pos.PayType " +
                    "   When 2 then '00000000-0000-0000-0000-000000000000' " +
                    "   else Pos.CustomerGUID " +
                    " end ";
        }
        return "Pos.CustomerGUID";
    }

    /**
     * With users merged, every row reports the zero GUID as UserGUID, and migrateBilling2 leaves
     * Pos.UserGUID out of its group by, so one group covers all users.
     */
    private String getFieldUser() {
        if (checkMergeOneUsers.isChecked()) {
            return "'00000000-0000-0000-0000-000000000000'";
        }
        return "Pos.UserGUID";
    }

    /**
     * Groups the unexported finished receipts by bill pattern, default customer, customer
     * expression, pay type and (unless merged) user. For each group it reads the pattern defaults,
     * lists the distinct dates and calls migrateBillDate per date. It then merges bonds, shows a
     * summary message, runs the optional manufacture and cancellation steps, and commits. Any
     * exception rolls back everything written since transactionBegin.
     */
    private void migrateBilling2(boolean isWithoutToday, String userAllGUID) {
        // An empty selection returns before the transaction starts, so no rollback is needed on
        // this path.
        if (userAllGUID.equals("")) {
            Global.showMes(R.string.meg_not_found_bills);
            return;
        }
        // transaction ---------------------------------------------------
        Global.con().transactionBegin();
        try {
            Global.updateCustomerPos();
            boolean someNotExport = false, isAutoEntryPOS = true, isMergeOneUsers = checkMergeOneUsers.isChecked();
            // These start as zero GUIDs and are overwritten from BillsPatterns in each group. The
            // value left in storeGUIDPOS after the loop is the one handed to setManufacture.
            String storeGUIDPOS = "00000000-0000-0000-0000-000000000000", cashAccGUIDPOS = "00000000-0000-0000-0000-000000000000", bankAccGUIDPOS = "00000000-0000-0000-0000-000000000000";
            int countExport = 0;
            // Only rows with StateBill 2 and IsExport 0 are grouped. migrateBillDate sets IsExport
            // to 1, so a second run does not pick the same receipts again.
            String sql = " select PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, " + getFieldCustomer() + " as CustomerGUID, Pos.PayType, " + getFieldUser() + " as UserGUID from Pos ";
            sql += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
            sql += " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";
            if (!userAllGUID.equals("")) {
                // userAllGUID is used verbatim inside IN (...), so it must already be a
                // comma-separated list of quoted GUIDs.
                sql += " and (Pos.UserGUID in (" + userAllGUID + ") )";
            }
            if (isWithoutToday) {
                sql += " and (Pos.Date < '" + Global.getDateNow() + "') ";
            }
            // The customer expression is repeated so the grouping matches the selected column
            // exactly.
            sql += " group by PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, " + getFieldCustomer() + ", Pos.PayType ";
            // When users are merged the user column is the constant zero GUID and is not grouped
            // on.
            if (!isMergeOneUsers) {
                sql += " , Pos.UserGUID ";
            }
            ArbDbCursor c = null, c1;
            String billsPatternsPOS, custGUIDPOS, userGUIDPOS, defCustGUIDPOS;
            int payTypePOS;
            try {
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    billsPatternsPOS = c.getGuid("BillsPatternsGUID");
                    custGUIDPOS = c.getGuid("CustomerGUID");
                    userGUIDPOS = c.getGuid("UserGUID");
                    defCustGUIDPOS = c.getGuid("DefCustGUID");
                    payTypePOS = c.getInt("PayType");
                    // Rebuilds the filter for this group only. It is reused by migrateBillDate for
                    // the sums, the items and the final export update.
                    String where = " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ")  ";
                    where += " and Pos.PosPatternsGUID in (select GUID from PosPatterns where BillsPatternsGUID = '" + billsPatternsPOS + "') ";
                    // A zero customer GUID (a merged cash or bank group) adds no customer filter.
                    // Example: with merge-cash on, every PayType 0 receipt of this pattern goes
                    // into one bill whatever its customer.
                    if (!custGUIDPOS.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (Pos.CustomerGUID = '" + custGUIDPOS + "') ";
                    }
                    // The zero user GUID of a merged-users group likewise adds no user condition
                    // to this filter.
                    if (!userGUIDPOS.equals("00000000-0000-0000-0000-000000000000")) {
                        where += " and (Pos.UserGUID = '" + userGUIDPOS + "') ";
                    }
                    if (isWithoutToday) {
                        where += " and (Date < '" + Global.getDateNow() + "') ";
                    }
                    where += " and (Pos.PayType = " + Integer.toString(payTypePOS) + ") ";
                    // Distinct receipt dates of this group in ascending order. Each date becomes
                    // one bill.
                    sql = " select Date from Pos ";
                    sql += where;
                    sql += " group by Date ";
                    sql += " order by Date ";
                    c1 = null;
                    try {
                        // Default store, cash account, bank account and auto-entry flag from the
                        // bill pattern. If no row matches, the values from the previous group
                        // remain.
                        String sqlPattern = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry from BillsPatterns ";
                        sqlPattern += " where GUID = '" + billsPatternsPOS + "'";
                        c1 = Global.con().rawQuery(sqlPattern);
                        c1.moveToFirst();
                        if (!c1.isAfterLast()) {
                            storeGUIDPOS = c1.getGuid("DefStoreGUID");
                            cashAccGUIDPOS = c1.getGuid("DefCashAccGUID");
                            bankAccGUIDPOS = c1.getGuid("DefBankAccGUID");
                            isAutoEntryPOS = c1.getBool("IsAutoEntry");
                        }
                    } finally {
                        if (c1 != null) {
                            c1.close();
                        }
                    }
                    // A store set on the user record overrides the pattern's default store. It is
                    // read through conSync.
                    String store = Global.conSync().getValueGuid("Users", "StoreGUID", "GUID = '" + userGUIDPOS + "'");
                    if (!store.equals("00000000-0000-0000-0000-000000000000")) {
                        storeGUIDPOS = store;
                    }
                    boolean isFirst = true;
                    c1 = null;
                    try {
                        c1 = Global.con().rawQuery(sql);
                        c1.moveToFirst();
                        while (!c1.isAfterLast()) {
                            int payType = 0;
                            // A PayType of -1 is turned into 0 before the bill is built.
                            if (payTypePOS != -1) {
                                payType = payTypePOS;
                            }
                            String customerGUID = custGUIDPOS;
                            // Merged or customer-less groups are billed to the pattern's
                            // DefCustGUID.
                            if (custGUIDPOS.equals("00000000-0000-0000-0000-000000000000")) {
                                customerGUID = defCustGUIDPOS;
                            }
                            String billDate = c1.getDate("Date");
                            // the day before the first date is migrated too
                            if (isFirst) {
                                isFirst = false;
                                // Example: if the group's earliest Date is day D, migrateBillDate
                                // runs first for D-1 and then for D, and countExport is threaded
                                // through both calls.
                                countExport = migrateBillDate(ArbDateTime.incDay(billDate, -1), where, userGUIDPOS, payType, customerGUID, cashAccGUIDPOS, bankAccGUIDPOS, storeGUIDPOS, isAutoEntryPOS, countExport, billsPatternsPOS);
                            }
                            countExport = migrateBillDate(billDate, where, userGUIDPOS, payType, customerGUID, cashAccGUIDPOS, bankAccGUIDPOS, storeGUIDPOS, isAutoEntryPOS, countExport, billsPatternsPOS);
                            c1.moveToNext();
                        }
                    } finally {
                        if (c1 != null) {
                            c1.close();
                        }
                    }
                    // Advances to the next group. The inner cursor c1 is already closed by its
                    // finally block.
                    c.moveToNext();
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // end POS -----------------------------------------------
            countExport += migrateBonds(isWithoutToday, userAllGUID);
            // end migrate ------------------------------------------
            if (countExport > 0) {
                if (someNotExport) {
                    Global.showMes(R.string.meg_some_bills_not_merge);
                } else {
                    Global.showMes(R.string.meg_export_success);
                }
            } else {
                if (someNotExport) {
                    Global.showMes(R.string.meg_some_bills_not_merge);
                } else {
                    Global.showMes(R.string.meg_not_found_bills);
                }
            }
            if (checkManufacture.isChecked()) {
                // Receives the last group's storeGUIDPOS, which may still be the zero GUID. In
                // that case setManufacture falls back to its own pattern's store.
                setManufacture(storeGUIDPOS);
            }
            if (checkCancellationMaterials.isChecked()) {
                printDeleteMat();
            }
            // The commit comes only after the manufacture and cancellation steps, so a failure in
            // either one also undoes the merged bills and bonds.
            Global.con().transactionSuccess();
        } catch (Exception e) {
            Global.con().transactionRollback();
            Global.addError("468", e);
        } finally {
            // Runs on success and on rollback alike, refreshing the balance list and the main
            // screen's balance on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        getBalanceAll();
                        Global.act.reloadBalance();
                    } catch (Exception e) {
                        Global.addError("468", e);
                    }
                }
            });
        }
    }

    /**
     * Builds one merged bill for a day and returns countExport, increased by one when a bill was
     * created. The day window is [getStartDateMigrate(billDate), that + 1 day) on Pos.DateTime,
     * while the caller grouped on Pos.Date. The steps are: flag StateBill 3 rows as exported, sum
     * the header totals, aggregate the item lines, create the bill, tag the source rows with its
     * GUID, and optionally print.
     */
    private int migrateBillDate(String billDate, String whereSql, String userGUIDPOS, int payTypePOS, String custGUIDPOS, String cashAccGUIDPOS, String bankAccGUIDPOS, String storeGUIDPOS, boolean isAutoEntryPOS, int countExport, String billsPatternsPOS) throws Exception {
        // start: update field ---------------------------------
        String field = "DateTime";
        String date = Global.getStartDateMigrate(billDate);
        String dateNext = ArbDateTime.incDay(date, 1);
        String sql = " update Pos ";
        sql += " set  IsExport = 1 ";
        // This update is bounded only by the window end and StateBill 3. It ignores whereSql, so
        // it reaches rows of every pattern, user and customer.
        sql += " where (" + field + " < '" + dateNext + "') ";
        sql += " and (StateBill = " + Integer.toString(3) + ") ";
        Global.con().execSQL(sql);
        // end: update field -----------------------------------
        // start: Pos ------------------------------------------
        double totalSum = 0, discSum = 0, extraSum = 0, taxSum = 0, discCelsiusSum = 0, extraCelsiusSum = 0, taxCelsiusSum = 0, payment = 0, totalNet = 0;
        sql = " select  sum(Pos.Total) as Total, sum(Pos.Disc) as Disc, sum(Pos.Extra) as Extra, sum(Pos.Tax) as Tax";
        sql += ", sum(Pos.Payment) as Payment, sum(Pos.TotalNet) as TotalNet from Pos as Pos ";
        sql += whereSql;
        sql += " and (Pos." + field + " >= '" + date + "') ";
        sql += " and (Pos." + field + " < '" + dateNext + "') ";
        ArbDbCursor c = null;
        try {
            c = Global.con().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                totalSum = c.getDouble("Total");
                discSum = c.getDouble("Disc");
                extraSum = c.getDouble("Extra");
                taxSum = c.getDouble("Tax");
                payment = c.getDouble("Payment");
                totalNet = c.getDouble("TotalNet");
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // end: Pos --------------------------------------------
        // start: PosItems -------------------------------------
        sql = " select Materials." + Global.getFieldName() + " as Name, MaterialGUID as MatGuid, sum(PosItems.Qty) as Qty ";
        sql += ", sum(PosItems.Qty * PosItems.Price) as Total, sum(PosItems.VAT) as VAT ";
        sql += ", PosItems.Unity as Unity ";
        // Maps the sold unit index to that unit's conversion factor. Unit 0 and any other value
        // use 1.
        sql += ",Case PosItems.Unity " +
                "   When 4 then Materials.Unit5Fact " +
                "   When 3 then Materials.Unit4Fact " +
                "   When 2 then Materials.Unit3Fact " +
                "   When 1 then Materials.Unit2Fact " +
                " else 1  end as Fact ";
        sql += " from Pos as Pos ";
        sql += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
        sql += " inner join Materials on MaterialGUID = Materials.GUID ";
        sql += whereSql;
        sql += " and (Pos." + field + " >= '" + date + "') ";
        sql += " and (Pos." + field + " < '" + dateNext + "') ";
        sql += " group by MaterialGUID, PosItems.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials." + Global.getFieldName();
        // Without merge-price each distinct price becomes its own line. With it, one line per
        // material and unit carries an averaged price.
        if (!checkMergePrice.isChecked()) {
            sql += " , PosItems.Price ";
        }
        sql += " order by Materials." + Global.getFieldName();
        String billNotes = Global.getLang(R.string.integrate_user_bills);
        // The note names the user, and merged-users groups (zero user GUID) keep only the generic
        // text.
        if (!userGUIDPOS.equals("00000000-0000-0000-0000-000000000000")) {
            billNotes += ": " + Global.con().getValueStr("Users", Global.getFieldName(), " GUID = '" + userGUIDPOS + "' ", "");
        }
        int indexItems = -1;
        String billGUID = Global.newGuid();
        try {
            c = Global.con().rawQuery(sql);
            c.moveToFirst();
            // The array is sized to all rows, but zero-quantity rows are skipped, so trailing
            // slots can stay null. indexItems marks the last filled slot.
            ArbDbClass.BillItems[] billItems = new ArbDbClass.BillItems[c.getCountRow()];
            while (!c.isAfterLast()) {
                double qty = c.getDouble("Qty");
                if (qty != 0) {
                    double fact = c.getDouble("Fact");
                    // A missing unit factor (read as 0) becomes 1.
                    if (fact == 0) {
                        fact = 1;
                    }
                    // add items
                    indexItems++;
                    billItems[indexItems] = new ArbDbClass.BillItems();
                    billItems[indexItems].matGUID = c.getGuid("MatGuid");
                    // A unit price is derived from the line total. Example: 3 units summing to 45
                    // give price 15. Zero-quantity rows are skipped above, so the divisor is never
                    // 0.
                    billItems[indexItems].price = c.getDouble("Total") / qty;
                    billItems[indexItems].qty = qty;
                    billItems[indexItems].unity = c.getInt("Unity");
                    billItems[indexItems].fact = fact;
                    billItems[indexItems].vat = c.getDouble("VAT");
                }
                c.moveToNext();
            }
            // acc
            String custAccGUID;
            // Cash and bank payments post to the pattern's cash or bank account. Any other pay
            // type posts to the customer's own AccountGUID.
            if (payTypePOS == Const.paymentCashID) {
                custAccGUID = cashAccGUIDPOS;
            } else if (payTypePOS == Const.paymentBankID) {
                custAccGUID = bankAccGUIDPOS;
            } else {
                custAccGUID = Global.con().getValueGuid("Customers", "AccountGUID", "GUID = '" + custGUIDPOS + "'");
            }
            // A bill is created only when at least one item line has a nonzero quantity.
            if (indexItems != -1) {
                countExport++;

                AppBills appBills = new AppBills();
                appBills.createBill(billGUID, isAutoEntryPOS, false, billsPatternsPOS, billDate, billNotes, payTypePOS, custGUIDPOS, custAccGUID, storeGUIDPOS, totalSum, totalNet, discSum, discCelsiusSum, extraSum, extraCelsiusSum, taxSum, taxCelsiusSum, payment, true, userGUIDPOS, billItems, false);

                // Appends the new bill in the quoted, comma-separated form that setManufacture and
                // printDeleteMat place inside IN (...).
                if (billsGUID.equals("")) {
                    billsGUID += "'" + billGUID + "'";
                } else {
                    billsGUID += ", '" + billGUID + "'";
                }
            }
            // The source receipts in the window are tagged with billGUID and flagged exported
            // whether or not a bill was created above.
            String whereMigrate = whereSql;
            whereMigrate += " and (Pos." + field + " >= '" + date + "') ";
            whereMigrate += " and (Pos." + field + " < '" + dateNext + "') ";
            sql = " update Pos ";
            sql += " set  IsExport = 1  ,ExportGUID = '" + billGUID + "' ";
            sql += whereMigrate;
            Global.con().execSQL(sql);
            // Printing depends on rows actually tagged with this GUID. The Latin copy is printed
            // only in addition to the normal one.
            int countExport2 = Global.con().getCount("Pos", " ExportGUID = '" + billGUID + "'");
            if (checkMigrateBill.isChecked() && countExport2 > 0) {
                Global.printerGlobal.printBill(this, billGUID, false, Global.userGUID, true);
                if (checkMigrateBillLatin.isChecked()) {
                    Global.printerGlobal.printBill(this, billGUID, true, Global.userGUID, true);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return countExport;
    }


    /**
     * Groups unexported PosBonds rows by Date and UserGUID and creates one journal entry per pair
     * through migrateBondsDate. The returned sum counts entry lines, not entries.
     */
    private int migrateBonds(boolean isWithoutToday, String userAllGUID) throws Exception {
        int countExport = 0;
        String sql = " select Date, UserGUID from PosBonds ";
        sql += " where (IsExport = 0) ";
        if (!userAllGUID.equals("")) {
            sql += " and (UserGUID in (" + userAllGUID + ") )";
        }
        if (isWithoutToday) {
            sql += " and (Date < '" + Global.getDateNow() + "') ";
        }
        sql += " group by Date, UserGUID ";
        ArbDbCursor c1 = null;
        String userGUIDPOS, billDate;
        String where;
        try {
            c1 = Global.con().rawQuery(sql);
            c1.moveToFirst();
            while (!c1.isAfterLast()) {
                userGUIDPOS = c1.getGuid("UserGUID");
                billDate = c1.getDate("Date");
                where = " where (IsExport = 0) ";
                if (!userGUIDPOS.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and (UserGUID = '" + userGUIDPOS + "') ";
                }
                if (isWithoutToday) {
                    where += " and (Date < '" + Global.getDateNow() + "') ";
                }
                where += " and (Date = '" + billDate + "') ";
                // The filter pins the exact Date, so each call touches only that day's rows for
                // that user, or for all users when the user GUID is zero.
                countExport += migrateBondsDate(billDate, where, userGUIDPOS);
                c1.moveToNext();
            }
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }
        return countExport;
    }


    /**
     * Runs the same grouped query twice. The first pass puts each nonzero net (Debit - Credit) on
     * AccountGUID, and the second mirrors it on ContraAccGUID with the sides swapped, so the entry
     * balances. Example: a net of 50 gives debit 50 on A (contra B) and credit 50 on B (contra A).
     * A net of -20 gives credit 20 on A and debit 20 on B. The fixed array holds 1000 lines, which
     * is 500 nonzero groups. The return value counts both passes.
     */
    private int migrateBondsDate(String billDate, String whereSql, String userGUIDPOS) throws Exception {
        int countExport = 0;
        ArbDbClass.BondItems[] bondItems = new ArbDbClass.BondItems[1000];
        int indexItems = -1;
        String sql = " select  sum(Debit - Credit) as Total, AccountGUID, ContraAccGUID, Notes from PosBonds ";
        sql += whereSql;
        sql += " group by AccountGUID, ContraAccGUID, Notes ";
        ArbDbCursor c = null;
        try {
            c = Global.con().rawQuery(sql);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                double total = c.getDouble("Total");

                if (total != 0) {
                    indexItems++;
                    bondItems[indexItems] = new ArbDbClass.BondItems();
                    bondItems[indexItems].accGUID = c.getGuid("AccountGUID");
                    bondItems[indexItems].contraGUID = c.getGuid("ContraAccGUID");
                    bondItems[indexItems].notes = c.getStr("Notes");
                    if (total > 0) {
                        bondItems[indexItems].debit = total;
                    } else {
                        bondItems[indexItems].credit = -1 * total;
                    }
                    countExport++;
                }
                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // contra side of the same entries
        sql = " select sum(Debit - Credit) as Total, AccountGUID, ContraAccGUID, Notes from PosBonds ";
        sql += whereSql;
        sql += " group by AccountGUID, ContraAccGUID, Notes ";
        c = null;
        try {
            c = Global.con().rawQuery(sql);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                double total = c.getDouble("Total");

                // Second pass: the same grouping, with accounts and sides reversed to form the
                // balancing line.
                if (total != 0) {
                    indexItems++;
                    bondItems[indexItems] = new ArbDbClass.BondItems();
                    bondItems[indexItems].accGUID = c.getGuid("ContraAccGUID");
                    bondItems[indexItems].contraGUID = c.getGuid("AccountGUID");
                    bondItems[indexItems].notes = c.getStr("Notes");
                    if (total > 0) {
                        bondItems[indexItems].credit = total;
                    } else {
                        bondItems[indexItems].debit = -1 * total;
                    }
                    countExport++;
                }
                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        String billNotes = Global.getLang(R.string.integrate_user_bonds);
        if (!userGUIDPOS.equals("00000000-0000-0000-0000-000000000000")) {
            billNotes += ": " + Global.con().getValueStr("Users", Global.getFieldName(), " GUID = '" + userGUIDPOS + "' ", "");
        }
        // Stays the zero GUID when no line was produced. The rows are still flagged exported below
        // with that GUID.
        String eGUID = "00000000-0000-0000-0000-000000000000";
        if (countExport > 0) {
            AppEntryBonds appEntryBonds = new AppEntryBonds();
            // Passes the filled count, indexItems + 1, so null slots beyond it are left out.
            eGUID = appEntryBonds.createBonds(billDate, billNotes, bondItems, indexItems + 1);
        }
        String whereMigrate = whereSql;
        sql = " update PosBonds ";
        sql += " set  IsExport = 1  ,ExportGUID = '" + eGUID + "' ";
        sql += whereMigrate;
        Global.con().execSQL(sql);
        int countExport2 = Global.con().getCount("PosBonds", " ExportGUID = '" + eGUID + "'");
        if (checkMigrateBill.isChecked() && countExport2 > 0) {
            Global.printerGlobal.printBond(this, eGUID, false, Global.userGUID);
            if (checkMigrateBillLatin.isChecked()) {
                Global.printerGlobal.printBond(this, eGUID, true, Global.userGUID);
            }
        }
        return countExport;
    }
    // end: migrate billing -----------------------------------------------------------------------

    // start: Manufacture -------------------------------------------------------------------------
    public void setManufacture(String storeGUIDPOS) throws Exception {
        // With no bills created in this run there is nothing to manufacture.
        if (billsGUID.equals("")) {
            return;
        }
        // store ---------------------------------------------------------
        String sql = " select DefStoreGUID, IsPrice, DefPrice from BillsPatterns ";
        sql += " where GUID = '" + Setting.patternsReadyProductIn + "' ";
        ArbDbCursor c = null;
        boolean isPrice = true;
        try {
            c = Global.conSync().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                if (storeGUIDPOS.equals("00000000-0000-0000-0000-000000000000")) {
                    storeGUIDPOS = c.getGuid("DefStoreGUID");
                }
                isPrice = c.getBool("IsPrice");
                // Prices are carried only when the pattern has IsPrice set and a nonzero DefPrice.
                // Otherwise every line is priced 0, so both bill totals are 0.
                if (isPrice) {
                    int defPrice = c.getInt("DefPrice");
                    if (defPrice != 0) {
                        isPrice = true;
                    } else {
                        isPrice = false;
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        sql = " select it.MaterialGUID as MatGuid, sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty ";
        sql += " ,it.Unity as Unity ";
        sql += " ,case it.Unity " +
                "   When 1 then Materials.Unit2Fact " +
                "   When 2 then Materials.Unit3Fact " +
                "   When 3 then Materials.Unit4Fact " +
                "   When 4 then Materials.Unit5Fact " +
                "   else 1  end as Fact ";
        sql += " from BillItems as it ";
        sql += " inner join Materials on Materials.GUID = MaterialGUID ";
        // Only lines of bills created in this run whose material appears in ManufactureForm are
        // aggregated, one line per material and unit.
        sql += " where it.ParentGUID in (" + billsGUID + ") and MaterialGUID in (select MaterialGUID from ManufactureForm) ";
        sql += " group by it.MaterialGUID, it.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact ";
        c = null;
        ArbDbClass.BillItems[] billItems;
        int indexItems = -1;
        try {
            c = Global.con().rawQuery(sql);
            // As in migrateBillDate, zero-quantity rows leave null slots, and the total loops
            // below skip them.
            billItems = new ArbDbClass.BillItems[c.getCountRow()];
            c.moveToFirst();
            while (!c.isAfterLast()) {
                double qty = c.getDouble("Qty");
                if (qty != 0) {
                    double fact = c.getDouble("Fact");
                    if (fact == 0) {
                        fact = 1;
                    }
                    // add items
                    indexItems++;
                    billItems[indexItems] = new ArbDbClass.BillItems();
                    billItems[indexItems].matGUID = c.getGuid("MatGuid");
                    if (isPrice) {
                        billItems[indexItems].price = c.getDouble("Total") / qty;
                    } else {
                        billItems[indexItems].price = 0;
                    }
                    billItems[indexItems].qty = qty;
                    billItems[indexItems].unity = c.getInt("Unity");
                    billItems[indexItems].fact = fact;
                }
                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (indexItems != -1) {
            String accGUID = Setting.accountBox;
            // The next operation number is the current maximum plus one.
            int number = ArbDbGlobal.getMaxNumber("ManufactureOperation", "") + 1;
            String manufactureOperationGUID = Global.newGuid();
            String billInGUID = Global.newGuid();
            String billOutGUID = Global.newGuid();
            // ManufactureOperation ------------------------------------------
            sql = " insert into ManufactureOperation ";
            sql += " (Number, GUID, Date, Notes, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID, ModifiedDate, UserGUID) ";
            sql += " values ";
            sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            // Uses bound parameters, unlike the concatenated SQL elsewhere in this method.
            ArbDbStatement stmt = Global.con().compileStatement(sql);
            int index = 1;
            stmt.bindInt(index++, number);
            stmt.bindGuid(index++, manufactureOperationGUID);
            stmt.bindDate(index++, Global.getDateNow());
            stmt.bindStr(index++, "");
            stmt.bindGuid(index++, accGUID);
            stmt.bindGuid(index++, accGUID);
            stmt.bindGuid(index++, billInGUID);
            stmt.bindGuid(index++, billOutGUID);
            stmt.bindDateTime(index++, Global.getDateTimeNow());
            stmt.bindGuid(index++, Global.userGUID);
            stmt.executeInsert();
            // In production ------------------------------------------------
            double total = 0;
            if (isPrice) {
                for (int i = 0; i < billItems.length; i++) {
                    if (billItems[i] != null) {
                        total += billItems[i].qty * billItems[i].price;
                    }
                }
            }
            AppBills appBills = new AppBills();
            boolean isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsReadyProductIn + "'", false);
            // The in-bill uses the pattern's own auto-entry flag, PayType 0, the zero customer
            // GUID, and today's date instead of the receipts' dates.
            appBills.createBill(billInGUID, isAutoEntry, false, Setting.patternsReadyProductIn, Global.getDateNow(), "", 0, "00000000-0000-0000-0000-000000000000", accGUID, storeGUIDPOS, total, total, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, billItems, true);
            // Out Production -----------------------------------------------
            total = 0;
            for (int i = 0; i < billItems.length; i++) {
                if (billItems[i] != null) {
                    total += billItems[i].qty * billItems[i].price;
                }
            }
            // The out-bill is created only when ManufactureForm holds at least one material found
            // in this run's bill items.
            String w = "ManufactureForm.MaterialGUID in (select BillItems.MaterialGUID from BillItems where BillItems.ParentGUID in (" + billsGUID + "))";
            int rowCount = Global.con().getCount("ManufactureForm", w);
            if (rowCount > 0) {
                isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsRawProductsOut + "'", false);
                appBills.createBill(billOutGUID, isAutoEntry, true, Setting.patternsRawProductsOut, Global.getDateNow(), "", 0, "00000000-0000-0000-0000-000000000000", accGUID, storeGUIDPOS, total, total, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, billItems, true);
            }
        }
    }
    // end: Manufacture ---------------------------------------------------------------------------

    // start: printDeleteMat -------------------------------------------
    public void printDeleteMat() throws Exception {
        // Prints a cancellation list when any receipt merged in this run has item lines with
        // negative quantity. The normal copy is printed first and the Latin copy only when that
        // option is checked.
        if (billsGUID.equals("")) {
            return;
        }
        String w = "(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in (" + billsGUID + "))";
        int countRecord = Global.con().getCount("PosItems", w);
        if (countRecord > 0) {
            Global.printerGlobal.printCancel(this, billsGUID, false);
            if (checkMigrateBillLatin.isChecked()) {
                Global.printerGlobal.printCancel(this, billsGUID, true);
            }
        }
    }
    // end: printDeleteMat ---------------------------------------------
}
