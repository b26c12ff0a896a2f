/*
 * Drives a bill-editing screen on top of BillsBase, covering the date, account, customer, store,
 * payment type, notes and totals. startSetting wires the search edits and the payment spinner.
 * After that, changePayment, changeCustomers and changeAccounts keep the account and customer in
 * step, and the isChangeCustomers flag stops one handler's setGUID call from setting off the
 * other. Saving goes from addRow or modifiedRow into saveBill, which validates and then calls
 * addRowBill or modifiedRowBill. getRecord loads a stored bill on the UI thread and decides
 * whether it may be saved. Printing saves inside a database transaction on a background thread,
 * and setViewRestBill collapses header rows in steps kept in Setting.indexViewBill.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosBillsAdapter;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BillsGeneral extends BillsBase  {

//====================================================================
    public  int     billType            = 0;
    /**
     * Pattern GUID passed unchanged to addRowBill and modifiedRowBill on every save.
     */
    public  String  billsPatternsGUID   = "00000000-0000-0000-0000-000000000000";
    public  String  billName            = "";
    /**
     * Account put into editAccounts when the payment type is cash, in changePayment and
     * changeCustomers.
     */
    public  String  defCashAccGUID      = "00000000-0000-0000-0000-000000000000";
    /**
     * Account put into editAccounts when the payment type is bank.
     */
    public  String  defBankAccGUID      = "00000000-0000-0000-0000-000000000000";
    /**
     * Preset as the account in startSetting, but only when billType is 2.
     */
    public  String  defBillAccGUID      = "00000000-0000-0000-0000-000000000000";
    /**
     * Store preset in editStores by startSetting; saveBill refuses to save while the store is the
     * zero GUID.
     */
    public  String  defStoreGUID        = "00000000-0000-0000-0000-000000000000";
    /**
     * Entry bond linked to the loaded bill; the zero GUID means none, which hides the entry bonds
     * button in changeEntry.
     */
    public  String  entryGUID           = "00000000-0000-0000-0000-000000000000";

    private AccountsEdit   editAccounts;
    private CustomersEdit  editCustomers;
    private StoresEdit     editStores;
    private PaymentSpinner spinnerPayment;
	/**
	 * Guard flag: while true, changePayment, changeCustomers and changeAccounts do nothing. Code
	 * sets it around its own setGUID calls so that filling one field does not rewrite the other.
	 */
	private boolean        isChangeCustomers    = false;

	/**
	 * Tag values on the two header arrows; details_click maps posUpID to setViewRestBill(-1) and
	 * posDownID to setViewRestBill(1).
	 */
	private final int      posUpID  = 6;
	private final int      posDownID  = 7;

//====================================================================
    @Override
    public void startSetting() {
        try {
            isSearchButton          = true;
            isImageCard             = true;
            // The date editor is assigned to a field declared outside this class and must be
            // executed before use, like the other search edits below.
            editDate            = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);

            editAccounts       = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.textViewID = R.id.textAccounts;
            editAccounts.execute(this);
            // For billType 2 the cleared account is then preset to defBillAccGUID; every other
            // type starts with no account.
            editAccounts.clear();
            if (billType == 2) {
                editAccounts.setGUID(defBillAccGUID);

            } else {
                editAccounts.clear();

            }
            editCustomers      = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.textViewID = R.id.textCustomers;
            editCustomers.execute(this);
            editCustomers.clear();

            editStores          = (StoresEdit) findViewById(R.id.editStores);
            editStores.textViewID = R.id.textStores;
            editStores.execute(this);
            editStores.setGUID(defStoreGUID);

            spinnerPayment      = (PaymentSpinner) findViewById(R.id.spinnerPayment);
            spinnerPayment.execute(this);
            // caption
            TextView textExtra   = (TextView) findViewById(R.id.textExtra);
            textExtra.setText(Global.getNameExtra());

            startButton(true);

            // The base setup runs before any change listener is attached, so anything it sets on
            // these widgets reaches none of the handlers below.
            super.startSetting();

            isChangeCustomers = true;

            editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String find) {
                    changeCustomers(guid);
                }
            });

            editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String find) {
                    changeAccounts(guid);
                }
            });

            spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changePayment();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

			// Each arrow layout carries its tag so that one details_click instance can tell up
			// from down.
			LinearLayout layoutPosUpView   = (LinearLayout) findViewById(R.id.layoutPosUpView);
			layoutPosUpView.setTag(posUpID);
			layoutPosUpView.setOnClickListener(new details_click());

			LinearLayout layoutPosDownView   = (LinearLayout) findViewById(R.id.layoutPosDownView);
			layoutPosDownView.setTag(posDownID);
			layoutPosDownView.setOnClickListener(new details_click());

			if (!Setting.isShowTax) findViewById(R.id.layoutTax).setVisibility(View.GONE);
			if (!Setting.isShowDisc) findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			if (!Setting.isShowExtra) findViewById(R.id.layoutExtra).setVisibility(View.GONE);

			// The net row is hidden only when tax, discount and extra are all hidden, since there
			// is nothing left to net.
			if (!(Setting.isShowTax) && !(Setting.isShowDisc) && !(Setting.isShowExtra)) {
				findViewById(R.id.layoutNet).setVisibility(View.GONE);
			}
			isChangeCustomers = false;

            startChangeCard();

            // For input bills the customer label reads as supplier; the same CustomersEdit field
            // is still used.
            if (isInput) {
                TextView textCustomers   = (TextView) findViewById(R.id.textCustomers);
                textCustomers.setText(Global.getLang(R.string.supplier));
            }

			// An argument of 0 applies the stored collapse level without changing or saving it.
			setViewRestBill(0);

            // Simplified mode locks the store to the default set above.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
                findViewById(R.id.textStores).setEnabled(false);
				editStores.setReadOnly();
            }

        } catch (Exception e) {
            Global.addError("408", e);
        }
	}

    //--------------------------------------------------------------------
    private void changePayment () {
        try {
            // Bills of type 2 keep their preset account, so payment changes never touch it.
            if (billType != 2 && !isChangeCustomers) {
                int payment = spinnerPayment.getIndex();
                // The payment layout is shown only when both conditions hold: auto entry is on and
                // the payment type is futures.
                if (isAutoEntry && payment ==Const.paymentFuturesID) {
                    findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layoutPayment).setVisibility(View.GONE);
                }

                // With no customer chosen, only the payment layout changes. Otherwise cash maps to
                // the default cash account, bank to the default bank account, and any other type
                // to the customer's own account from the Customers table.
                if (!editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    // Set so that the onSetGuid of editAccounts, fired by setGUID, does not look
                    // up and replace the customer.
                    isChangeCustomers = true;
                    if (payment == Const.paymentCashID) {
                        editAccounts.setGUID(defCashAccGUID);

                    } else if (payment == Const.paymentBankID) {
                        editAccounts.setGUID(defBankAccGUID);

                    } else {
                        String hold  = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + editCustomers.getGUID() + "'");
                        editAccounts.setGUID(hold);
                    }
                    isChangeCustomers = false;
                }
            }
        } catch (Exception e) {
            Global.addError("520", e);
        }
    }

    //--------------------------------------------------------------------
	private void changeCustomers(String guid) {
		try {
            // Recorded before the guard, so lastCustGUID follows every customer change, including
            // ones made by code while the flag is set.
            lastCustGUID = guid;

            if (billType != 2 && !isChangeCustomers) {

                isChangeCustomers = true;
                // Same mapping as changePayment, except that it uses the newly picked customer
                // GUID and has no zero-GUID check.
                int payment = spinnerPayment.getIndex();
                if (payment == Const.paymentCashID) {
                    editAccounts.setGUID(defCashAccGUID);

                } else if (payment == Const.paymentBankID) {
                    editAccounts.setGUID(defBankAccGUID);

                } else {
                    String hold  = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + guid + "'");
                    editAccounts.setGUID(hold);
                }

                if (isAutoEntry && payment ==Const.paymentFuturesID) {
                    findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layoutPayment).setVisibility(View.GONE);
                }

                isChangeCustomers = false;
            }


		} catch (Exception e) {
            Global.addError("523", e);
        }
	}

    //--------------------------------------------------------------------
    private void changeAccounts (String guid) {
        try {
            if (!isChangeCustomers) {
                int payment = spinnerPayment.getIndex();
                // For cash the customer is left as it is. For any other type the customer whose
                // AccountGUID equals the chosen account is looked up and set, with the flag raised
                // so that changeCustomers does not answer back.
                if (payment != Const.paymentCashID) {
                    isChangeCustomers = true;
                    String hold = Global.conSync().getValueGuid("Customers", "GUID", "AccountGUID = '" +
                            guid + "'");
                    editCustomers.setGUID(hold);
                    isChangeCustomers = false;
                }
            }

        } catch (Exception e) {
            Global.addError("524", e);
        }
    }

    //--------------------------------------------------------------------
    @Override
    public void clearRow() {
        // The base clear runs first; this then resets the entry link and the import state, so a
        // cleared screen is saveable and shows neither extra button.
        super.clearRow();
        try {
            entryGUID               = "00000000-0000-0000-0000-000000000000";
            setTypeImport(false);
            reloadTotal();
            changeEntry();

            startChangeCard();

        } catch (Exception e) {
            Global.addError("407", e);
        }
    }
    //--------------------------------------------------------------------
    public void changeEntry() {
        try {
            // The zero GUID means no entry bond, so the button is hidden.
            if (entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                findViewById(R.id.butEntryBonds).setVisibility(View.GONE);

            } else {
                // Falls back to -1 when no EntryBonds row has this GUID, so the button then reads
                // ": -1".
                int number  = Global.con().getValueInt("EntryBonds", "Number",
                        "GUID = '" + entryGUID + "'", -1);
                ArbDbButton butEntryBonds = (ArbDbButton) findViewById(R.id.butEntryBonds);
                butEntryBonds.setText(Global.getLang(R.string.entry_bonds) + ": " + Integer.toString(number));
                butEntryBonds.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Global.addError("475", e);
        }
    }

    //--------------------------------------------------------------------
    @Override
    public void addRowMaster(View view, boolean isClear, boolean isRefresh) {
		// addItems(false) runs before the base method in all three save entry points (this one,
		// modifiedRowMaster and clickSave), so the base step always runs after it.
		addItems(false);
		super.addRowMaster(view, isClear, isRefresh);
    }

    //--------------------------------------------------------------------
    @Override
    public void modifiedRowMaster(View view, boolean isClear, boolean isRefresh) {
		addItems(false);
		super.modifiedRowMaster(view, isClear, isRefresh);
    }

    //--------------------------------------------------------------------
    @Override
    public void clickSave(View v) {
		addItems(false);
		super.clickSave(v);
    }

    //--------------------------------------------------------------------
    public boolean saveBill(boolean isClear, boolean isRefresh, boolean isAdd) {
		// Stays false on every validation failure or exception; only addRowBill or modifiedRowBill
		// can make it true.
		boolean t = false;
        try {
			// Checks run in order, and only the first failing one shows its message.
			if (getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);

			} else if (editNet.getDouble() + editPayment1.getDouble() < 0) {
				Global.showMes(R.string.mes_you_can_save_negative);

			} else {
				String accGUID      = editAccounts.getGUID();
				String custGUID     = editCustomers.getGUID();
                String storeGUID    = editStores.getGUID();
				// An account is required only when auto entry is on; a store is always required.
				if (isAutoEntry && accGUID.equals("00000000-0000-0000-0000-000000000000")) {
					Global.showMes(R.string.meg_check_account);

                } else if (storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_store);

				} else {
					BillTotal   billTotal   = getTotal();
					String      date        = editDate.getDate();
					String      notes       = editNotes.getStr();
					int         payment     = spinnerPayment.getIndex();

					if (isAdd) {
						// add
                        currentGuid = Global.newGuid();
						lastSaveGuid = currentGuid;

						runOnUiThread(new Runnable() {
							public void run() {
                                if (isImageCard) saveImage(currentGuid);
							}
						});

						t = addRowBill(isClear, isRefresh, currentGuid, date, billsPatternsGUID, payment,
                                notes, accGUID, custGUID, storeGUID, billTotal, false);

					} else {
						// modified
						runOnUiThread(new Runnable() {
							// Edits reuse the loaded currentGuid, so the image and the bill row
							// keep the GUID they already have.
							public void run() {
                                if (isImageCard) saveImage(currentGuid);
							}
						});
						lastSaveGuid = currentGuid;
						t = modifiedRowBill(isClear, isRefresh, currentGuid, date, billsPatternsGUID, payment,
                                notes, accGUID, custGUID, storeGUID, billTotal, false);
					}
				}
			}
		} catch (Exception e) {
			Global.addError("402", e);
		}
		return t;
    }

    //--------------------------------------------------------------------
    @Override
    public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
        // The base step runs first, and its return value is ignored; the result comes from
        // saveBill alone.
        super.addRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, true);
    }

    //--------------------------------------------------------------------
    @Override
    public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
        super.modifiedRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, false);
    }


    //--------------------------------------------------------------------
    public void setTypeImport (boolean isImport) {
		// An imported bill cannot be saved and offers the integrated billing button; a normal bill
		// is saveable and hides that button.
		boolean isSave;
		if (isImport) {
			isSave = false;
		} else {
			isSave = true;
		}

        if (isImport) {
            findViewById(R.id.butIntegratedBilling).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.butIntegratedBilling).setVisibility(View.GONE);
        }
		setStateSave(isSave);
    }

    //--------------------------------------------------------------------
    @Override
    public void getRecord(final String guid) {
        super.getRecord(guid);
        try {
            // GUID is the key for the row. When whereField is not empty it is added with "and", so
            // a row outside that filter is treated as not found.
            String where = " where GUID = '" + guid + "'";
            String sql   = " select Number, Date, PayType, Notes, CustAccGUID, CustGUID, StoreGUID, EntryGUID, IsImport, Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment from " + tableName;
            sql          = sql + where;
            if (!whereField.equals("")) {
                sql = sql + " and " + whereField;
            }

            // The cursor is read inside a UI-thread Runnable, so it must stay open until that
            // Runnable closes it; only the not-found branch closes it here.
            final ArbDbCursor c = Global.con().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        boolean isClosed = false;
                        try {
                            String date  = c.getDate("Date");
                            editDate.setDate(date);

                            editNotes.setText(c.getStr("Notes"));

                            // Raised so that setting the stored account and customer does not fire
                            // the handlers and replace the stored values.
                            isChangeCustomers = true;
                            String accGUID  = c.getGuid("CustAccGUID");
                            editAccounts.setGUID(accGUID);

                            String custGUID = c.getGuid("CustGUID");
                            editCustomers.setGUID(custGUID);

                            String storeGUID = c.getGuid("StoreGUID");
                            editStores.setGUID(storeGUID);

                            entryGUID   = c.getGuid("EntryGUID");
                            int payment = c.getInt("PayType");
                            // The spinner is positioned directly by the stored PayType index.
                            spinnerPayment.setSelection(payment);

                            setRowTotal(c);
                            boolean isImport = c.getBool("IsImport");

                            // The cursor is closed before the further database calls below;
                            // isClosed stops the catch block from closing it a second time.
                            if (c != null)
                                c.close();
                            isClosed = true;

                            if (isImport) {
                                setTypeImport(isImport);
                            } else {
                                // A non-imported bill can be saved only while no MoveStores row
                                // uses it as its from or to bill.
                                int count = Global.con().getCount("MoveStores",
                                        "BillFromGUID = '" + guid + "' or BillToGUID = '" + guid + "'");
                                boolean isSave = (count == 0);
                                setStateSave(isSave);
                            }

                            isChangeCustomers = false;

                            // After the header fields are filled, the items are cleared and the
                            // entry button, details and totals are reloaded in this order.
                            clearItems();
                            changeEntry();
                            reloadDetails(true);
                            reloadTotal();

                            startChangeCard();

                        } catch (Exception e) {
                            Global.addError("404", e);
                            try {
                                if (!isClosed) c.close();
                            } catch (Exception ex) {
                                Global.addError("404", ex);
                            }
                        }
                    }
                });
            } else {
                // No matching row: the cursor is closed and the screen is left as it was.
                c.close();
            }
        } catch (Exception e) {
            Global.addError("404", e);
        }
    }

    //--------------------------------------------------------------------
    @Override
    public void clickEntryBonds(View v) {
        Intent mInt = new Intent(this, EntryBonds.class);
        // Opens the entry bond linked to this bill as a general entry; entryGUID may be the zero
        // GUID when there is none.
        mInt.putExtra("GUID", entryGUID);
        mInt.putExtra("type", Const.typeEntryGeneral);
        startActivity(mInt);
    }

    //--------------------------------------------------------------------
    @Override
    public void clickIntegratedBilling(View v) {
        try {
            // Lists the Pos rows exported into this bill. Number also fills the Code and Hold
            // columns and DateTime fills Name, which is the column searched.
            String sql  = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, TypeBill from Pos ";
            sql         = sql + " where ExportGUID = '" + currentGuid + "'";
            final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
            PosBillsAdapter adapter = new PosBillsAdapter(null, searchTable.dialog, Global.con(), sql, true, "", "Name", -1);
            searchTable.execute(adapter);

            adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                @Override
                public void onSetRow(ArbDbClass.ArRow r) {
                    try {
                        String guid = r.guid;

                        Intent intent   = null;
                        // The picked Pos type chooses the screen: quick and touch2 open
                        // PosTouchBase, and sales opens PosSales. The Pos pattern GUID is passed
                        // along with the row GUID.
                        int type = Global.getTypePos(guid);
                        if (type == Const.typePosQuick) {
                            intent = new Intent(BillsGeneral.this, PosTouchBase.class);

                        } else if (type == Const.typePosSales) {
                            intent = new Intent(BillsGeneral.this, PosSales.class);

                        } else if (type == Const.typePosTouch2){
                            intent = new Intent(BillsGeneral.this, PosTouchBase.class);
                        }
                        intent.putExtra("GUID", guid);
                        String patternsGUID = Global.con().getValueGuid("Pos",
                                "PosPatternsGUID", "GUID = '" + guid + "'");
                        intent.putExtra("PatternsGUID", patternsGUID);
                        startActivity(intent);
                        searchTable.close();

                    } catch (Exception e) {
                        Global.addError("149", e);
                    }
                }
            });

        } catch (Exception e) {
            Global.addError("136", e);
        }
    }

    //--------------------------------------------------------------------
    @Override
    public void deleteRow() throws Exception {
        // The entry GUID is read from the stored row rather than the entryGUID field, and its bond
        // is deleted before the base class deletes the bill.
        String entryGUID = Global.con().getValueGuid(tableName, "EntryGUID", "GUID = '" +
                currentGuid + "'");
        deleteEntryBond(entryGUID);
        super.deleteRow();
    }

    //--------------------------------------------------------------------
    @Override
    public void clickPrintBill(final View view, final boolean isLatinName) {
		// The base call runs first, and addItems(false) runs before the background work starts.
		super.clickPrintBill(view, isLatinName);
        try {
			addItems(false);
            showDialogWait(view, R.string.print_please_wait);
            Thread thread=  new Thread() {
                @Override
                public void run() {
					boolean     isPrintTrue = false;
					// A bill with no pending changes is printed as it is; otherwise it must first
					// save through addOrModified inside the transaction, and nothing is printed if
					// that fails.
					String      currentGuidHold = currentGuid;
                    try {
                        Global.isCheckConnect(BillsGeneral.this);
                        Global.con().transactionBegin();
						if (!isModifiedHold) {
							isPrintTrue = true;
							currentGuidHold = currentGuid;
						} else {
							if (addOrModified(false, false)) {
								isPrintTrue = true;
								// Taken after the save, because adding a bill gives currentGuid a
								// new value.
								currentGuidHold = currentGuid;
							}
						}
						Global.con().transactionSuccess();

					} catch (Exception e) {
						Global.addError("419", e);
						// On any error the transaction is rolled back, so a failed save leaves no
						// partial rows and isPrintTrue stays false.
						Global.con().transactionRollback();
						Global.isCheckConnect(BillsGeneral.this);
                    } finally {
						// After a successful print the record is reloaded from the database and
						// the card and button states are refreshed.
						if (isPrintTrue) {
							printBill(isLatinName, Global.userGUID);
							getRecord(currentGuidHold);
							startChangeCard();
							stateButton();
						}

						// The wait dialog is closed whether the save and print succeeded or not.
						closeDialogWait(view);
                    }
                }
            };
            thread.start();

        } catch (Exception ex) {
            Global.addError("275", ex);
        }
    }

    //--------------------------------------------------------------------
	@Override
    public void restartIntegrate() {
		super.restartIntegrate();
		try {
			// A dialog the back key cannot dismiss, offering three choices: OK, Cancel, or Print
			// the merge.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Global.getLang(R.string.meg_want_cancel_merger));
			builder.setCancelable(false);
			builder.setPositiveButton(Global.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						 // OK unlinks every Pos row exported into this bill, resetting IsExport
						 // and ExportGUID, then deletes the bill and starts a new one.
						 Global.con().execute("update Pos set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000" +
                                "' where ExportGUID = '" + currentGuid + "'");
						deleteRow();
						newRow();

					} catch (Exception ex) {
						Global.addError("275", ex);
					}
				}
			});
			builder.setNeutralButton(Global.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setNegativeButton(Global.getLang(R.string.print), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Prints the merge for the current user without changing any data.
					printMigrate(false, Global.userGUID);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception e) {
			Global.addError("346", e);
		}
    }

	@Override
	public void clickPrint (View v) {
		// Printing from here always passes false for isLatinName.
		clickPrintBill(v, false);
	}

	@Override
	public void setEntryBondItems(String guidBill, ArbDbEntryBondItems entryBondItems) {

		try {
			// The entry bond uses the bill's account as its cash account and the customer text as
			// its customer notes.
			String guid = editAccounts.getGUID();
			entryBondItems.defCashAccGUID = guid;
			entryBondItems.notesCust = editCustomers.getStr();

		} catch (Exception e) {
			Global.addError("346", e);
		}
	}

	//--------------------------------------------------------------------
	private void setViewRestBill(int add) {
		try {
			// add is -1, 0 or 1, and the level stays within 0..3. A step up at 3 or down at 0 does
			// nothing at all, not even a redraw.
			if (!(add ==1 && Setting.indexViewBill >= 3) && !(add == -1 && Setting.indexViewBill == 0)) {
				if (add == 1) Setting.indexViewBill++;
				if (add == -1) Setting.indexViewBill--;
				//=========================================
				if (Setting.indexViewBill > 0) {
					findViewById(R.id.textBillNotes).setVisibility(View.GONE);
					findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
					findViewById(R.id.layoutStores).setVisibility(View.GONE);
					findViewById(R.id.textStores).setVisibility(View.GONE);

				} else {
					findViewById(R.id.textBillNotes).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutBillNotes).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutStores).setVisibility(View.VISIBLE);
					findViewById(R.id.textStores).setVisibility(View.VISIBLE);
				}
				//=========================================
				if (Setting.indexViewBill > 1) {
					findViewById(R.id.textPayment).setVisibility(View.GONE);
					findViewById(R.id.spinnerPayment).setVisibility(View.GONE);
					findViewById(R.id.textAccounts).setVisibility(View.GONE);
					findViewById(R.id.editAccounts).setVisibility(View.GONE);

				} else {
					findViewById(R.id.textPayment).setVisibility(View.VISIBLE);
					findViewById(R.id.spinnerPayment).setVisibility(View.VISIBLE);
					findViewById(R.id.textAccounts).setVisibility(View.VISIBLE);
					findViewById(R.id.editAccounts).setVisibility(View.VISIBLE);
				}
				//=========================================
				if (Setting.indexViewBill > 2) {
					findViewById(R.id.textCustomers).setVisibility(View.GONE);
					findViewById(R.id.editCustomers).setVisibility(View.GONE);
					findViewById(R.id.textDate).setVisibility(View.GONE);
					findViewById(R.id.layoutDate).setVisibility(View.GONE);

				} else {
					findViewById(R.id.textCustomers).setVisibility(View.VISIBLE);
					findViewById(R.id.editCustomers).setVisibility(View.VISIBLE);
					findViewById(R.id.textDate).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
				}
				// The up arrow (-1) is disabled at level 0 and the down arrow (+1) at level 3,
				// matching the guard above.
				findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewBill != 0);
				findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewBill != 3);

				// The level is saved only when it actually changed, so the redraw at startup does
				// not save it.
				if (add != 0) Setting.setIndexViewBill();
			}
		} catch (Exception e) {
			Global.addError("463", e);
		}
	}

	/**
	 * Shared listener for both arrow layouts; it reads the Integer tag set in startSetting, and
	 * any other tag does nothing.
	 */
	private class details_click implements View.OnClickListener {
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			if (id == posUpID) setViewRestBill(-1);
			else if (id == posDownID) setViewRestBill(1);
		}
	}
}
