/*
 * Edits a manufacturing record that links two bills: an input bill for the finished product, using
 * pattern Setting.patternsReadyProductIn, and an output bill for the raw materials, using
 * Setting.patternsRawProductsOut. BillsBase drives the screen and calls the overridden hooks here.
 * Those hooks supply the table settings and the two accounts, and they write the
 * ManufactureOperation row together with both bills. The fields billInGUID and billOutGUID are
 * shared state: clearRow gives them fresh values, getRecord loads them, and the save, entry and
 * delete code compare against them to tell the two bills apart. A save runs addRow or modifiedRow,
 * then saveBill to validate, then the field-taking overload, which writes the header row and then
 * each bill.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Screen for one ManufactureOperation row, built on BillsBase's record handling.
 */
public class ManufactureOperation extends BillsBase {
	
	/**
	 * Account for the input bill. saveBill refuses to save while it holds the all-zero GUID, and
	 * setEntryBondItems uses it as the cash account when the bill matches billInGUID.
	 */
	private AccountsEdit editAccountsIn;
	/**
	 * Account for the output bill. It is checked the same way and used for every bill that is not
	 * billInGUID.
	 */
	private AccountsEdit editAccountsOut;
	/**
	 * Link buttons that getPatternsBill labels with the linked bill's pattern name and number.
	 */
	private ArbDbButton butSource00;
	private ArbDbButton butSource01;
	/**
	 * Pattern GUID of the input bill, set in getRecord and passed to the Bills activity.
	 * setStateSource hides its link while it equals the all-zero GUID.
	 */
	private String patternsGUID00 = "00000000-0000-0000-0000-000000000000";
	private String patternsGUID01 = "00000000-0000-0000-0000-000000000000";
	/**
	 * Input bill GUID. getDetailsGUID returns it, and clearRow replaces it with a new GUID, so a
	 * new record has bill ids before addRow writes them.
	 */
	private String billInGUID = "00000000-0000-0000-0000-000000000000";
	private String billOutGUID = "00000000-0000-0000-0000-000000000000";
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// The base setup runs before any layout is chosen.
		super.onCreate(savedInstanceState);
		  
        try {
    		// The landscape and portrait layouts must both provide every view id that startSetting
    		// looks up.
    		if(getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
    			setContentView(R.layout.manufacture_operation_landscape);
    		}
    		else {
    			setContentView(R.layout.manufacture_operation_portrait);
    		}
    		
    		// Must follow setContentView, because startSetting resolves its views with
    		// findViewById.
    		reloadSettingBill();
    		
	    	gravityLayoutView(R.id.layoutTitleMain);
	    	gravityLayoutView(R.id.layoutTitleMain2);
	    	gravityLayoutView(R.id.layoutTitleItems);
	    	
        } catch (Exception e) {
		    // Failures are logged under a code and not rethrown, so the activity stays open.
		    Global.addError("286", e);
        }        
    }
	
	@Override
	public String getDetailsGUID() {
		return billInGUID;
	}
	
	/**
	 * Reads the display flags from the finished-product pattern, so the item grid follows that
	 * pattern, then runs startSetting. If no pattern row is found, the flags keep their earlier
	 * values and setup still continues.
	 */
	private void reloadSettingBill() {
		String sql = 
		" select GUID, " + Global.getFieldName() + " as Name, IsInput, IsAutoEntry, IsUnity, IsPrice, IsNotes, DefPrice," +
		" DefCashAccGUID, DefBankAccGUID, DefStoreGUID, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, Type from BillsPatterns " +
		" where GUID = '" + Setting.patternsReadyProductIn + "' " +
		" order by Ord ";
		
		try {
			ArbDbCursor c = null;
	        try {    
	            c = Global.conSync().rawQuery(sql);
	            c.moveToFirst();
	            // Only the first row is read.
	            if (!c.isAfterLast()) {                	    
	        	    isInput = c.getBool("IsInput");
	        	    isUnity = c.getBool("IsUnity");
	        	    isPrice = c.getBool("IsPrice");
	        	    isNotes = c.getBool("IsNotes");
	        	    // The pattern's DefPrice number is mapped to a price column name by
	        	    // Global.getPriceField.
	        	    priceField = Global.getPriceField(c.getInt("DefPrice"));
	            } // end if
	
	        } finally {
	            if (c != null) {
	                c.close();
	            }
	        } // end finally
	        
	        // Runs after the cursor is closed and whether or not a pattern row was found.
	        startSetting();
	        gravityTextView(R.id.layoutCards1);
	        gravityTextView(R.id.layoutCards2);
		} catch (Exception e) {
			Global.addError("286", e);
		}
	}
		
	@Override
	public void startSetting() {	
		// The header table's Number serves as the code field, and Date serves as both name fields.
		tableName = "ManufactureOperation";
		codeField = "Number";
		nameField = "Date";
		latinNameField = "Date";
		whereField = "";
		isAutoEntry = true;
		titleText = Global.lang.getLang(R.string.manufacture_operation);
		  
		// Add, modify and delete rights are taken from the "move_stores" permission.
		isAdd = User.isAdd("move_stores");
		isModified = User.isModified("move_stores");
		isDelete = User.isDelete("move_stores");
	           
		startButton(false);
		
		editDate = (CalendarEdit) findViewById(R.id.editDate);
		editDate.execute(this);
		
		editAccountsIn = (AccountsEdit) findViewById(R.id.editAccountsIn);
		// textViewID is set before execute, so each account editor is wired to its own caption
		// view.
		editAccountsIn.textViewID = R.id.textAccountsIn;
		editAccountsIn.execute(this);
        
        editAccountsOut = (AccountsEdit) findViewById(R.id.editAccountsOut);
        editAccountsOut.textViewID = R.id.textAccountsOut;
        editAccountsOut.execute(this);
		
		butSource00 = (ArbDbButton) findViewById(R.id.butSource00);
		butSource01 = (ArbDbButton) findViewById(R.id.butSource01);

		// Runs after the local views are assigned. editMaterials is configured only after it
		// returns.
		super.startSetting();	
		
		// Limits the material picker to visible materials that appear in ManufactureForm.
		editMaterials.whereField = "(IsView=1) " +
		"and GUID in (select MaterialGUID from ManufactureForm)";
		
		editMaterials.con = Global.con();
	}
	
	@Override
	public void clearRow() {
		// New GUIDs for both bills are generated before the base reset, so the next addRow inserts
		// bills under fresh ids.
		billInGUID = Global.newGuid();
		billOutGUID = Global.newGuid();
		
		super.clearRow();
		try {
			// A new record hides both source links until getRecord loads an existing one.
			findViewById(R.id.layoutSource00).setVisibility(View.GONE);
			findViewById(R.id.layoutSource01).setVisibility(View.GONE);
			// Both accounts default to Setting.accountBox.
			editAccountsIn.setGUID(Setting.accountBox);
			editAccountsOut.setGUID(Setting.accountBox);
			reloadTotal();
			startChangeCard();
		} catch (Exception e) {
			Global.addError("499", e);
		} // end try-catch
	}
	
	/**
	 * Shows each source link only when its pattern GUID differs from the all-zero GUID.
	 */
	public void setStateSource() {
		if(!patternsGUID00.equals("00000000-0000-0000-0000-000000000000")) {
			findViewById(R.id.layoutSource00).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.layoutSource00).setVisibility(View.GONE);
		}
		
		if(!patternsGUID01.equals("00000000-0000-0000-0000-000000000000")) {
			findViewById(R.id.layoutSource01).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.layoutSource01).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up the bill's number and pattern name, writes "Name: Number" onto the button on the UI
	 * thread (name X and number 7 give "X: 7"), and returns the bill's pattern GUID. If no bill
	 * matches or the query throws, it returns the all-zero GUID and leaves the button unchanged.
	 */
	private String getPatternsBill(String guid, final Button but) {
		String res = "00000000-0000-0000-0000-000000000000";
		String sql = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name from Bills " +
		" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
		" where Bills.GUID = '" + guid + "' ";

		try {
			ArbDbCursor c = null;
	        try {    
	            c = Global.con().rawQuery(sql);
	            c.moveToFirst();
	            if (!c.isAfterLast()) {
	            	res = c.getGuid("BillsPatternsGUID");
	            	final String origin = c.getStr("Name") + ": " + c.getStr("Number");
	            	// The label is set through runOnUiThread because this method can run off the
	            	// UI thread.
	            	runOnUiThread(new Runnable() {
	            		public void run() {
	            			but.setText(origin);
	            		}
	            	});
	            } // end if
	
	        } finally {
	            if (c != null) {
	                c.close();
	            }
	        } // end finally
		} catch (Exception e) {
			Global.addError("404", e);
		}

        return res;
	}
	
	@Override
	public void clickSource00(View v) {
		try {
    		if(billInGUID.equals("00000000-0000-0000-0000-000000000000")) {
    			return;
    		}
    		
    		Intent mInt = new Intent(this, Bills.class);
    	    mInt.putExtra("PatternsGUID", patternsGUID00);
    	    mInt.putExtra("GUID", billInGUID);
    	    startActivity(mInt);
        }
        catch (Exception e) {
            Global.addError("404", e); 
        }
	}
	
	@Override
	public void clickSource01(View v) {
		try {
    		if(billOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
    			return;
    		}
    		
    		Intent mInt = new Intent(this, Bills.class);
    	    mInt.putExtra("PatternsGUID", patternsGUID01);
    	    mInt.putExtra("GUID", billOutGUID);
    	    startActivity(mInt);
        }
        catch (Exception e) {
            Global.addError("404", e); 
        }
	}
	
	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		
		try {
			String where = " where GUID = '" + guid + "'";			
		    String sql = " select Number, Date, Notes, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID from " + tableName;	
		    sql += where;
			
	        final ArbDbCursor c = Global.con().rawQuery(sql);
	        c.moveToFirst();
	        if (c.isAfterLast()) {
	        	c.close();
	        	return;
	        }
	        if (!c.isAfterLast()) {
	        	// The cursor stays open until this Runnable has read it and closed it on the UI
	        	// thread.
	        	runOnUiThread(new Runnable() {
	        		public void run() {
	        			try {
		        			String date = c.getDate("Date");
		        			
		        			editDate.setDate(date);	        		
		        		    editNotes.setText(c.getStr("Notes"));
		        		    editAccountsIn.setGUID(c.getGuid("AccountInGUID"));
		        		    editAccountsOut.setGUID(c.getGuid("AccountOutGUID"));
		        		    billInGUID = c.getGuid("BillInGUID");
		        		    billOutGUID = c.getGuid("BillOutGUID");
		        		    // Runs after both bill GUIDs are assigned, because the lookups key on
		        		    // them.
		        		    patternsGUID00 = getPatternsBill(billInGUID, butSource00);
		        		    patternsGUID01 = getPatternsBill(billOutGUID, butSource01);
		        		    setStateSource();
		        			    		            	
		        			// Items are cleared before reloadDetails(true), so the grid is rebuilt
		        			// only from the stored details.
		        			clearItems();  
		        			if(c != null) {
		        				c.close();
		        			}	 
		        			reloadDetails(true);	        			
		        		    reloadTotal();
		        			startChangeCard();
	        			}
	        			catch(Exception e) {
	        	            Global.addError("404", e); 
	        			}
	        		}
	        	});	            
	        } // end if	         
	        
        } catch (Exception e) {
            Global.addError("404", e);             
        }
	}
		
	@Override
	public void addRowMaster(View view, boolean isClear, boolean isRefresh) {
		// addItems(false) runs before the base save path in each save entry point.
		addItems(false);	
		super.addRowMaster(view, isClear, isRefresh);	
	}
	
	@Override
	public void modifiedRowMaster(View view, boolean isClear, boolean isRefresh) {
		addItems(false);
		super.modifiedRowMaster(view, isClear, isRefresh);
	}
	
	@Override
	public void clickSave(View v) {
		addItems(false);		
		super.clickSave(v);
	}	
	
	@Override
	public void saveDetails(String guid, boolean isNewGuid, boolean isInput) throws Exception 
	{	
		if(billInGUID.equals(guid)) {
			billsAdapter.saveDetails(guid, isNewGuid, true);
		}
		else {
			billsAdapter.saveManufacture(guid);
		}
	}
	
	@Override
	public void setEntryBondItems(final String guidBill, ArbDbEntryBondItems entryBondItems) {
		try {				
			String guid;
			if(billInGUID.equals(guidBill)) {
				guid = editAccountsIn.getGUID();
			}
			else {
				guid = editAccountsOut.getGUID();
			}
			entryBondItems.defCashAccGUID = guid;
			
		} catch (Exception e) {
			Global.addError("346", e);
		} // end try-catch
	}
	
	/**
	 * Inserts the header row, then creates both bills. The number is the table maximum plus one (a
	 * maximum of 41 gives 42). The input bill's total comes from getTotal and the output bill's
	 * from getTotalManufacture, and both bills use the same fixed store GUID. Any exception logs
	 * code 649 and returns false, and steps already run are not undone here.
	 */
	public boolean addRow(final boolean isClear, final boolean isRefresh, String date, String notes, String accountInGUID, String accountOutGUID) {
		try {
		    String guid, sql, storeInGUID = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2", storeOutGUID = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
		    int number;
		    ArbDbStatement insert;
		    	    
		    number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
		    guid = Global.newGuid();	

		    sql = " insert into " + tableName;
			sql += "  (Number, GUID, Date, Notes, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID, ModifiedDate, UserGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";	
	        
			insert = Global.con().compileStatement(sql);	
			
			int index;
	        index = 1;
	        insert.bindInt(index++, number);
	        insert.bindGuid(index++, guid);
	        insert.bindDate(index++, date);	        
	        insert.bindStr(index++, notes);	        
	        insert.bindGuid(index++, accountInGUID);
	        insert.bindGuid(index++, accountOutGUID);
	        insert.bindGuid(index++, billInGUID);
	        insert.bindGuid(index++, billOutGUID);	        
	    	insert.bindDateTime(index++, Global.getDateTimeNow());
	    	insert.bindGuid(index++, Global.userGUID);   
		    insert.executeInsert();
		    
		    BillTotal billTotal = getTotal();
		    // isAutoEntry is re-read from each bill's own pattern just before its addRowBill call,
		    // and falls back to false when the pattern row is missing.
		    isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsReadyProductIn + "'", false);
		    addRowBill(false, isRefresh, billInGUID, date, Setting.patternsReadyProductIn, 0, notes, accountInGUID, 
		    		"00000000-0000-0000-0000-000000000000", storeInGUID, billTotal, false);
		    
		    BillTotal billTotal1 = new BillTotal();
		    billTotal1.total = billsAdapter.getTotalManufacture();
		    isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsRawProductsOut + "'", false);
		    addRowBill(false, isRefresh, billOutGUID, date, Setting.patternsRawProductsOut, 0, notes, accountOutGUID, 
		    		"00000000-0000-0000-0000-000000000000", storeOutGUID, billTotal1, false);
				    
		    // Remembering the new GUID lets a later modifiedRow target this row, since its where
		    // clause binds currentGuid.
		    currentGuid = guid;
		    // Clears the form on the UI thread only when the caller asked for it and the
		    // isNewAfterSave setting is on.
		    runOnUiThread(new Runnable() {
        		public void run() {
        			if(isClear && ArbDbSetting.isNewAfterSave) {
        				clearRow();
        			}
        		}
			});
	        Global.showMes(R.string.meg_added_successfully);
	        
		} catch (Exception e) {
			Global.addError("649", e);
			return false;
    	}
    	
    	return true;
	}  
	
	/**
	 * Mirrors addRow for an existing record identified by currentGuid. Number is left unchanged,
	 * and both bills are updated in the same order with totals taken the same way.
	 */
	public boolean modifiedRow(final boolean isClear, final boolean isRefresh, String date, String notes, String accountInGUID, String accountOutGUID) {
		try {			
		    String sql, storeInGUID = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2", storeOutGUID = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
		    ArbDbStatement insert; 	    
		    
		    sql = " update " + tableName;
			sql += " set ";
			sql += " Date = ?, Notes = ?, AccountInGUID = ?, AccountOutGUID = ?, BillInGUID = ?, BillOutGUID = ?, ModifiedDate = ?, UserGUID = ? ";
			sql += " where GUID = ? ";	
	        
			insert = Global.con().compileStatement(sql);	
			
			int index;
	        index = 1;
	        insert.bindDate(index++, date);	        
	        insert.bindStr(index++, notes);	
			insert.bindGuid(index++, accountInGUID);
			insert.bindGuid(index++, accountOutGUID);
			insert.bindGuid(index++, billInGUID);
			insert.bindGuid(index++, billOutGUID);
	    	insert.bindDateTime(index++, Global.getDateTimeNow());
	    	insert.bindGuid(index++, Global.userGUID);        
	        insert.bindGuid(index++, currentGuid);	
		    insert.executeUpdate();

		    BillTotal billTotal = getTotal();
		    isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsReadyProductIn + "'", false);
		    modifiedRowBill(false, isRefresh, billInGUID, date, Setting.patternsReadyProductIn, 0, notes, accountInGUID, 
		    		"00000000-0000-0000-0000-000000000000", storeInGUID, billTotal, false);
		    
		    BillTotal billTotal1 = new BillTotal();
		    billTotal1.total = billsAdapter.getTotalManufacture();
		    isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsRawProductsOut + "'", false);
		    modifiedRowBill(false, isRefresh, billOutGUID, date, Setting.patternsRawProductsOut, 0, notes, accountOutGUID, 
		    		"00000000-0000-0000-0000-000000000000", storeOutGUID, billTotal1, false);
		    
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                	// Clears only when the caller asked for it and isNewAfterModified is on.
                	if(isClear && ArbDbSetting.isNewAfterModified) {
                		clearRow();
                	}
                }
            });
	        Global.showMes(R.string.meg_update_successfully);
	        
		} catch (Exception e) {
			Global.addError("650", e);
			return false;
    	}
    	
    	return true;
	}  	
	
	/**
	 * Checks that the grid has rows and that neither account is the all-zero GUID. Each failure
	 * shows a message and returns false. Only then does it read the date and notes and dispatch to
	 * add or modify.
	 */
	public boolean saveBill(boolean isClear, boolean isRefresh, boolean isAdd) {
		try {
			if(getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}
			String accountInGUID = editAccountsIn.getGUID();
			String accountOutGUID = editAccountsOut.getGUID();
			if(accountInGUID.equals("00000000-0000-0000-0000-000000000000")) {
		       Global.showMes(R.string.meg_check_account);
		       return false;
			}
			if(accountOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
			   Global.showMes(R.string.meg_check_account);
			   return false;
			}
			
		    String date, notes;
		    date = editDate.getDate();
		    notes = editNotes.getStr();

		    if(isAdd) {
				return addRow(isClear, isRefresh, date, notes, accountInGUID, accountOutGUID);
		    }
		    else {
		    	return modifiedRow(isClear, isRefresh, date, notes, accountInGUID, accountOutGUID);
			}
		} catch (Exception e) {
			Global.addError("402", e);
			return false;
		}
	}
	
	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {	
		// The base add runs first and its result is ignored. The returned value comes from
		// saveBill.
		super.addRow(isClear, isRefresh);	
	    return saveBill(isClear, isRefresh, true);		
	}
	
	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
		// Same pattern for modify: base step first, result from saveBill.
		super.modifiedRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, false);		
	}
	
	@Override
	public void deleteRow() throws Exception {
		String entryGUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billInGUID + "'");
		deleteEntryBond(entryGUID);
		
		entryGUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billOutGUID + "'");
		deleteEntryBond(entryGUID);
		
		Global.deleteMaterialQty("BillItems", billInGUID, true);
		Global.deleteMaterialQty("BillItems", billOutGUID, false);
		
		Global.con().execSQL("delete from BillItems " +
				"where parentGUID = '" + billInGUID + "' or parentGUID = '" + billOutGUID + "'");
		
		Global.con().execSQL("delete from Bills " +
				"where GUID = '" +  billInGUID + "' or GUID = '" + billOutGUID + "'");
		
		super.deleteRow();
	}
	
	@Override
	public void clickPrint(View v) {
		// Prints with the local-language names.
		clickPrintBill(false);
	}
	
	/**
	 * Collects the items, then shows a progress dialog that a background thread cancels after
	 * sleeping one millisecond.
	 */
	public void clickPrintBill(boolean isLatinName) {
		try {
			addItems(false);
	        final ProgressDialog dialog1 = ProgressDialog.show(this, "", ArbDbGlobal.getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
	        Thread t = new Thread() {
	            public void run() {
	    	        try {            
	        	    	sleep(1);
	            		
	                    dialog1.cancel();             
	    	        } catch (Exception e) {
	    	            Global.addError("479", e);        
	    	        }	
	            }
	        };
	        t.start(); 
		} catch (Exception e) {
			Global.addError("275", e);
		}
	}
}
