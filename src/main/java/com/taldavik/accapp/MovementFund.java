/*
 * Lets the user view and edit the detail rows of a fund movement bond for one account on one date,
 * then save or print them. onCreate loads the bond pattern named by the "PatternsGUID" extra, and
 * startSetting wires the account, date and amount inputs and the buttons. Changing the account or
 * the date rebuilds a MovementFundAdapter from the shared detailsRow array on a background thread.
 * Rows added in the form are appended to that array, and the adapter is rebuilt to show them.
 * Saving and printing write the adapter's rows inside one database transaction, then reload from
 * the database.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbChangeActivity;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Employee-type bonds (typeBond equal to Const.typeMovementEmployee) step the date by month and
 * restrict the header account picker; all other types step by day.
 */
public class MovementFund extends ArbDbChangeActivity {

    private AccountsEdit editAccounts, editAccountsItems;
    private ArbDBEditTotal editCreditTotal, editDebitTotal;
    private ArbDBEditText editDebit, editCredit, editNotesItems;
    private CalendarEdit editDate;
    /**
     * These are filled from the BondsPatterns row in onCreate. bondName is shown as the title and
     * is also the first field of the printed header.
     */
    public String bondGUID = "", bondName = "", accountDef = "";
    public boolean isDebit = true, isCredit = true;
    public int typeBond = 0;
    private MovementFundAdapter adapter;
    private ListView listDetails;

    /**
     * Stays false until the end of startSetting, so the debit and credit watchers clear nothing
     * while the form is being set up.
     */
    private boolean isEditDetails = false;
    private final int menuID = 0, leftID = 1, rightID = 2;

    /**
     * Stays false until the finally block of startSetting. Until then reloadDetails and
     * reloadTotal do nothing, which keeps the date watcher from building an adapter before the
     * views are found.
     */
    private boolean isLoadDetails = false;

    /**
     * Index of the last used slot in detailsRow, so -1 means no rows. The adapter is given
     * indexDetails + 1 as the row count.
     */
    private int indexDetails = -1;
    /**
     * Fixed buffer of 1000 slots shared with the adapter. Rows added here are written at
     * ++indexDetails.
     */
    private DetailsBondsAdapter.TListBonds[] detailsRow = new DetailsBondsAdapter.TListBonds[1000];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen before setChangeLayout and the findViewById calls, because both
        // layouts must provide the same view ids.
        if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
            setContentView(R.layout.movement_fund_landscape);
        } else {
            setContentView(R.layout.movement_fund_portrait);
        }
        setChangeLayout(this, R.id.layout_main);
        try {
            bondGUID = getIntent().getExtras().getString("PatternsGUID");
            // Single quotes in the GUID are doubled before it is placed inside the SQL string
            // literal.
            String sql = " select GUID, " + Global.getFieldName() + " as Name, " +
                    "IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, " +
                    "DefAccGUID, Type " +
                    "from BondsPatterns  " +
                    "where GUID = '" + String.valueOf(bondGUID).replace("'", "''") + "'  " +
                    "order by Ord ";
            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                // If no pattern row matches, the fields keep their defaults: both amount sides on,
                // type 0, and empty name and default account.
                if (!c.isAfterLast()) {
                    bondName = c.getStr("Name");
                    isDebit = c.getBool("IsFieldDebit");
                    isCredit = c.getBool("IsFieldCredit");
                    accountDef = c.getGuid("DefAccGUID");
                    typeBond = c.getInt("Type");
                }
            } finally {
                if (c != null)
                    c.close();
            }
            TextView title = (TextView) findViewById(R.id.textTitle);
            title.setText(bondName);

            // Runs after the pattern is read, because startSetting branches on typeBond and uses
            // accountDef.
            startSetting();
            startChangeCard();

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);

        } catch (Exception e) {
            Global.addError("287", e);
        }
    }

    @Override
    public void startSetting() {
        try {
            listDetails = (ListView) findViewById(R.id.listDetails);

            //Add Menu Card
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setTag(menuID);
            imageMenu.setOnClickListener(new card_click());

            ImageView imageLeft = (ImageView) findViewById(R.id.imageLeft);
            imageLeft.setTag(leftID);
            imageLeft.setOnClickListener(new card_click());

            ImageView imageRight = (ImageView) findViewById(R.id.imageRight);
            imageRight.setTag(rightID);
            imageRight.setOnClickListener(new card_click());

            editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.textViewID = R.id.textAccounts;
            // For employee bonds, the header picker lists only accounts that are viewable, have
            // Type 1, have no child accounts, and are linked from an Employees row. No default
            // account is set.
            if (typeBond == Const.typeMovementEmployee) {
                editAccounts.execute(this, " (IsView = 1) and (Type = 1) " +
                        "and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) " +
                        " and (GUID in (select AccountGUID from Employees))");
            } else {
                editAccounts.execute(this);
                editAccounts.setGUID(accountDef);
            }

            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);

            // Puts the date control into month mode, so the bond covers a whole month. The isMonth
            // flag passed in reloadDetails matches this.
            if (typeBond == Const.typeMovementEmployee)
                editDate.startMonth();

            editAccountsItems = (AccountsEdit) findViewById(R.id.editAccountsItems);
            editAccountsItems.textViewID = R.id.textAccountsItems;
            editAccountsItems.execute(this);

            ArbDbButton butPrint = ((ArbDbButton) findViewById(R.id.butPrint));
            butPrint.setOnClickListener(new print_clicker());
            // A long press prints with the flag that asks for Latin names; a normal click prints
            // without it.
            butPrint.setOnLongClickListener(new print_latin_clicker());
            butPrint.setImage(this, R.drawable.but_print);
            ArbDbButton butSave = ((ArbDbButton) findViewById(R.id.butSave));
            butSave.setOnClickListener(new save_clicker());
            butSave.setImage(this, R.drawable.but_save);
            ArbDbButton butRefresh = ((ArbDbButton) findViewById(R.id.butRefresh));
            butRefresh.setOnClickListener(new refresh_clicker());
            butRefresh.setImage(this, R.drawable.but_refresh);
            ArbDbButton buttonAddItems = ((ArbDbButton) findViewById(R.id.buttonAddItems));
            buttonAddItems.setOnClickListener(new add_items_clicker());
            buttonAddItems.setImage(this, R.drawable.but_add);

            editDebitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            editCreditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            editDebit = (ArbDBEditText) findViewById(R.id.editDebit);
            editCredit = (ArbDBEditText) findViewById(R.id.editCredit);
            editNotesItems = (ArbDBEditText) findViewById(R.id.editNotesItems);

            // Picking a header account reloads its details off the UI thread, using the GUID
            // passed to this listener.
            editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String find) {
                    reloadThread(guid);
                }
            });

            // Any edit to the date, including the arrow cards, starts a full reload on a
            // background thread.
            editDate.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    reload();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            editDebit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Debit and credit are mutually exclusive. The flag is dropped before clearing
                    // the other field so that field's watcher does not clear this one in turn,
                    // then it is restored.
                    if (isEditDetails) {
                        isEditDetails = false;
                        editCredit.setText("");
                        isEditDetails = true;
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            editCredit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (isEditDetails) {
                        isEditDetails = false;
                        editDebit.setText("");
                        isEditDetails = true;
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main);

            // Called only after all views and listeners exist, so the parent's setup sees the
            // finished layout.
            super.startSetting();

            indexDetails = -1;
            isEditDetails = true;
            gravityTextView(R.id.layoutCards);
            gravityTextView(R.id.layoutCards1);
        } catch (Exception e) {
            Global.addError("154", e);
        } finally {
            // Set even if setup threw, so the reload that follows always runs with loading
            // enabled.
            isLoadDetails = true;
            reload();
        }
    }

    @Override
    public void close() {
        finish();
    }


    public void reloadDetails(boolean isStart) {
        reloadDetails(editAccounts.getGUID(), isStart);
    }

    public void reloadDetails(String accGUID, boolean isStart) {

        try {
            if (isLoadDetails) {

                boolean isMonth = (typeBond == Const.typeMovementEmployee);

                // A new adapter is built for every reload. It receives the shared array, the live
                // row count, the account and the date. isStart is passed through unchanged.
                adapter = new MovementFundAdapter(this, listDetails, detailsRow, (indexDetails + 1),
                        accGUID, editDate.getDate(), isStart, isMonth);

                // The adapter field is assigned on the calling thread, but it is attached to the
                // list, and the totals and cards are refreshed, on the UI thread.
                runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            listDetails.setAdapter(adapter);
                            reloadTotal();
                            startChangeCard();
                        } catch (Exception e) {
                            Global.addError("154", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("154", e);
        }
    }

    public class add_items_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickAddItems(v);
        }
    }

    public void clickAddItems(View v) {
        addRowItems(true);
    }

    /**
     * Validates the item entry line and appends it as a row. isMes controls whether a rejection
     * shows a message. It returns true only when the row was added.
     */
    public boolean addRowItems(boolean isMes) {
        try {
            double debit = ArbConvert.StrToDouble(editDebit.getText().toString()),
                    credit = ArbConvert.StrToDouble(editCredit.getText().toString());
            String notes = editNotesItems.getText().toString(),
                    guidAcc = editAccountsItems.getGUID();
            if (guidAcc.equals("00000000-0000-0000-0000-000000000000")) {
                if (isMes)
                    Global.showMes(R.string.meg_check_account);
                return false;
            } else if (((debit > 0) && (credit > 0)) || (debit == credit)) {
                if (isMes)
                    Global.showMes(R.string.meg_check_amount);
                return false;
            } else if (guidAcc.equals(editAccounts.getGUID())) {
                if (isMes)
                    Global.showMes(R.string.meg_could_not_add_the_same_account);
                return false;
            } else {
                addItems(guidAcc, debit, credit, notes);

                // After a successful add, the entry line is reset so the next row starts blank.
                // The account picker goes back to the zero GUID.
                editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
                editDebit.setText("");
                editCredit.setText("");
                editNotesItems.setText("");
                reloadTotal();

                return true;
            }
        } catch (Exception e) {
            Global.addError("022", e);
        }
        return false;
    }

    /**
     * Appends a row only when the account GUID exists in Accounts; the stored name comes from that
     * lookup. For example, with indexDetails at 2 the row goes to slot 3 and gets Number 4.
     */
    private boolean addItems(String guidAcc, double debit, double credit, String notes) {

        try {
            String sql = " select GUID, " + Global.getFieldName() + " as Name from Accounts ";
            sql += " where GUID = '" + guidAcc.replace("'", "''") + "'";
            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    indexDetails++;
                    detailsRow[indexDetails] = new DetailsBondsAdapter.TListBonds();
                    detailsRow[indexDetails].Number = indexDetails + 1;
                    detailsRow[indexDetails].itemGUID = Global.newGuid();
                    detailsRow[indexDetails].accGUID = c.getGuid("GUID");
                    detailsRow[indexDetails].accName = c.getStr("Name");
                    detailsRow[indexDetails].debit = debit;
                    detailsRow[indexDetails].credit = credit;
                    detailsRow[indexDetails].notes = notes;
                    // The adapter receives the row marked as new, together with its freshly
                    // generated itemGUID.
                    detailsRow[indexDetails].isNew = true;

                    // Rebuilds the adapter with the row count that now includes the new row.
                    // Because the adapter field is replaced right away, the selection below
                    // applies to the new adapter.
                    reloadDetails(false);
                    adapter.setSelect(detailsRow[indexDetails].itemGUID);
                }
            } finally {
                if (c != null)
                    c.close();
            }

            reloadTotal();
        } catch (Exception e) {
            Global.addError("126", e);
        }
        reloadTotal();
        return true;
    }

    /**
     * Shows only the net balance, on whichever side is larger. For example, credit 300 and debit
     * 120 gives 180 in the credit box and an empty debit box. Equal totals put a zero amount in
     * the debit box.
     */
    public void reloadTotal() {
        try {
            if (isLoadDetails) {
                double credit = adapter.getTotalCredit(),
                        debit = adapter.getTotalDebit();
                if (credit > debit) {
                    editCreditTotal.setText(ArbDbFormat.price(credit - debit));
                    editDebitTotal.setText("");
                } else {
                    editCreditTotal.setText("");
                    editDebitTotal.setText(ArbDbFormat.price(debit - credit));
                }
                editCreditTotal.setTextColor(0xff1b5d1b);
                editDebitTotal.setTextColor(0xff0000ff);
            }
        } catch (Exception e) {
            Global.addError("305", e);
        }
    }

    public class save_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickSave(v);
        }
    }

    public void clickOriginItems(View v) {

    }

    public void clickSave(View v) {
        saveAll(false);
    }

    /**
     * An account still chosen on the entry line is first added as a row. If that row fails
     * validation, nothing is saved.
     */
    public void saveAll(final boolean isClose) {
        if (!editAccountsItems.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            if (!addRowItems(true))
                return;

        showDialogWait(R.string.save_please_wait);

        // The save runs off the UI thread. adapter.saveDetails runs between transactionBegin and
        // transactionSuccess, and any exception rolls back the whole save.
        new Thread() {

            public void run() {
                try {
                    Global.isCheckConnect(MovementFund.this);
                    Global.con().transactionBegin();
                    adapter.saveDetails();

                    Global.con().transactionSuccess();
                } catch (Exception e) {
                    Global.con().transactionRollback();
                    Global.addError("275", e);
                    Global.isCheckConnect(MovementFund.this);
                } finally {
                    closeDialogWait();
                    // After closing the wait dialog, it either leaves the screen (when called from
                    // saveChange) or reloads, so rows marked new are read back from the database.
                    if (isClose) {
                        quit();
                    } else {
                        reload();
                    }

                }
            }
        }.start();
    }

    public class refresh_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickRefresh(v);
        }
    }

    public void clickRefresh(View v) {
        reload();
    }

    /**
     * Uses whatever header account is currently selected. It is called by the date watcher, the
     * refresh button, and after saving.
     */
    public void reload() {
        showDialogWait(R.string.loading_please_wait);

        new Thread() {

            public void run() {
                try {
                    reload(editAccounts.getGUID());
                } catch (Exception e) {
                    Global.addError("275", e);
                } finally {
                    closeDialogWait();
                }
            }
        }.start();
    }

    public void reloadThread(final String accGUID) {
        showDialogWait(R.string.loading_please_wait);
        new Thread() {
            public void run() {
                try {
                    reload(accGUID);
                } catch (Exception e) {
                    Global.addError("275", e);
                } finally {
                    closeDialogWait();
                }
            }
        }.start();
    }

    /**
     * Resets the row count first, so the adapter starts with no local rows. Rows that were added
     * but not saved are discarded.
     */
    public void reload(String accGUID) {
        indexDetails = -1;
        reloadDetails(accGUID, true);
    }

    @Override
    public void saveChange() {

        super.saveChange();
        try {
            saveAll(true);
        } catch (Exception e) {
            Global.addError("275", e);
        }
    }

    public class print_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    public void clickPrint(View v) {
        clickPrintFund(false);
    }

    private class print_latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            clickPrintFund(true);
            return true;
        }
    }


    /**
     * Follows the same add-then-save path as saveAll, then prints only if the transaction
     * committed.
     */
    public void clickPrintFund(final boolean isLatinName) {
        if (!editAccountsItems.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            if (!addRowItems(true))
                return;

        showDialogWait(R.string.save_please_wait);

        new Thread() {

            public void run() {
                boolean isSaveTure = true;
                try {
                    Global.isCheckConnect(MovementFund.this);
                    Global.con().transactionBegin();
                    sleep(1);
                    adapter.saveDetails();
                    isSaveTure = true;
                    Global.con().transactionSuccess();
                } catch (Exception e) {
                    Global.con().transactionRollback();
                    Global.addError("275", e);
                    Global.isCheckConnect(MovementFund.this);
                    isSaveTure = false;
                } finally {
                    closeDialogWait();
                    // reload starts its own thread, and printing begins here without waiting for
                    // that reload to finish.
                    reload();
                    if (isSaveTure) {
                        printFund(isLatinName);
                    }
                }
            }
        }.start();
    }

    /**
     * Prints Setting.countPrint copies, with at least 1. The header text is the bond name, the
     * date text and the account name, each followed by a semicolon.
     */
    public void printFund(boolean isLatinName) {
        int count = Setting.countPrint;
        if (count < 1)
            count = 1;
        for (int i = 0; i < count; i++) {
            Global.printerGlobal.printFund(this, adapter,
                    bondName + ";" + editDate.getText() + ";" + editAccounts.getName() + ";",
                    isLatinName, Global.userGUID);
        }
    }

    private class card_click implements View.OnClickListener {

        public void onClick(View view) {
            // The tag set in startSetting tells the three cards apart. The arrow cards only move
            // the date, and the date watcher then triggers the reload.
            int card = (Integer) view.getTag();
            if (card == menuID) {
                close();
            } else if (card == leftID) {
                if (typeBond == Const.typeMovementEmployee)
                    editDate.incMonth(-1);
                else
                    editDate.incDay(-1);
            } else if (card == rightID) {
                if (typeBond == Const.typeMovementEmployee)
                    editDate.incMonth(1);
                else
                    editDate.incDay(1);
            }
        }
    }


}
