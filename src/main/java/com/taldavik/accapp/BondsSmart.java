/*
 * Activity for entering and editing one "bond" of a single pattern: a Bonds row holding the date,
 * notes and main account, paired with an EntryBonds journal entry whose EntryBondsItems lines
 * carry the amount against a second account. onCreate reads the pattern from BondsPatterns into
 * the public fields, then startSetting and the base class's card logic take over. clearRow and
 * getRecord fill the editors. addRow and modifiedRow validate, write the Bonds row and then call
 * saveDetails to rebuild the entry. deleteRow removes the entry before the base deletion. The
 * pattern fields, the entryGUID field and the base's currentGuid are the state these steps share.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Screen for a single-amount bond, built on BondsBase's card navigation, save and delete flow,
 * with the journal-entry bookkeeping added on top.
 */
public class BondsSmart extends BondsBase {
    /**
     * Shown inside layoutOrigin and labelled with the linked entry's number by getStateSource;
     * clicking it opens that entry.
     */
    public ArbDbButton butOrigin;

    /**
     * Main account of the bond, stored in Bonds.AccountGUID and used as the contra account of the
     * entry lines.
     */
    private AccountsEdit editAccounts;
    private CalendarEdit editDate;
    /**
     * Amount as typed; it is not stored in Bonds, only in the entry lines written by saveDetails.
     */
    private ArbDBEditText editAmount;
    /**
     * Counter account. It is kept only in EntryBondsItems and read back by getDetails, never from
     * the Bonds row.
     */
    private AccountsEdit editAccountsBund;

    /**
     * GUID of the BondsPatterns row this screen works on, taken from the "PatternsGUID" extra;
     * every Bonds query is filtered by it through whereField.
     */
    public String bondGUID = "";
    public String bondName = "";
    /**
     * Default main and counter accounts from the pattern, applied by clearRow to each new record.
     */
    public String accountDef = "";
    public String accountFace = "";
    /**
     * Pattern Type value; only Const.typeBondEmployee changes behaviour here (label, account
     * filter, no default counter account).
     */
    public int typeBond = 0;
    /**
     * From IsFieldDebit. It decides whether the amount goes into the Debit or the Credit column of
     * the counter-account line, and which line getDetails reads the counter account from.
     */
    public boolean isDebit = true;

    /**
     * Entry linked to the displayed bond, set by getStateSource and used by clickOrigin. The
     * locals of the same name in getDetails, saveDetails and deleteRow hide it.
     */
    private String entryGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b becomes
     * a''b; null is passed through as null.
     */
    private static String quoteText(String value) {
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_smart);

        try {

            // getExtras() must hold the "PatternsGUID" extra; any exception here is caught below
            // and logged, leaving the screen without a pattern.
            bondGUID = getIntent().getExtras().getString("PatternsGUID");
            String sql;

            sql = " select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, ";
            sql += " IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID, ";
            sql += " DefAccFaceGUID, Type ";
            sql += " from BondsPatterns ";
            // At most one pattern row is expected; only the first row returned is read.
            sql += " where " + " GUID = '" + quoteText(bondGUID) + "' ";
            sql += " order by Ord ";

            ArbDbCursor c = null;
            try {
                c = Global.conSync().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    bondName = c.getStr("Name");
                    // Any IsFieldDebit value other than 1, including 0, makes the pattern a credit
                    // pattern.
                    isDebit = (c.getInt("IsFieldDebit") == 1 ? true : false);
                    accountDef = c.getGuid("DefAccGUID");
                    accountFace = c.getGuid("DefAccFaceGUID");
                    typeBond = c.getInt("Type");

                    // Employee patterns get no default counter account, so clearRow leaves it as
                    // the all-zero GUID and addRow refuses to save until one is picked.
                    if (typeBond == Const.typeBondEmployee)
                        accountFace = "00000000-0000-0000-0000-000000000000";
                }
            } finally {
                // The cursor is closed in finally so it is released even if a column read throws.
                if (c != null)
                    c.close();
            }

            // The pattern name becomes the screen title used by the base class.
            titleText = bondName;

            ArbDbButton butPrint = findViewById(R.id.butPrint);
            butPrint.setOnClickListener(new print_clicker());
            butPrint.setOnLongClickListener(new print_latin_clicker());
            butPrint.setImage(this,R.drawable.but_print);

            ArbDbButton butSave = findViewById(R.id.butSave);
            butSave.setOnClickListener(new save_clicker());
            butSave.setImage(this,R.drawable.but_save);

            butOrigin = findViewById(R.id.butOrigin);
            butOrigin.setOnClickListener(new origin_clicker());
            butOrigin.setImage(this,R.drawable.but_bond);


            // The debit/credit total rows of the shared layout are hidden, since this screen holds
            // a single amount.
            findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutCreditTotal).setVisibility(View.INVISIBLE);

            // startSetting must run before startChangeCard because it binds the editors and sets
            // the table and filter the base class uses.
            startSetting();
            startChangeCard();

            gravityLayoutView(R.id.layoutTitleMain);
        } catch (Exception e) {
            Global.addError("163", e);
        }
    }

    @Override
    public void startSetting() {
        try {
            // setting ...
            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";
            // Uses the quoted pattern GUID, so base queries that append whereField stay valid SQL
            // even if the GUID holds a quote.
            whereField = "BondsPatternsGUID = '" + quoteText(bondGUID) + "'";
            tableName = "Bonds";

            isLatinCard = false;
            isImageCard = false;
            isColorCard = false;
            isSearchButton = true;


            editDate =  findViewById(R.id.editDate);
            // The date and account editors must be executed with this activity before their values
            // are set or read.
            editDate.execute(this);

            editAccounts =  findViewById(R.id.editAccounts);
            // textViewID links the picker to the label that shows the chosen account's name.
            editAccounts.textViewID = R.id.textAccounts;
            editAccounts.execute(this);

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                // In Pocket mode the main account cannot be changed by hand; clearRow re-enables
                // it only when the pattern has no default account.
                editAccounts.setEnabled(false);
            }


            if (typeBond == Const.typeBondEmployee) {
                // For employee patterns the counter-account label reads "employee".
                TextView t = findViewById(R.id.textAccuntBund);
                t.setText(Global.getLang(R.string.employee));
            }

            editAccountsBund =  findViewById(R.id.editAccountsBund);
            editAccountsBund.textViewID = R.id.textAccuntBund;
            // The counter-account picker filter is set by mode. In Pocket mode it lists visible
            // leaf accounts (no child rows in Accounts) of Type 1 under one fixed parent chosen by
            // isDebit, matched in both upper- and lower-case. Otherwise employee patterns list
            // only leaf accounts that appear in Employees, and other patterns are unfiltered.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                if (isDebit)
                    editAccountsBund.execute(this, " (IsView = 1) and (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) " +
                            " and (ParentGUID = '" + "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3" +
                            "' or ParentGUID = '" + "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3".toLowerCase() +
                            "')");
                else
                    editAccountsBund.execute(this, " (IsView = 1) and (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) " +
                            " and (ParentGUID = '" + "DC001509-FFD1-41BA-B9CF-8491B711FD3F" +
                            "' or ParentGUID = '" + "DC001509-FFD1-41BA-B9CF-8491B711FD3F".toLowerCase() +
                            "')");
            } else {
                if (typeBond == Const.typeBondEmployee)
                    editAccountsBund.execute(this, " (IsView = 1) and (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) " +
                            " and (GUID in (select AccountGUID from Employees))");
                else
                    editAccountsBund.execute(this);
            }


            editAmount =  findViewById(R.id.editAmount);
        } catch (Exception e) {
            Global.addError("165", e);
        }

        // The base setup runs last, after the editors and table settings it relies on are in
        // place; it runs even when the block above failed and logged.
        super.startSetting();
    }

    @Override
    public void clearRow() {
        // The base clears its own fields first, then the pattern defaults are applied on top.
        super.clearRow();


        try {
            editAccounts.setGUID(accountDef);
            editAccountsBund.setGUID(accountFace);

            // A pattern without a default account would otherwise leave the field disabled in
            // Pocket mode with no way to pick one.
            if (editAccounts.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                editAccounts.setEnabled(true);

            editNotes.setText("");
            editAmount.setText("");

            // A new record has no entry yet, so the origin button is hidden.
            findViewById(R.id.layoutOrigin).setVisibility(View.GONE);

            startChangeCard();
        } catch (Exception e) {
            Global.addError("166", e);
        }
    }

    @Override
    public void getRecord(final String guid) {
        // The query runs on the calling thread, which may be the print worker thread; editor
        // updates are posted to the UI thread.
        super.getRecord(guid);

        try {
            String sql;

            String where = " where GUID = '" + guid + "'";

            sql = " select Number, Date, AccountGUID, Notes ";

            sql += " from " + tableName;
            // Adding whereField means a GUID of a bond from another pattern finds no row and the
            // editors are left untouched.
            sql += where + " and " + whereField;

            // The cursor stays open until the posted runnable has read it and closes it there;
            // only the no-row branch closes it here.
            final ArbDbCursor c = Global.con().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {


                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            String date = c.getDate("Date");
                            editDate.setDate(date);

                            String accGUID = c.getGuid("AccountGUID");
                            editAccounts.setGUID(accGUID);

                            editNotes.setText(c.getStr("Notes"));

                            if (c != null)
                                c.close();

                            // getDetails fills the amount and counter account from the entry, so
                            // it must run after the main fields.
                            getDetails(guid);
                            startChangeCard();
                        } catch (Exception e) {
                            Global.addError("050", e);
                        }
                    }

                });
            } else {
                c.close();
            }

            // Runs whether or not the bond was found, so the origin button is updated either way.
            getStateSource(guid);

        } catch (Exception e) {
            Global.addError("110", e);
        }
    }

    /**
     * Looks up the entry linked to a bond and shows or hides the origin button. The inner join
     * means the button appears only when the referenced EntryBonds row exists.
     */
    private void getStateSource(String guid) {
        // The all-zero GUID skips the query and simply hides the button.
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            runOnUiThread(new Runnable() {
                              public void run() {
                                  findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                              }
                          }
            );
            return;
        }

        ArbDbCursor c = null;
        try {
            try {
                String sql = " select Bonds.EntryGUID, EntryBonds.Number from Bonds " +
                        " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID " +
                        " where " +
                        " Bonds.GUID = '" + guid + "' ";

                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    // Stored in the field so clickOrigin can open this entry later.
                    entryGUID = c.getGuid("EntryGUID");
                    final String num = c.getStr("Number");

                    runOnUiThread(new Runnable() {
                                      public void run() {
                                          findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
                                          butOrigin.setText(Global.getLang(R.string.entry_bonds) + ": " + num);
                                      }
                                  }
                    );
                    // Returning inside the inner try still runs its finally, closing the cursor;
                    // the hide step below is reached only when no row matched.
                    return;
                }
            } finally {
                if (c != null)
                    c.close();
            }

            runOnUiThread(new Runnable() {
                              public void run() {
                                  findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                              }
                          }
            );
        } catch (Exception e) {
            Global.addError("568", e);
        }
    }

    @Override
    public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
        // The base runs first; the field values are then read and checked before anything is
        // written.
        super.addRow(isClear, isRefresh);

        boolean is = false;
        String sql;
        ArbDbStatement insert;

        int i = 1;
        // Numbers are counted per pattern, since whereField limits the maximum; if this pattern's
        // highest Number is 12 the new bond gets 13.
        int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;

        String date = editDate.getDate();
        String guid = Global.newGuid();
        String notes = editNotes.getStr();
        String accGUID = editAccounts.getGUID();
        String accBundGUID = editAccountsBund.getGUID();
        double amount = editAmount.getDouble();

        // Both accounts must differ from the all-zero GUID and the amount must be non-zero; each
        // failure shows a message and returns false with nothing written.
        if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
        } else if (accBundGUID.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
        } else if (amount == 0) {
            ArbDbGlobal.showMes(R.string.meg_check_amount);
        } else {
            // The Bonds row must be written before saveDetails, which reads AccountGUID and
            // EntryGUID back from it.
            sql = " insert into " + tableName + "  (Number, GUID, Date, " +
                    "BondsPatternsGUID, Notes, AccountGUID, " +
                    "ModifiedDate, UserGUID) ";
            sql += " values ";
            sql += " (?, ?, ?, ?, ?, ?, ?, ?) ";
            insert = Global.con().compileStatement(sql);

            insert.bindInt(i++, number);
            insert.bindGuid(i++, guid);
            insert.bindDate(i++, date);
            insert.bindGuid(i++, bondGUID);
            insert.bindStr(i++, notes);
            insert.bindGuid(i++, accGUID);
            insert.bindDateTime(i++, Global.getDateTimeNow());
            insert.bindGuid(i++, Global.userGUID);
            insert.executeInsert();

            // The new bond has no EntryGUID yet, so saveDetails creates the entry and links it.
            saveDetails(guid, accBundGUID);

            Global.showMes(R.string.meg_added_successfully);

            // currentGuid and currentNumber move to the new row unless the form is about to be
            // cleared without a refresh, so afterAdd's reload shows the saved bond.
            if (isClear == false || isRefresh == true) {
                currentGuid = guid;
                currentNumber = number;
            }

            startChangeCard();

            is = true;
        }
        return is;
    }

    @Override
    public void afterAdd(boolean isClear, boolean isRefresh) {
        // The follow-up runs on the UI thread. With isNewAfterSave a clearing save opens a blank
        // form; otherwise a refreshing save reloads the saved record and updates the buttons.
        super.afterAdd(isClear, isRefresh);

        runOnUiThread(new Runnable() {
                          public void run() {
                              try {
                                  if (isClear == true && ArbDbSetting.isNewAfterSave)
                                      clearRow();
                                  else if (isRefresh == true && ArbDbSetting.isNewAfterSave == false) {
                                      getRecord(currentGuid);
                                      stateButton();
                                  }
                              } catch (Exception e) {
                                  Global.addError("050", e);
                              }
                          }
                      }
        );
    }

    @Override
    public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
        // Same checks as addRow; Number and GUID are left unchanged and only the other columns are
        // rewritten.
        super.modifiedRow(isClear, isRefresh);

        boolean is = false;
        String sql;
        ArbDbStatement insert;

        int i = 1;

        String date = editDate.getDate();
        String notes = editNotes.getStr();
        String accGUID = editAccounts.getGUID();
        String accBundGUID = editAccountsBund.getGUID();
        double amount = editAmount.getDouble();

        if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
        } else if (accBundGUID.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
        } else if (amount == 0) {
            ArbDbGlobal.showMes(R.string.meg_check_amount);
        } else {
            sql = " update " + tableName;
            sql += " set  ";
            sql += "Date = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, ModifiedDate = ?, UserGUID = ? ";

            sql += " where GUID = ? ";
            insert = Global.con().compileStatement(sql);

            insert.bindDate(i++, date);
            insert.bindGuid(i++, bondGUID);
            insert.bindStr(i++, notes);
            insert.bindGuid(i++, accGUID);
            insert.bindDateTime(i++, Global.getDateTimeNow());
            insert.bindGuid(i++, Global.userGUID);
            insert.bindGuid(i++, currentGuid);
            insert.executeUpdate();


            // saveDetails finds the existing entry through Bonds.EntryGUID, updates its header and
            // replaces its lines.
            saveDetails(currentGuid, accBundGUID);

            Global.showMes(R.string.meg_update_successfully);

            is = true;
        }

        return is;
    }

    @Override
    public void afterModified(boolean isClear, boolean isRefresh) {
        super.afterModified(isClear, isRefresh);

        runOnUiThread(new Runnable() {
                          public void run() {
                              try {
                                  // After an edit the form is cleared only when isNewAfterModified
                                  // is set.
                                  if (isClear == true && ArbDbSetting.isNewAfterModified)
                                      clearRow();
                              } catch (Exception e) {
                                  Global.addError("050", e);
                              }
                          }
                      }
        );
    }

    /**
     * The parameter is a Bonds row GUID, not the pattern GUID held by the field of the same name.
     * Amount and counter account are read through that bond's EntryGUID.
     */
    public void getDetails(String bondGUID) {
        try {
            String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
            // The entry's lines are written with equal and opposite amounts, so the first line
            // with a non-zero Debit gives the amount whichever side the pattern uses; 0 is the
            // default when no line matches.
            double amount = Global.con().getValueDouble("EntryBondsItems", "Debit", "ParentGUID = '"
                    + entryGUID + "' and Debit <> 0", 0);
            editAmount.setText(ArbDbFormat.price(amount));

            String accGUID;


            // The counter account sits on the Debit side for debit patterns and on the Credit side
            // otherwise, matching how saveDetails writes the first line.
            if (isDebit)
                accGUID = Global.con().getValueGuid("EntryBondsItems", "AccountGUID", "ParentGUID = '"
                        + entryGUID + "' and Debit <> 0");
            else
                accGUID = Global.con().getValueGuid("EntryBondsItems", "AccountGUID", "ParentGUID = '"
                        + entryGUID + "' and Credit <> 0");

            editAccountsBund.setGUID(accGUID);
        } catch (Exception e) {
            Global.addError("167", e);
        }
    }

    /**
     * Rebuilds the journal entry of a bond from the editors; the Bonds row must already exist
     * because its EntryGUID and AccountGUID are read from it. The parameter hides the pattern GUID
     * field.
     */
    public void saveDetails(String bondGUID, String accBundGUID) {
        try {
            String sql;
            ArbDbStatement insert;
            int i;

            String date = editDate.getDate();
            double debit = 0;
            double credit = 0;
            // Only one of debit and credit is non-zero. For a debit pattern and amount 250: debit
            // = 250, credit = 0.
            if (isDebit)
                debit = editAmount.getDouble();
            else
                credit = editAmount.getDouble();
            String notes = editNotes.getStr();

            String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");

            String accountGUID = Global.con().getValueGuid("Bonds", "AccountGUID", "GUID = '" + bondGUID + "'");

            // A missing entry, or an EntryGUID that points at no EntryBonds row, leads to a fresh
            // entry with a new GUID.
            int count = Global.con().getCount("EntryBonds", "GUID = '" + entryGUID + "'");
            if (count == 0) {
                i = 1;
                // Entry numbers are global across EntryBonds, unlike bond numbers, which count per
                // pattern.
                int number = ArbDbGlobal.getMaxNumber("EntryBonds") + 1;
                entryGUID = Global.newGuid();

                sql = " insert into EntryBonds ";
                sql += " (Number, GUID, Date, Notes, ModifiedDate, UserGUID) ";
                sql += " values ";
                sql += " (?, ?, ?, ?, ?, ?) ";
                insert = Global.con().compileStatement(sql);

                insert.bindInt(i++, number);
                insert.bindGuid(i++, entryGUID);
                insert.bindDate(i++, date);
                insert.bindStr(i++, "");
                insert.bindDateTime(i++, Global.getDateTimeNow());
                insert.bindGuid(i++, Global.userGUID);
                insert.executeInsert();


                // Links the bond to the new entry so later edits, getDetails and deleteRow find
                // it.
                sql = " update Bonds set  ";
                sql += " EntryGUID = ? , UserGUID = ? ";
                sql += " where GUID = ?";
                insert = Global.con().compileStatement(sql);

                i = 1;
                insert.bindGuid(i++, entryGUID);
                insert.bindGuid(i++, Global.userGUID);
                insert.bindGuid(i++, bondGUID);
                insert.executeUpdate();
            } else {


                sql = " update EntryBonds set  ";
                sql += "Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? ";
                sql += " where GUID = ?";
                insert = Global.con().compileStatement(sql);


                i = 1;
                insert.bindDate(i++, date);
                insert.bindStr(i++, "");
                insert.bindDateTime(i++, Global.getDateTimeNow());
                insert.bindGuid(i++, Global.userGUID);
                insert.bindGuid(i++, entryGUID);
                insert.executeUpdate();
            }

            // Existing lines are deleted and rewritten rather than updated, so an edit never
            // leaves old amounts or accounts behind.
            sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
            Global.con().execute(sql);

            i = 1;
            sql = " insert into EntryBondsItems ";
            sql += " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, UserGUID) ";
            sql += " values ";
            sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            insert = Global.con().compileStatement(sql);

            insert.bindInt(i++, 1);
            insert.bindGuid(i++, Global.newGuid());
            insert.bindGuid(i++, accBundGUID);
            insert.bindGuid(i++, accountGUID);
            insert.bindDouble(i++, debit);
            insert.bindDouble(i++, credit);
            insert.bindStr(i++, notes);
            insert.bindGuid(i++, entryGUID);
            insert.bindGuid(i++, Global.userGUID);
            insert.executeInsert();

            if (!bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
                i = 1;
                sql = " insert into EntryBondsItems ";
                sql += " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, UserGUID) ";
                sql += " values ";
                sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                insert = Global.con().compileStatement(sql);

                insert.bindInt(i++, 2);
                insert.bindGuid(i++, Global.newGuid());
                insert.bindGuid(i++, accountGUID);
                insert.bindGuid(i++, accBundGUID);
                insert.bindDouble(i++, credit);
                insert.bindDouble(i++, debit);
                insert.bindStr(i++, notes);
                insert.bindGuid(i++, entryGUID);
                insert.bindGuid(i++, Global.userGUID);
                insert.executeInsert();
            }

        } catch (Exception e) {
            Global.addError("112", e);
        }
    }

    @Override
    public void finish() {
        // After the screen closes, the main activity reloads its balances, which saved bonds may
        // have changed.
        super.finish();
        try {
            Global.act.reloadBalance();
        } catch (Exception e) {
            Global.addError("169", e);
        }
    }

    @Override
    public void deleteRow() throws Exception {
        String sql;
        // The entry GUID is read from the Bonds row before the base deletion runs, while the row
        // is still there.
        String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + currentGuid + "'");

        // Lines are removed before their header entry, then the base deletes the bond itself.
        sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
        Global.con().execute(sql);

        sql = "delete from EntryBonds where GUID = '" + entryGUID + "'";
        Global.con().execute(sql);

        super.deleteRow();
    }

    public void clickSetting(View v) {
        Intent mInt = new Intent(this, Setting.class);
        startActivity(mInt);
    }

    public void clickAddItems(View v) {

    }

    public class print_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    private class print_latin_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public class save_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickSave(v);
        }
    }

    public class add_items_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickAddItems(v);
        }
    }

    public class origin_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickOrigin(v);
        }
    }

    public void clickPrint(View v) {
        clickPrintBond(false);
    }

    /**
     * Does nothing when no linked entry has been found; otherwise opens the entry screen as a
     * general entry.
     */
    public void clickOrigin(View v) {
        try {
            if (entryGUID.equals("00000000-0000-0000-0000-000000000000") == false) {
                Intent mInt = new Intent(this, EntryBonds.class);
                mInt.putExtra("GUID", entryGUID);
                mInt.putExtra("type", Const.typeEntryGeneral);
                startActivity(mInt);
            }
        } catch (Exception e) {
            Global.addError("529", e);
        }
    }

    /**
     * Printing runs on a worker thread behind a wait dialog. Unsaved edits are first saved inside
     * a transaction, and only a successful save or an unmodified form leads to printing.
     */
    public void clickPrintBond(final boolean isLatinName) {
        try {
            showDialogWait(R.string.print_please_wait);

            Thread timerTread = new Thread() {
                public void run() {
                    boolean isPrintTrue = false;
                    // Read again after addOrModified, because saving a new record moves
                    // currentGuid to the new row.
                    String currentGuidHold = currentGuid;
                    try {
                        ArbDbGlobal.isCheckConnect(BondsSmart.this);
                        ArbDbGlobal.con().transactionBegin();

                        if (isModifiedHold == false) {
                            isPrintTrue = true;
                            currentGuidHold = currentGuid;
                        } else if (addOrModified(false, false)) {
                            isPrintTrue = true;
                            currentGuidHold = currentGuid;
                        }

                        ArbDbGlobal.con().transactionSuccess();
                    } catch (Exception e) {
                        Global.addError("461", e);
                        // The save is rolled back and nothing is reported as printed unless
                        // isPrintTrue was already set.
                        ArbDbGlobal.con().transactionRollback();
                        ArbDbGlobal.isCheckConnect(BondsSmart.this);
                        return;
                    } finally {
                        if (isPrintTrue) {
                            // After printing, the record is reloaded from the database (getRecord
                            // posts its editor updates to the UI thread) and the card and buttons
                            // are refreshed.
                            printBond(isLatinName, Global.userGUID);
                            getRecord(currentGuidHold);
                            startChangeCard();
                            stateButton();
                        }
                        // In finally, so the wait dialog is closed on the failure path too.
                        closeDialogWait();

                    }
                }
            };
            timerTread.start();

        } catch (Exception e) {
            Global.addError("275", e);
        }
    }

}
