/*
 * Runs an Android form for entering and editing bonds: a header row with number, date and notes,
 * plus a list of debit/credit detail lines. Lines typed into the item fields are appended to the
 * in-memory detailsRow array. BondsAdapter is rebuilt from that array each time, and the totals
 * fields are refreshed from it. On save, the header is inserted or updated with a bound SQL
 * statement, then the adapter writes the detail lines under the header's GUID. Entry bonds
 * (isEntryBonds) must balance and carry no header account. Other bonds must have a header account
 * and store bondGUID as BondsPatternsGUID.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class BondsGeneral extends BondsBase {

	/**
	 * Rebuilt by every reloadDetails call, so any reference to it taken earlier goes stale after a
	 * line is added or a record is loaded.
	 */
	public BondsAdapter			bondsAdapter;

    public ArbDbButton			butOrigin;
    /**
     * Bound as the BondsPatternsGUID column on insert and update; only used when isEntryBonds is
     * false.
     */
    public String               bondGUID = "";
    public String               bondName = "";
	/**
	 * GUID put into the header account field at the end of startSetting, for bonds that are not
	 * entry bonds.
	 */
	public String			    accountDef = "";
	/**
	 * When false, startSetting hides the debit column, its label and its input field; the flag is
	 * also passed to BondsAdapter.
	 */
	public boolean				isDebit = true;
	public boolean				isCredit = true;
	/**
	 * Switches the screen between entry bonds and other bonds. It decides whether the header
	 * account is shown and required, whether totals must balance before saving, and which of the
	 * two GUID slots carries the header GUID.
	 */
	public boolean				isEntryBonds = false;
	private CalendarEdit		editDate;
	private AccountsEdit 		editAccounts;
	private AccountsEdit 		editAccountsItems;
	public ArbDBEditText 		editNotesItems;
    private ArbDBEditText 		editDebit;
    private ArbDBEditText 		editCredit;
    private ArbDBEditTotal		editCreditTotal;
    private ArbDBEditTotal		editDebitTotal;
    /**
     * Guards the two TextWatchers so that a change in one amount field clears the other. It is
     * dropped to false while the clearing setText runs, so the second watcher does not clear the
     * first field in turn. It is only set to true at the end of startSetting.
     */
    private boolean				isEditDetails = false;
    /**
     * Compared with Const.typeEntryStart: in that case the date field starts at the year start and
     * new headers get Number 0.
     */
    public int         	        typeEntryBonds = 0;

    /**
     * Index of the last filled slot in detailsRow; -1 means no lines are held in memory. For
     * example, after two added lines it is 1 and the adapter receives 2 rows.
     */
    private int					indexDetails = -1;
    /**
     * Fixed-capacity store for the detail lines added on this screen; slots 0..indexDetails are
     * valid.
     */
    private DetailsBondsAdapter.TListBonds[] detailsRow = new DetailsBondsAdapter.TListBonds[1000];


    /**
     * Creates a fresh adapter over the first indexDetails + 1 rows of detailsRow. Entry bonds pass
     * currentGuid in the first GUID slot and the all-zero GUID in the second; other bonds reverse
     * the two. saveDetails uses the same ordering.
     */
    public void reloadDetails(boolean isStart) {
        try {
            ListView list = (ListView) findViewById(R.id.listDetails);
            if (isEntryBonds) {
                bondsAdapter = new BondsAdapter(this, list, detailsRow, indexDetails + 1, this.currentGuid, "00000000-0000-0000-0000-000000000000", isDebit, isCredit, isStart);
            } else {
                bondsAdapter = new BondsAdapter(this, list, detailsRow, indexDetails + 1, "00000000-0000-0000-0000-000000000000", this.currentGuid, isDebit, isCredit, isStart);
            }
            list.setAdapter(bondsAdapter);
        } catch (Exception e) {
            Global.addError("154", e);
        }
    }


    /**
     * Wires every view and listener before calling super.startSetting. After that it resets the
     * detail list and only then enables the debit/credit mutual clearing, so setting up the views
     * cannot clear an amount.
     */
    @Override
    public void startSetting() {
        try {
            // Tells the base form which columns act as the card's code and name: the bond number
            // and its date.
            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";
            isLatinCard = false;
            isImageCard = false;
            isColorCard = false;
            isSearchButton = true;
            
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);
            if (typeEntryBonds == Const.typeEntryStart) {
                editDate.startYear();
            }
            // Entry bonds have no header account, so both the account field and its label are
            // hidden and editAccounts stays null. Every later use of editAccounts is guarded by
            // !isEntryBonds.
            if (!isEntryBonds) {
                editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
                editAccounts.textViewID = R.id.textAccounts;
                editAccounts.execute(this);
            } else {
                findViewById(R.id.textAccounts).setVisibility(View.GONE);
                findViewById(R.id.editAccounts).setVisibility(View.GONE);
            }
            
            ArbDbButton butPrint = (ArbDbButton)findViewById(R.id.butPrint);
            butPrint.setOnClickListener(new print_clicker());
            // A long press prints the Latin variant; a normal click prints the default one.
            butPrint.setOnLongClickListener(new print_latin_clicker());
            butPrint.setImage(this, R.drawable.but_print);

            ArbDbButton butSave = (ArbDbButton)findViewById(R.id.butSave);
            butSave.setOnClickListener(new save_clicker());
            butSave.setImage(this, R.drawable.but_save);
            
            ArbDbButton buttonAddItems = (ArbDbButton)findViewById(R.id.buttonAddItems);
            buttonAddItems.setOnClickListener(new add_items_clicker());
            buttonAddItems.setImage(this, R.drawable.but_add);
            
            butOrigin = (ArbDbButton)findViewById(R.id.butOrigin);
            butOrigin.setOnClickListener(new origin_clicker());
            butOrigin.setImage(this, R.drawable.but_bond);
            
            // Account picker for the line being entered, separate from the header account picker
            // above.
            editAccountsItems = (AccountsEdit) findViewById(R.id.editAccountsItems);
            editAccountsItems.textViewID = R.id.textAccountsItems;
            editAccountsItems.execute(this);
            
            editDebitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            editCreditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            editDebit = (ArbDBEditText) findViewById(R.id.editDebit);
            editCredit = (ArbDBEditText) findViewById(R.id.editCredit);
            
            editNotesItems = (ArbDBEditText) findViewById(R.id.editNotesItems);
            
            editDebit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isEditDetails) {
                        isEditDetails = false;
                        editCredit.setText("");
                        isEditDetails = true;
                    }
                }
            });
            editCredit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isEditDetails) {
                        isEditDetails = false;
                        editDebit.setText("");
                        isEditDetails = true;
                    }
                }
            });
            
            // Hides whole amount columns for bond types that only post one side.
            if (!isDebit) {
            	findViewById(R.id.layoutDebit).setVisibility(View.GONE);
            	findViewById(R.id.textDebitItem).setVisibility(View.GONE);
                findViewById(R.id.editDebit).setVisibility(View.GONE);
            }
            if (!isCredit) {
            	findViewById(R.id.layoutCredit).setVisibility(View.GONE);
            	findViewById(R.id.textCreditItem).setVisibility(View.GONE);
            	findViewById(R.id.editCredit).setVisibility(View.GONE);
            }

            
            super.startSetting();

            // Starts with no detail lines; reloadDetails(true) builds the adapter with zero
            // in-memory rows.
            indexDetails = -1;
            reloadDetails(true);
            isEditDetails = true;
            
        	if (!isEntryBonds) {
        		editAccounts.setGUID(accountDef);
        	}
            startChangeCard();
        } catch (Exception e) {
            Global.addError("469", e);
        }
    }

    @Override
    public void clearRow() {
    	super.clearRow();
    	
        try {
            indexDetails = -1;
        	editNotes.setText("");

            editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
            editDebit.setText("");
            editCredit.setText("");
            editNotesItems.setText("");
            reloadDetails(true);
            reloadTotal();
            startChangeCard();
        } catch (Exception e) {
            Global.addError("489", e);
        }

    }

	/**
	 * The three save entry points first add any line still sitting in the item fields, silently
	 * (isMes false). A typed but not yet added line is therefore included in the save; an invalid
	 * one is simply ignored.
	 */
	@Override
	public void addRowMaster(View view, boolean isClear, boolean isRefresh ) {
		addRowItems(false);
		super.addRowMaster(view, isClear, isRefresh);
	}

	@Override
	public void modifiedRowMaster(View view, boolean isClear, boolean isRefresh ) {
		addRowItems(false);
		super.modifiedRowMaster(view, isClear, isRefresh);
	}
	
	@Override
	public void clickSave(View v) {
		addRowItems(false);
		super.clickSave(v);
	}
	
	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
		boolean result = true;

        try {
            if (isEntryBonds && !checkTotal()) {
                Global.showMes(R.string.meg_indus_unbalanced);
                result = false;
            } else if (bondsAdapter.getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                result = false;
            } else {
                super.addRow(isClear, isRefresh);

                // Next number is one past the current maximum for this table and filter, e.g. a
                // maximum of 41 gives 42; opening-balance bonds always use 0.
                int Number = ArbDbGlobal.getMaxNumber(tableName, this.whereField) + 1;
                String Date = editDate.getDate();
                if (typeEntryBonds == Const.typeEntryStart) {
                    Number = 0;
                    Date = editDate.getDate();
                }
                String GUID = Global.newGuid();
                String Notes = editNotes.getStr();
                String AccountGUID = "00000000-0000-0000-0000-000000000000";
                if (!isEntryBonds) {
                    AccountGUID = editAccounts.getGUID();
                    if (AccountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        Global.showMes(R.string.meg_check_account);
                        return false;
                    }
                    // checkDetails is given the header account, and its false result is reported
                    // with the same message as a missing account.
                    if (!bondsAdapter.checkDetails(AccountGUID)) {
                        Global.showMes(R.string.meg_check_account);
                        return false;
                    }
                }
                this.lastSaveGuid = GUID;

                // Column list and placeholder count must stay in step. Non-entry bonds bind 8
                // values: Number 1, GUID 2, Date 3, Notes 4, ModifiedDate 5, UserGUID 6,
                // BondsPatternsGUID 7, AccountGUID 8. Entry bonds bind only the first 6.
                String queryStr = " insert into " + tableName + "  (Number, GUID, Date, Notes, ModifiedDate, UserGUID";
                if (!isEntryBonds) {
                    queryStr += ", BondsPatternsGUID, AccountGUID";
                }
                queryStr += " )";
                queryStr += " values ";
                if (!isEntryBonds) {
                    queryStr += " (?, ?, ?, ?, ?, ?, ?, ?) ";
                } else {
                    queryStr += " (?, ?, ?, ?, ?, ?) ";
                }
                ArbDbStatement stat = Global.con().compileStatement(queryStr);
                int cIndex = 1;
                stat.bindInt(cIndex, Number);
                cIndex++;
                stat.bindGuid(cIndex, GUID);
                cIndex++;
                stat.bindDate(cIndex, Date);
                cIndex++;
                stat.bindStr(cIndex, Notes);
                cIndex++;
                stat.bindDateTime(cIndex, Global.getDateTimeNow());
                cIndex++;
                stat.bindGuid(cIndex, Global.userGUID);
                if (!isEntryBonds) {
                    cIndex++;
                    stat.bindGuid(cIndex, bondGUID);
                    cIndex++;
                    stat.bindGuid(cIndex, AccountGUID);
                }
                stat.executeInsert();

                // Details are written after the header insert, keyed by the new GUID in the slot
                // matching the bond kind.
                if (isEntryBonds) {
                    bondsAdapter.saveDetails(GUID, "00000000-0000-0000-0000-000000000000", Date);
                } else {
                    bondsAdapter.saveDetails("00000000-0000-0000-0000-000000000000", GUID, Date);
                }

                this.currentGuid = GUID;
                // currentGuid is always moved to the new record, but currentNumber is only updated
                // when the form is not cleared, or when a refresh is asked for.
                if (!isClear || isRefresh) {
                    this.currentGuid = GUID;
                    this.currentNumber = Number;
                }

                Global.showMes(R.string.meg_added_successfully);
            }
        } catch (Exception e) {
            throw e;
        }
		
		return result;
	}
	
	@Override
	public void afterAdd(boolean isClear, boolean isRefresh) {
		super.afterAdd(isClear, isRefresh);

		// Posted to the UI thread because it touches views. With isNewAfterSave set, a clearing
		// save starts a blank card; otherwise a refreshing save reloads the just-saved record from
		// the database.
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        try {
		            if (isClear && ArbDbSetting.isNewAfterSave) {
		                clearRow();
		            } else {
		                if (isRefresh && !ArbDbSetting.isNewAfterSave) {
		                    getRecord(currentGuid);
		                    stateButton();
		                }
		            }
	                startChangeCard();
		        } catch (Exception e) {
		            Global.addError("489", e);
		        }
		    }
		});
	}
	
    @Override
    public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
        boolean result = true;
        
        if (isEntryBonds && !checkTotal()) {
            Global.showMes(R.string.meg_indus_unbalanced);
            result = false;
        } else if (bondsAdapter.getTotalRows() == 0) {
            Global.showMes(R.string.meg_no_details);
            result = false;
        } else {
            super.modifiedRow(isClear, isRefresh);

            String Date = editDate.getDate();
            String Notes = editNotes.getStr();
            String AccountGUID = "00000000-0000-0000-0000-000000000000";
            if (!isEntryBonds) {
            	AccountGUID = editAccounts.getGUID();
                if (AccountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }
                if (!bondsAdapter.checkDetails(AccountGUID)) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }
            }
            this.lastSaveGuid = currentGuid;

            // Placeholder order: Date 1, Notes 2, ModifiedDate 3, UserGUID 4. For non-entry bonds,
            // BondsPatternsGUID 5 and AccountGUID 6 follow, and the WHERE GUID comes last, at 7 (5
            // for entry bonds).
            String queryStr = " update " + tableName + " set  Date = " + "?" + ", Notes = " + "?" + ", ModifiedDate = " + "?" + ", UserGUID = " + "?";
            if (!isEntryBonds) {
                queryStr += " , BondsPatternsGUID = ?, AccountGUID = ?";
            }
            queryStr += " where GUID = ? ";
            ArbDbStatement stat = Global.con().compileStatement(queryStr);
            int cIndex = 1;
            stat.bindDate(cIndex, Date);
            cIndex++;
            stat.bindStr(cIndex, Notes);
            cIndex++;
            stat.bindDateTime(cIndex, Global.getDateTimeNow());
            cIndex++;
            stat.bindGuid(cIndex, Global.userGUID);
            if (!isEntryBonds) {
                cIndex++;
                stat.bindGuid(cIndex, bondGUID);
                cIndex++;
                stat.bindGuid(cIndex, AccountGUID);
            }
            cIndex++;
            stat.bindGuid(cIndex, currentGuid);
            stat.executeUpdate();

            // Details are written again with the same GUID slot rule used in addRow and
            // reloadDetails.
            if (isEntryBonds) {
                bondsAdapter.saveDetails(currentGuid, "00000000-0000-0000-0000-000000000000", Date);
            } else {
                bondsAdapter.saveDetails("00000000-0000-0000-0000-000000000000", currentGuid, Date);
            }
            
            Global.showMes(R.string.meg_update_successfully);
        }

        return result;
    }
    
    @Override
    public void afterModified(boolean isClear, boolean isRefresh) {
        super.afterModified(isClear, isRefresh);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only clears the form after a modify when the isNewAfterModified setting is
                    // on; otherwise the edited record stays displayed.
                    if (isClear && ArbDbSetting.isNewAfterModified) {
                        clearRow();
                    }
                    startChangeCard();
                } catch (Exception e) {
                    Global.addError("489", e);
                }
            }
        });
    }

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		
        try {
            // Drops the in-memory lines, so the rebuilt adapter gets zero rows from detailsRow.
            indexDetails = -1;
            
            String whereStr = " where GUID = '" + guid + "'";
            String queryStr = " select Number, Date, Notes";
            if (!isEntryBonds) {
                queryStr += ", AccountGUID";
            }
            queryStr += " from " + tableName;
            queryStr += whereStr;
            // The base class's whereField filter is added, so a GUID outside the current filter
            // loads nothing.
            if (!this.whereField.equals("")) {
                queryStr += " and " + this.whereField;
            }
            final ArbDbCursor c = Global.con()
                    .rawQuery(queryStr);
            c.moveToFirst();
            if (!c.isAfterLast()) {
            	runOnUiThread(new Runnable() {
		             @Override
		             public void run() {
		                 try {
		                	String Date = c.getDate("Date");
		             		editDate.setDate(Date);

		                    if (!isEntryBonds) {
			                    String AccountGUID = c.getGuid("AccountGUID");
			                    editAccounts.setGUID(AccountGUID);
		                    }

		                    editNotes.setText(c.getStr("Notes"));

		                    if (c != null) c.close();

		                    reloadDetails(true);
		                    
		                    reloadTotal();
		                    startChangeCard();
		                } catch (Exception e) {
		                    Global.addError("566", e);
		                }
		             }
            	});
            } else {
                c.close();
            }
        } catch (Exception e) {
            Global.addError("567", e);
        }
	}

	
    public void clickAddItems(View v) {
        addRowItems(true);
    }
    
    /**
     * Validates the item fields and appends one line. A valid line needs an account and exactly
     * one positive side: Debit 50 with Credit 0 passes, 50 and 20 is rejected, and 0 and 0 is
     * rejected because the amounts are equal. isMes controls whether rejections are shown to the
     * user.
     */
    public void addRowItems(boolean isMes) {
    	try {
	    	double Debit = editDebit.getDouble();
	    	double Credit = editCredit.getDouble();
	    	String Notes = editNotesItems.getStr();
	    	String guidAcc = editAccountsItems.getGUID();
	    	
			if (guidAcc.equals("00000000-0000-0000-0000-000000000000")) {
		    	if (isMes) Global.showMes(R.string.meg_check_account);
			} else if ((Debit > 0.0 && Credit > 0.0) || Debit == Credit) {
		    	if (isMes) Global.showMes(R.string.meg_check_amount);
			} else {
				// Inputs are cleared only after a successful append, ready for the next line.
				if (addItems(guidAcc, Debit, Credit, Notes)) {
			    	editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
			    	editDebit.setText("");
			    	editCredit.setText("");
			    	editNotesItems.setText("");
	                reloadTotal();
				}
			}
    	} catch (Exception e) {
            Global.addError("162", e);
        }
    }

    /**
     * Looks up the account's display name, fills the next detailsRow slot, and gives it a fresh
     * GUID and a 1-based Number. The first line goes to slot 0 with Number 1. The adapter is then
     * rebuilt and the new line selected. No slot is used when the account lookup returns no row.
     */
    private boolean addItems(String guidAcc, double Debit, double Credit, String Notes) {
        try {
            final String queryStr = " select GUID, " + Global.getFieldName() + " as Name from Accounts "
                    + " where GUID = '" + guidAcc + "'";

            ArbDbCursor c = null;
            try {
                // Uses the synchronous connection, unlike the header queries, which use
                // Global.con().
                c = Global.conSync().rawQuery(queryStr);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    indexDetails++;
                    detailsRow[indexDetails] = new DetailsBondsAdapter.TListBonds();
                    detailsRow[indexDetails].Number = indexDetails + 1;
                    detailsRow[indexDetails].guid = Global.newGuid();
                    detailsRow[indexDetails].accGUID = c.getGuid("GUID");
                    detailsRow[indexDetails].accName = c.getStr("Name");
                    detailsRow[indexDetails].debit = Debit;
                    detailsRow[indexDetails].credit = Credit;
                    detailsRow[indexDetails].notes = Notes;

                    reloadDetails(false);
                    bondsAdapter.setSelect(detailsRow[indexDetails].guid);
                }
            } finally {
                if (c != null)
                    c.close();
            }
            reloadTotal();
        } catch (Exception e) {
            Global.addError("157", e);
        }
        return true;
    }
    
    /**
     * Compares the totals as formatted price strings, so differences smaller than the display
     * precision count as balanced. Balanced totals show blue credit and green debit; unbalanced
     * totals turn both red.
     */
    public void reloadTotal() {
    	try {
	    	double creditTotal = bondsAdapter.getTotalCredit();
	    	double debitTotal = bondsAdapter.getTotalDebit();
	    	editCreditTotal.setText(ArbDbFormat.price(creditTotal));
	    	editDebitTotal.setText(ArbDbFormat.price(debitTotal));
	    	if (ArbDbFormat.price(creditTotal).equals(ArbDbFormat.price(debitTotal))) {
	    		editCreditTotal.setTextColor(Color.BLUE);
	    		editDebitTotal.setTextColor(Color.rgb(6, 144, 6));
	    	} else {
	    		editCreditTotal.setTextColor(Color.RED);
	    		editDebitTotal.setTextColor(Color.RED);
	    	}
    	} catch (Exception e) {
            Global.addError("570", e);
    	}
    }

    /**
     * The display refresh is posted to the UI thread, while the balance result is computed
     * directly from the adapter on the calling thread. It returns false if anything throws.
     */
    private boolean checkTotal() {
    	boolean result = false;
        try {
        	runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	            	 reloadTotal();
	             }
	         });

	    	double creditTotal = bondsAdapter.getTotalCredit();
	    	double debitTotal = bondsAdapter.getTotalDebit();
	    	result = ArbDbFormat.price(creditTotal).equals(ArbDbFormat.price(debitTotal));
        } catch (Exception e) {
            Global.addError("536", e);
        }
        return result;
    }

    @Override
    public void deleteRow() throws Exception {
    	bondsAdapter.deleteDetails(currentGuid);
    	
        super.deleteRow();
    }

    
    /**
     * Adds any pending line, shows a wait dialog, then saves and prints on a background thread.
     * Held edits (isModifiedHold) are first saved through addOrModified inside one transaction,
     * and printing only happens if that save succeeds.
     */
    public void clickPrintBond(View view, boolean printLatin) {
    	addRowItems(false);
    	
        try {
            // Copied into a final local so the anonymous Thread can read it.
            final boolean printLatin2 = printLatin;
            showDialogWait(view, R.string.print_please_wait);
	        new Thread() { public void run() {
                boolean isPrintTrue = false;
                String isPrintGUID = currentGuid;
                try {
                    ArbDbGlobal.isCheckConnect(BondsGeneral.this);
                    ArbDbGlobal.con().transactionBegin();
                    if (!isModifiedHold) {
                        isPrintTrue = true;
                        isPrintGUID = currentGuid;
                    } else {
                        if (addOrModified(false, false)) {
                            isPrintTrue = true;
                            isPrintGUID = currentGuid;
                        }
                    }
                    ArbDbGlobal.con().transactionSuccess();
                } catch (Exception e) {
                    Global.addError("461", e);
                    ArbDbGlobal.con().transactionRollback();
                    ArbDbGlobal.isCheckConnect(BondsGeneral.this);
                    // The finally block still runs after this return, so the wait dialog is closed
                    // on failure too; isPrintTrue may already be true here.
                    return;
                } finally {
                    if (isPrintTrue) {
                        // Prints, then reloads the printed record and refreshes the card and
                        // button states.
                        printBond(printLatin2, Global.userGUID);
                        getRecord(isPrintGUID);
                        startChangeCard();
                        stateButton();
                    }
                    closeDialogWait(view);
                }
            }}.start();
        } catch (Exception e) {
            Global.addError("275", e);
        }
    }
    
    public void clickPrint(View v) {
        clickPrintBond(v, false);
    }
    
    /**
     * Plain click on the print button: default layout.
     */
    public class print_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrint(v);
          }
    }
    private class print_latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click event follows it.
            clickPrintBond(v, true);
            return true;
        }
    }
    public class add_items_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickAddItems(v);
          }
    }
    /**
     * Routes through clickSave, which first adds any pending line.
     */
    public class save_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
          }
    }
    public class origin_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickOrigin(v);
          }
    }

    /**
     * Target of butOrigin's click listener; its body is empty, so the button currently has no
     * effect.
     */
    public void clickOrigin(View v) {
    	
    }
}
