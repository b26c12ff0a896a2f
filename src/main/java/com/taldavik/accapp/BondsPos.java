/*
 * Runs a form screen for entering, editing and printing one kind of POS bond, where the kind is a
 * pattern row picked by the GUID passed in the launching Intent. onCreate reads that pattern once
 * and fills bondGUID, bondName, isDebit and the two default accounts. Those fields then steer
 * everything else: startSetting filters the record list by them, clearRow seeds new rows from
 * them, and addRow/modifiedRow use isDebit to pick which money column gets the amount. The base
 * class decides when clearRow, getRecord, addRow and modifiedRow run, and clickPrintBond saves
 * pending edits inside a transaction before printing.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
 * Set once in onCreate from the pattern row and only read after that; accountFace is reset to the
 * all-zero GUID for employee-type patterns.
 */
public class BondsPos extends BondsBase {

	public String bondGUID = "";
	public String bondName = "";
	public String accountDef = "";
	public String accountFace = "";
	public boolean isDebit = true;

	private CalendarEdit editDate;
	private AccountsEdit editAccounts, editAccountsBund;
	private ArbDBEditText editAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bonds_smart);

		try{
			// A missing extras bundle makes this throw, and the outer catch logs it under code 163
			// without building the screen.
			bondGUID = getIntent().getExtras().getString("PatternsGUID");
			
			String sql =
				" select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID, DefAccFaceGUID, Type" +
				" from PosBondsPatterns " +
				" where GUID = '" + bondGUID + "' " +
				" order by Ord ";
			
			ArbDbCursor c = null;
			try {
				c = Global.conSync().rawQuery(sql);
				c.moveToFirst();
				
				// With no matching pattern the defaults stay: empty name and accounts, and isDebit
				// true.
				if (!c.isAfterLast()){
					bondName = c.getStr("Name");
					isDebit = (c.getInt("IsFieldDebit") == 1);

					accountDef = c.getGuid("DefAccGUID");
					
					accountFace = c.getGuid("DefAccFaceGUID");
					// For employee patterns the contra default is cleared, so the user must pick
					// it before addRow will accept a row.
					if (c.getInt("Type") == Const.typeBondEmployee)
						accountFace = "00000000-0000-0000-0000-000000000000";
				}
			}
			finally {
				if(c != null)	c.close();	
			}
			
			titleText = bondName;

			//-----------------------------------------------------
			ArbDbButton butPrint = (ArbDbButton) this.findViewById(R.id.butPrint);
			butPrint.setOnClickListener(new print_clicker());
			butPrint.setOnLongClickListener(new print_latin_clicker());
			butPrint.setImage(this, R.drawable.but_print);
			
			ArbDbButton butSave = (ArbDbButton) this.findViewById(R.id.butSave);
			butSave.setOnClickListener(new save_clicker());
			butSave.setImage(this, R.drawable.but_save);
			
			//-----------------------------------------------------
			findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
			findViewById(R.id.layoutCreditTotal).setVisibility(View.INVISIBLE);
			findViewById(R.id.layoutOrigin).setVisibility(View.INVISIBLE);

			//------------------------------------------------------
			this.startSetting();
			
			this.startChangeCard();
			
			gravityLayoutView(R.id.layoutTitleMain);
		}
		catch(Exception e) {
			Global.addError("163", e);
		}
	}
	
	@Override
	public void startSetting(){

		// Base-class fields are set first and super.startSetting is called last, even after an
		// exception, so the base always sees this screen's table and filter.
		try{
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			// The list covers only this pattern's bonds with IsExport = 0.
			whereField = "(BondsPatternsGUID = '" + bondGUID + "') and (IsExport = 0)";

			tableName = "PosBonds";
			
			isLatinCard = false;
			isImageCard = false;
			isColorCard = false;
			isSearchButton = true;

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);

			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.execute(this);
			// Starts disabled; clearRow enables it only when the pattern's default account equals
			// the all-zero GUID.
			editAccounts.setEnabled(false);

			editAccountsBund = (AccountsEdit) findViewById(R.id.editAccountsBund);
			// In Pocket mode the contra picker is limited by ParentGUID, and isDebit chooses which
			// of two fixed parents applies. Other modes leave it unfiltered.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
				if (isDebit){
					//مدين - دائنة
					editAccountsBund.execute(this, "ParentGUID = '3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3'");
				}
				else{
					//دائن - مدينة 
					editAccountsBund.execute(this, "ParentGUID = 'DC001509-FFD1-41BA-B9CF-8491B711FD3F'");
				}
			}
			else{
				editAccountsBund.execute(this);
			}

			editAmount = (ArbDBEditText) findViewById(R.id.editAmount);
		}
		catch(Exception e) {
			Global.addError("165", e);
		}

		super.startSetting();
	}
	
	@Override
	public void clearRow(){
		super.clearRow();

		try {
			editAccounts.setGUID(accountDef);
			editAccountsBund.setGUID(accountFace);
			
			// The field stays disabled when the pattern gives a real default account, so new rows
			// are locked to that account.
			if (editAccounts.getGUID().equals("00000000-0000-0000-0000-000000000000")){
				editAccounts.setEnabled(true);
			}
			
			editNotes.setText("");
			editAmount.setText("");

			// A cleared row counts as editable, so save, modify and delete are unlocked.
			setStateButton(true);

			startChangeCard();
		}
		catch (Exception e) {
			Global.addError("166", e);
		}
	}
	
	@Override
	public void getRecord(String guid){
		super.getRecord(guid);

		try{
			final String where = " where GUID = '" + guid + "'";

			String sql = " select Number, Date, AccountGUID, ContraAccGUID, Debit, Credit, Notes, IsExport ";
			sql = sql + " from " + tableName;
			sql = sql + where;

			// The cursor is not closed here on the found path. The UI-thread runnable still reads
			// it and closes it in its finally block, so closing it early would break that read.
			final ArbDbCursor c = Global.con().rawQuery(sql);
			c.moveToFirst();

			if (!c.isAfterLast()){

				runOnUiThread(new Runnable() { public void run(){

					try{
						String date = c.getDate("Date");
						editDate.setDate(date);
						
						editAccounts.setGUID(c.getGuid("AccountGUID"));
						editAccountsBund.setGUID(c.getGuid("ContraAccGUID"));
						
						editNotes.setText(c.getStr("Notes"));

						// Only one of Debit and Credit is non-zero for rows saved here. For
						// example, Debit 0 and Credit 250 shows 250.
						double amount = c.getDouble("Debit");
						if (amount == 0){
							amount = c.getDouble("Credit");
						}
						
						// Exported rows load read-only: IsExport true disables the save button and
						// clears the hold flags.
						setStateButton(!c.getBool("IsExport"));
						
						editAmount.setText(ArbDbFormat.price(amount));
						
						startChangeCard();
						
					}
					catch (Exception e) {
						Global.addError("050", e);
					}
					finally {
						try {
							if(c != null) c.close();
						}
						catch (Exception e) {
							Global.addError("050", e);
						}
					}
				}});
			}
			else {
				c.close();
			}
		}
		catch (Exception e) {
			Global.addError("110", e);
		}
	}
	
	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {

		super.addRow(isClear, isRefresh);

		boolean result = true;

		// The number is counted per pattern. If the highest Number for this bondGUID is 7, the new
		// row gets 8.
		int number = ArbDbGlobal.getMaxNumber(tableName, "(BondsPatternsGUID = '" + bondGUID + "')") + 1;
		String date = editDate.getDate();
		String guid = Global.newGuid();
		String notes = editNotes.getStr();
		String accGUID = editAccounts.getGUID();
		String accBundGUID = editAccountsBund.getGUID();

		final double amount = editAmount.getDouble();

		// The checks run in this order: main account, then contra account, then amount. The first
		// failure shows its message and returns false before anything is written.
		if (accGUID.equals("00000000-0000-0000-0000-000000000000")){
			ArbDbGlobal.showMes(R.string.meg_check_account);
			return false;
		}
		
		if (accBundGUID.equals("00000000-0000-0000-0000-000000000000")){
			ArbDbGlobal.showMes(R.string.meg_check_account);
			return false;
		}
		
		if (amount == 0){
			ArbDbGlobal.showMes(R.string.meg_check_amount);
			return false;
		}

		//----------------------------------------------------
		String sql = " insert into " + tableName +
			"  (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, ContraAccGUID, Debit, Credit, IsExport, ExportGUID, ModifiedDate, UserGUID) ";
		sql = sql + " values ";
		sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		ArbDbStatement insert = Global.con().compileStatement(sql);
		int index = 1;
		insert.bindInt(index++, number);
		insert.bindGuid(index++, guid);
		insert.bindDate(index++, date);
		insert.bindGuid(index++, bondGUID);
		insert.bindStr(index++, notes);
		insert.bindGuid(index++, accGUID);
		insert.bindGuid(index++, accBundGUID);

		// A debit pattern stores the amount in Credit and zero in Debit, and the reverse for
		// credit patterns. For example, isDebit true with amount 100 gives Debit 0 and Credit 100.
		// getRecord reads the values back the same way.
		if (isDebit){
			//مدين - دائنة
			insert.bindDouble(index++, 0);
			insert.bindDouble(index++, amount);
		}
		else{
			//دائن - مدينة
			insert.bindDouble(index++, amount);
			insert.bindDouble(index++, 0);
		}
		
		// New rows start unexported, with the all-zero export GUID.
		insert.bindBool(index++, false);
		insert.bindGuid(index++, "00000000-0000-0000-0000-000000000000");
		insert.bindDateTime(index++, Global.getDateTimeNow());
		insert.bindGuid(index++, Global.userGUID);
		
		insert.executeInsert();

		//-----------------------------------------------------------------------------
		Global.showMes(R.string.meg_added_successfully);

		//-----------------------------------------------------------------------------
		if (!isClear || isRefresh)
		{
			currentGuid = guid;
			currentNumber = number;
		}

		startChangeCard();
		
		return (result);
	}

	@Override
	public void afterAdd(final boolean isClear, final boolean isRefresh){
		super.afterAdd(isClear, isRefresh);

		runOnUiThread(new Runnable() { public void run(){
			try {
				// The setting decides the outcome: with isNewAfterSave set, a clear request opens
				// a blank row. Without it, a refresh request reloads the saved row.
				if (isClear && ArbDbSetting.isNewAfterSave){
					clearRow();
				}
				else if (isRefresh && !ArbDbSetting.isNewAfterSave){
					getRecord(currentGuid);
					stateButton();
				}
			}
			catch (Exception e) {
				Global.addError("050", e);	
			}
		}});
	}
	
	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
		super.modifiedRow(isClear, isRefresh);
		
		boolean result = true;
		
		String date = editDate.getDate();
		String notes = editNotes.getStr();
		String accGUID = editAccounts.getGUID();
		String accBundGUID = editAccountsBund.getGUID();

		final double amount = editAmount.getDouble();

		if (accGUID.equals("00000000-0000-0000-0000-000000000000")){
			ArbDbGlobal.showMes(R.string.meg_check_account);
			return false;
		}
		
		if (accBundGUID.equals("00000000-0000-0000-0000-000000000000")){
			ArbDbGlobal.showMes(R.string.meg_check_account);
			return false;
		}
		
		if (amount == 0){
			ArbDbGlobal.showMes(R.string.meg_check_amount);
			return false;
		}
		
		//----------------------------------------------------
		String sql = " update " + tableName +
				" set  Date = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, ContraAccGUID = ?, Debit = ?, Credit = ?, IsExport = ?, ExportGUID = ?, ModifiedDate = ?, UserGUID = ? ";
				sql = sql + " where GUID = ? ";

		ArbDbStatement insert = Global.con().compileStatement(sql);
		int index = 1;
		insert.bindDate(index++, date);
		insert.bindGuid(index++, bondGUID);
		insert.bindStr(index++, notes);
		insert.bindGuid(index++, accGUID);
		insert.bindGuid(index++, accBundGUID);

		if (isDebit){
			//مدين - دائنة
			insert.bindDouble(index++, 0);
			insert.bindDouble(index++, amount);
		}
		else{
			//دائن - مدينة
			insert.bindDouble(index++, amount);
			insert.bindDouble(index++, 0);
		}
		
		insert.bindBool(index++, false);
		insert.bindGuid(index++, "00000000-0000-0000-0000-000000000000");
		insert.bindDateTime(index++, Global.getDateTimeNow());
		insert.bindGuid(index++, Global.userGUID);

		// The WHERE GUID is bound last, as the 12th parameter, so it must come after every SET
		// value in this same order.
		insert.bindGuid(index++, currentGuid);

		insert.executeUpdate();

		//------------------------------------------------------------------------------
		Global.showMes(R.string.meg_update_successfully);
		
		return (result);
	}

	@Override
	public void afterModified(final boolean isClear, boolean isRefresh){
		super.afterModified(isClear, isRefresh);

		runOnUiThread(new Runnable() { public void run(){
			try {
				if (isClear && ArbDbSetting.isNewAfterModified){
					clearRow();
				}
			}
			catch (Exception e) {
				Global.addError("050", e);	
			}
		}});
	}

	@Override 
	public void finish() {
		// After the activity closes, the main activity reloads its balance so it shows this
		// screen's inserts and updates.
		super.finish();

		try {
			Global.act.reloadBalance();
		}
		catch(Exception e){
			Global.addError("169", e);
		}
	}

	public void setStateButton(boolean isEnable){
		//-------------------------------------
		isModifiedHold = isEnable;
		isDeleteHold = isEnable;

		//-------------------------------------
		findViewById(R.id.butSave).setEnabled(isEnable);
	}
	public void clickSetting(View v){
		Intent i = new Intent(this, Setting.class);
		startActivity(i);
	}

	public void clickPrint(View v){
		clickPrintBond(false);
    }

	private class print_latin_clicker implements View.OnLongClickListener {

		public boolean onLongClick(View v) {
			// A long press prints with Latin names; a short press goes through clickPrint without
			// them.
			clickPrintBond(true);
			return true;
		}
	}

	public void clickPrintBond(final boolean isLatinName){
		try {

			showDialogWait(R.string.print_please_wait);
			
			// Database work and printing run off the UI thread while the wait dialog shows.
			// getRecord posts its widget updates back to the UI thread.
			new Thread() {	
	    		public void run() {

	    			boolean isPrintTrue = false;
	    			String currentGuidHold = currentGuid;

	    			try {
	    				
    					ArbDbGlobal.isCheckConnect(BondsPos.this);
    					
    					ArbDbGlobal.con().transactionBegin();
    					
    					// A record that is not editable is printed as stored. An editable one is
    					// first saved through addOrModified inside the transaction, and is printed
    					// only if that save succeeds.
    					if (!isModifiedHold){
    						//لم يتم التعديل
    						
    						//تصدير للطباعة فقط
    						isPrintTrue = true;
    						currentGuidHold = currentGuid;
    					}
    					else{
    						//تم التعديل
    						if (addOrModified(false, false)){
    							isPrintTrue = true;
        						currentGuidHold = currentGuid;
    						}
    					}
    					
    					ArbDbGlobal.con().transactionSuccess();
	    			}
	    			catch (Exception e) {
	    				Global.addError("461", e);
	    				// After a failure the transaction is rolled back and the connection is
	    				// checked again before the finally block runs.
	    				ArbDbGlobal.con().transactionRollback();
	    				ArbDbGlobal.isCheckConnect(BondsPos.this);
	    			}
	    			finally {
	    				// Printing runs before the record is reloaded and the buttons are
	    				// refreshed. currentGuidHold is the GUID chosen in the try block, so the
	    				// reload shows the printed row.
	    				if (isPrintTrue){
	    					printBondPos(isLatinName, Global.userGUID);

	    					getRecord(currentGuidHold);
	    					startChangeCard();
	    					stateButton();
	    				}

	    				// The dialog closes on every path, whether the save succeeded or failed.
	    				closeDialogWait();
	    			}
	    		}
			}.start();
		}
		catch (Exception e) {
			Global.addError("275", e);
		}
	}

	public class print_clicker implements View.OnClickListener {
		public void onClick(View v){
			clickPrint(v);	
	    }
	}
	
	public class save_clicker implements View.OnClickListener {
		public void onClick(View v){
			clickSave(v);	
	    }
	}
}
