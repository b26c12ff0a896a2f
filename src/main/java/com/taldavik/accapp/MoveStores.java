/*
 * Edits stock transfer records in the MoveStores table, each tied to two bills: an outgoing bill
 * for the source store and an incoming bill for the destination store. onCreate picks a layout and
 * calls reloadSettingBill, which loads the BillsPatterns row named by Setting.patternsStoreOut
 * into inherited flags and defaults and then calls startSetting to bind the views. Saving goes
 * from the two-argument addRow or modifiedRow through saveBill's checks to the eight-argument
 * variants, which write the transfer row and then both bills. getRecord loads a transfer and its
 * two linked bills. deleteRow removes both bills before the base class deletes the record.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class MoveStores extends BillsBase {
	private StoresEdit editStoresFrom;
	private StoresEdit editStoresTo;
	private ArbDbButton butSource00;
	private ArbDbButton butSource01;
	
	/**
	 * Patterns of the two linked bills, filled by getRecord. setStateSource uses them to show or
	 * hide the source buttons, and they are passed to the Bills activity.
	 */
	private String patternsGUID00 = "00000000-0000-0000-0000-000000000000";
	private String patternsGUID01 = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Fresh GUIDs from clearRow for a new transfer, or stored values from getRecord. The same pair
	 * is used when saving and deleting.
	 */
	private String billFromGUID = "00000000-0000-0000-0000-000000000000";
	private String billToGUID = "00000000-0000-0000-0000-000000000000";
	
	public String billsPatternsGUID = "00000000-0000-0000-0000-000000000000";
	public String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defBankAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defBillAccGUID = "00000000-0000-0000-0000-000000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			// Must be set before reloadSettingBill, whose query filters on this GUID.
			billsPatternsGUID = Setting.patternsStoreOut;
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
				setContentView(R.layout.move_stores_landscape);
			else
				setContentView(R.layout.move_stores_portrait);
			
			reloadSettingBill();
			
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
	
		} catch (Exception e) {
			Global.addError("286", e);
		}
	}
	
	@Override
	public String getDetailsGUID() {
		// Returns the outgoing bill's GUID, not the transfer record's own GUID.
		return billFromGUID;
	}
	
	private void reloadSettingBill()
	{
		try
		{
			// load bill settings
			String sql = " select GUID, " + Global.getFieldName() + " as Name, IsInput, IsAutoEntry, IsUnity, IsPrice, IsNotes, "
					+ "DefPrice, DefCashAccGUID, DefBankAccGUID, DefStoreGUID, DefBillAccGUID, DefTaxAccGUID, DefDiscAccGUID, DefExtraAccGUID, DefGroupGUID, Type"
					+ " from BillsPatterns "
					+ " where GUID = '" + billsPatternsGUID + "' "
					+ " order by Ord ";
			
			ArbDbCursor c = null;
			try
			{
				c = Global.conSync().rawQuery(sql);
				
				// Only the first row is read. If there is none, the flags and defaults keep their
				// earlier values.
				c.moveToFirst();
				if (!c.isAfterLast())
				{
					isInput = c.getBool("IsInput");
					isUnity = c.getBool("IsUnity");
					isPrice = c.getBool("IsPrice");
					isNotes = c.getBool("IsNotes");
					isAutoEntry = c.getBool("IsAutoEntry");
					
					defCashAccGUID = c.getGuid("DefCashAccGUID");
					defBankAccGUID = c.getGuid("DefBankAccGUID");
					defBillAccGUID = c.getGuid("DefBillAccGUID");
					defDiscAccGUID = c.getGuid("DefDiscAccGUID");
					defExtraAccGUID = c.getGuid("DefExtraAccGUID");
					defTaxAccGUID = c.getGuid("DefTaxAccGUID");
					defGroupGUID = c.getGuid("DefGroupGUID");
					
					// The stored DefPrice integer is turned into a price column name by
					// Global.getPriceField.
					priceField = Global.getPriceField(c.getInt("DefPrice"));
					defStoreGUID = c.getGuid("DefStoreGUID");
				}
			}
			finally
			{
				// Closed in finally, so a failing getter does not leave the cursor open.
				if (c != null) c.close();
			}
	
			titleText = Global.lang.getLang(R.string.stock_transfer);
			// Runs after the pattern settings are loaded, so the defaults read above are in place
			// when the screen is set up.
			startSetting();
			
			gravityTextView(R.id.layoutCards1);
			gravityTextView(R.id.layoutCards2);
	
		} catch (Exception e) {
			Global.addError("286", e);
		}
	
	}
	
	public String defStoreGUID = "00000000-0000-0000-0000-000000000000";
	
	@Override
	public void startSetting() 
	{
		tableName = "MoveStores";
		codeField = "Number";
		nameField = "Date";
		latinNameField = "Date";
		whereField = "";
		isSearchButton = true;
			
		titleText = Global.lang.getLang(R.string.stock_transfer);
		
		// All three permissions are checked under the "move_stores" key.
		isAdd = User.isAdd("move_stores");
		isModified = User.isModified("move_stores");
		isDelete = User.isDelete("move_stores");
		
		startButton(false);
		
		editDate = (CalendarEdit) findViewById(R.id.editDate);
		editDate.execute(this);
		
		editStoresFrom = (StoresEdit) findViewById(R.id.editStoresFrom);
		editStoresFrom.textViewID = R.id.textStoresFrom;
		editStoresFrom.execute(this);
		
		editStoresTo = (StoresEdit) findViewById(R.id.editStoresTo);
		editStoresTo.textViewID = R.id.textStoresTo;
		editStoresTo.execute(this);
		
		butSource00 = (ArbDbButton) findViewById(R.id.butSource00);
		butSource01 = (ArbDbButton) findViewById(R.id.butSource01);
		
		// The base setup runs last, once the table fields and every view here are assigned.
		super.startSetting();
	}
	
	@Override
	public void clearRow()
	{
		// New bill GUIDs are made before super.clearRow, so anything it reads through
		// getDetailsGUID sees the new outgoing bill.
		billFromGUID = Global.newGuid();
		billToGUID = Global.newGuid();
		super.clearRow();
		try 
		{
			// A blank transfer shows neither link button to a source bill.
			findViewById(R.id.layoutSource00).setVisibility(View.GONE);
			findViewById(R.id.layoutSource01).setVisibility(View.GONE);
			
			editStoresFrom.setGUID(defStoreGUID);
			// The source store starts at the pattern default, while the destination is cleared and
			// left for the user.
			editStoresTo.clear();
			
			reloadTotal();
			startChangeCard();
		}
		catch (Exception e) {
			Global.addError("490", e);
		}
	}
	
	/**
	 * Shows each source layout only when its pattern GUID is not the all-zero constant.
	 */
	public void setStateSource()
	{
		if (!patternsGUID00.equals("00000000-0000-0000-0000-000000000000"))
		{
			findViewById(R.id.layoutSource00).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutSource00).setVisibility(View.GONE);
		}
		
		if (!patternsGUID01.equals("00000000-0000-0000-0000-000000000000"))
		{
			findViewById(R.id.layoutSource01).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutSource01).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void clickSource00(View v)
	{
		try
		{
			// Opens the outgoing bill in the Bills activity with its own pattern. Nothing happens
			// when billFromGUID equals the all-zero constant.
			if (!billFromGUID.equals("00000000-0000-0000-0000-000000000000")) 
			{
				Intent mInt = new Intent(MoveStores.this, Bills.class);
	            mInt.putExtra("PatternsGUID", patternsGUID00);
	            mInt.putExtra("GUID", billFromGUID);
	            startActivity(mInt);
			}
			
		} catch (Exception e) {
			Global.addError("404", e);
		}
	}
	
	@Override
	public void clickSource01(View v)
	{
		try
		{
			// Same as clickSource00, but for the incoming bill and patternsGUID01.
			if (!billToGUID.equals("00000000-0000-0000-0000-000000000000")) 
			{
				Intent mInt = new Intent(MoveStores.this, Bills.class);
	            mInt.putExtra("PatternsGUID", patternsGUID01);
	            mInt.putExtra("GUID", billToGUID);
	            startActivity(mInt);
			}
			
		} catch (Exception e) {
			Global.addError("404", e);
		}
	}

	/**
	 * Looks up a bill joined to its pattern and returns the pattern GUID, or the all-zero constant
	 * when there is no row or an error. As a side effect it sets the button label to "pattern
	 * name: bill number", for example "Out: 15".
	 */
	private String getPatternsBill(String guid, final Button but)
	{
		String res = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor c = null;
		try
		{
			String sql = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name" 
					+ " from Bills "
					+ " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
					+ " where Bills.GUID = '" + guid + "' ";
			
			c = Global.con().rawQuery(sql);
			
			c.moveToFirst();
			if (!c.isAfterLast())
			{
				res = c.getGuid("BillsPatternsGUID");
				final String origin = c.getStr("Name") + ": " + c.getStr("Number");
				// Setting the text through runOnUiThread keeps the call valid from any thread.
				runOnUiThread(new Runnable() {
			        public void run() 
			        { 
			        	but.setText(origin);
			        }
			    });
			}
		}
		catch (Exception e) {
			Global.addError("404", e);
		}
		finally
		{
			if (c != null) {
				// A close failure is only logged, so the pattern GUID already found is still
				// returned.
				try {
					c.close();
				} catch (Exception e) {
					Global.addError("404", e);
				}
			}
		}
		return res;
	}
	
	@Override
	public void getRecord(String guid)
	{
		super.getRecord(guid);
		try
		{
			final String where = " where GUID = '" + guid + "'";
			String sql = " select Number, Date, Notes, StoreFromGUID, StoreToGUID, BillFromGUID, BillToGUID "
					+ " from " + tableName ;
			sql += where;
			
			// The cursor is read inside the UI runnable after this method returns, so it is closed
			// there; only when no row is found is it closed here.
			final ArbDbCursor c = Global.con().rawQuery(sql);
			c.moveToFirst();
			if (!c.isAfterLast())
			{
	            runOnUiThread(new Runnable() 
			        {
			            public void run() 
			            {
			            	try { 
				            	String date = c.getDate("Date");
				    			editDate.setDate(date);
				    			
				    			editNotes.setText(c.getStr("Notes"));
								editStoresFrom.setGUID(c.getGuid("StoreFromGUID"));
								editStoresTo.setGUID(c.getGuid("StoreToGUID"));
								
								billFromGUID = c.getGuid("BillFromGUID");
								billToGUID = c.getGuid("BillToGUID");
								// Each lookup also relabels its source button. setStateSource then
								// shows only the buttons whose pattern was found.
								patternsGUID00 = getPatternsBill(billFromGUID, butSource00);
								patternsGUID01 = getPatternsBill(billToGUID, butSource01);
								
								setStateSource();
				    			// Old item rows are cleared before reloadDetails(true), so only
				    			// the loaded transfer's items remain.
				    			clearItems();

				    			
				            	reloadDetails(true);
				            	
				            	reloadTotal();
				            	startChangeCard();
			            	}
			            	catch (Exception e) {
								Global.addError("404", e);
							}
			            	finally {
			            		try {
			            			if (c != null) c.close();
			            		} catch (Exception e) {
			            			Global.addError("404", e);
			            		}
			            	}
			            }
				});

			}
			else c.close();
			
		}
		catch (Exception e) {
			Global.addError("404", e);
		}
	}
	
	public void addRowMaster(View view, boolean isClear, boolean isRefresh)
	{
		// addItems(false) runs before the base call here, as it does in modifiedRowMaster,
		// clickSave and clickPrintBill.
		addItems(false);
		super.addRowMaster(view, isClear, isRefresh);
	}
	
	public void modifiedRowMaster(View view, boolean isClear, boolean isRefresh)
	{
		addItems(false);
		super.modifiedRowMaster(view, isClear, isRefresh);
	}
	
	@Override
	public void clickSave(View v)
	{
		addItems(false);
		super.clickSave(v);
	}
	
	/**
	 * Inserts the transfer row, then creates the two bills from the same total. The outgoing bill
	 * uses patternsStoreOut and the source store with isInput false. The incoming bill uses
	 * patternsStoreIn and the destination store with isInput true. The inherited isInput flag is
	 * left true afterwards.
	 */
	public boolean addRow(boolean isClear, boolean isRefreshAbdater, String date, String notes,
			String storeFromGUID, String storeToGUID, String billFromGUID, String billToGUID)
	{
		boolean res = false;
		try
		{
			// The number is one more than the current maximum under whereField, which is empty
			// here; for example, a maximum of 41 gives 42.
			int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
			String guid = Global.newGuid();
			
			String sql = " insert into " + tableName +"  (Number, GUID, Date, Notes," +
					" StoreFromGUID, StoreToGUID, BillFromGUID, BillToGUID," +
					" ModifiedDate, UserGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			// Ten placeholders, bound in column order through the running index.
			ArbDbStatement insert = Global.con().compileStatement(sql);
			int index = 1;
			insert.bindInt(index++, number);
			insert.bindGuid(index++, guid);
			insert.bindDate(index++, date); // Date
			insert.bindStr(index++, notes);
			insert.bindGuid(index++, storeFromGUID);
			insert.bindGuid(index++, storeToGUID);
			insert.bindGuid(index++, billFromGUID);
			insert.bindGuid(index++, billToGUID);
			
			insert.bindDateTime(index++, Global.getDateTimeNow()); // ModifiedDate
			insert.bindGuid(index++, Global.userGUID);  // UserGUID
			insert.executeInsert();
			
/////////////////////////////////////////////////////			
			BillsBase.BillTotal billTotal = getTotal();
			
			isInput = false;
			addRowBill(false, isRefreshAbdater, billFromGUID, date, Setting.patternsStoreOut, 0, notes, 
					"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeFromGUID, billTotal, false);

			isInput = true;
			addRowBill(false, isRefreshAbdater, billToGUID, date, Setting.patternsStoreIn, 0, notes, 
					"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeToGUID, billTotal, true);
						
			// The current record is switched only after both bills are written; any failure before
			// this returns false with currentGuid unchanged.
			currentGuid = guid;
			currentNumber = number;
			Global.showMes(R.string.meg_added_successfully);
			res = true;
		} catch (Exception e) {
			Global.addError("651", e);
		}
		return res;
	}

	@Override
	public void afterAdd(final boolean isClear, final boolean isRefreshAbdater) {
    	super.afterAdd(isClear, isRefreshAbdater);
    	// Posted to the UI thread; clears the form only when the caller asked for it and
    	// ArbDbSetting.isNewAfterSave is set.
    	runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if (isClear && ArbDbSetting.isNewAfterSave)
    				clearRow();
            }
    	});
	}
	
	public boolean modifiedRow(boolean isClear, boolean isRefreshAbdater, String date, String notes,
			String storeFromGUID, String storeToGUID, String billFromGUID, String billToGUID)
	{
		boolean res = false;
		try
		{
			// Updates by currentGuid and leaves Number unchanged. The linked bills are then
			// rewritten under the same GUIDs.
			String sql = " update " + tableName + " set " +
					" Date = ?, Notes = ?," +
					" StoreFromGUID = ?, StoreToGUID = ?, BillFromGUID = ?, BillToGUID = ?," +
					" ModifiedDate = ?, UserGUID = ? " +
					" where GUID = ? ";
			ArbDbStatement insert = Global.con().compileStatement(sql);
			
			int index = 1;
			insert.bindDate(index++, date); // Date
			insert.bindStr(index++, notes);
			insert.bindGuid(index++, storeFromGUID);
			insert.bindGuid(index++, storeToGUID);
			insert.bindGuid(index++, billFromGUID);
			insert.bindGuid(index++, billToGUID);
			
			insert.bindDateTime(index++, Global.getDateTimeNow()); // ModifiedDate
			insert.bindGuid(index++, Global.userGUID);  // UserGUID
			insert.bindGuid(index++, currentGuid);  // GUID
			insert.executeUpdate();
			
			/////////////////////////////////////////////////////			
			BillsBase.BillTotal billTotal = getTotal();
			
			isInput = false;
			modifiedRowBill(false, isRefreshAbdater, billFromGUID, date, Setting.patternsStoreOut, 0, notes, 
					"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeFromGUID, billTotal, false);

			isInput = true;
			modifiedRowBill(false, isRefreshAbdater, billToGUID, date, Setting.patternsStoreIn, 0, notes, 
					"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeToGUID, billTotal, true);
			
			Global.showMes(R.string.meg_update_successfully);
			res = true;
		} catch (Exception e) {
			Global.addError("652", e);
		}
		return res;
	}
	
	@Override
	public void afterModified(final boolean isClear, final boolean isRefreshAbdater) {
    	super.afterModified(isClear, isRefreshAbdater);
    	// Posted to the UI thread; clears the form only when the caller asked for it and
    	// ArbDbSetting.isNewAfterModified is set.
    	runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if (isClear && ArbDbSetting.isNewAfterModified)
    				clearRow();
            }
    	});
	}
	
	public boolean saveBill(boolean isClear, boolean isRefreshAbdater, boolean isAdd)
	{
		boolean res = false;
		try
		{
			// Writes nothing unless there is at least one detail row and two different stores are
			// picked. For example, choosing the same store twice shows meg_check_store and returns
			// false.
			if (getTotalRows() == 0)
			{
				Global.showMes(R.string.meg_no_details);
				res = false;
			} else {
				String storeFromGUID = editStoresFrom.getGUID();
				String storeToGUID = editStoresTo.getGUID();
				if (storeFromGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					Global.showMes(R.string.meg_check_store);
					res = false;
				}
				else if (storeToGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					Global.showMes(R.string.meg_check_store);
					res = false;
				}
				else if (storeToGUID.equals(storeFromGUID))
				{
					Global.showMes(R.string.meg_check_store);
					res = false;
				}
				else
				{
					String date = editDate.getDate();
					String notes = editNotes.getStr();
					
					// The bill GUIDs come from the fields, so both new and edited transfers keep
					// the pair from clearRow or getRecord.
					if (isAdd)
						res = addRow(isClear, isRefreshAbdater, date, notes, 
							storeFromGUID, storeToGUID, billFromGUID, billToGUID);
					else
						res = modifiedRow(isClear, isRefreshAbdater, date, notes, 
							storeFromGUID, storeToGUID, billFromGUID, billToGUID);
				}
			}
		} catch (Exception e) {
			Global.addError("402", e);
		}
		return res;
	}
	
	@Override
	public boolean addRow(boolean isClear, boolean isRefreshAbdater) throws Exception
	{
		// The base call's result is ignored; the returned value is saveBill's.
		super.addRow(isClear, isRefreshAbdater);
		// checking and add
		return saveBill(isClear, isRefreshAbdater, true);
		
	}
	
	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefreshAbdater) throws Exception
	{
		super.modifiedRow(isClear, isRefreshAbdater);
		// checking and modified
		return saveBill(isClear, isRefreshAbdater, false);
	}

	@Override
	public void deleteRow() throws Exception
	{
		// Item rows of both bills go first, then the bills, and finally the base class deletes the
		// transfer itself.
		Global.con().execute("delete from BillItems where parentGUID = '" + billFromGUID 
				+ "' or parentGUID = '" + billToGUID + "'");
		
		Global.con().execute("delete from Bills where GUID = '" + billFromGUID
				+ "' or GUID = '" + billToGUID + "'");

        super.deleteRow();
	}
	
	public void clickPrint(View v)
	{
		clickPrintBill(false);
	}
	
	public void clickPrintBill(boolean isLatinName)
	{
		try
		{
			// Collects the items, then shows a wait dialog that a worker thread cancels after a
			// one-millisecond sleep.
			addItems(false);
			
			final ProgressDialog dialog;
			dialog = ProgressDialog.show(this, "", ArbDbGlobal.getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
			
			Thread t = new Thread() {
				 public void run() 
				 {
					 try
					 {
						 sleep(1);
						 dialog.cancel();
					 } 
					 catch (Exception e) {
						 Global.addError("479", e);
					 }
				 }
			};
			t.start();
			
		} catch (Exception e) {
			Global.addError("275", e);	
		}
	}
	

	@Override
	public String getSqlAdapter(String find)
	{
		// Builds the search list query. A non-empty find is matched exactly against Number with
		// quotes doubled, and ANDed with getwhereAdapter's condition. For example, find "12" with
		// no extra condition gives "where (Number = '12') order by Date DESC, Number DESC" plus
		// LIMIT on servers other than MSSQL.
		super.getSqlAdapter(find);
		String sql = "";
        try
        {
        	String whereFieldAdapter = getwhereAdapter();
        	String where = "";
        	
        	if(!find.equals("")) {
            	where += " (Number = '" + find.replace("'", "''") + "') ";
        	}
        	
			sql = " select ";
			// The row cap is TOP on MSSQL and LIMIT at the end on other servers, always from
			// Setting.showMaxSearch.
			if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) sql += " top " + Integer.toString(Setting.showMaxSearch); 
			// An empty Code and Number as Name give rows the column set the list expects.
			sql += " Number, GUID, '' as Code, Number as Name, Date as Date "
				+ " from " + tableName;
			
			if (!where.equals(""))
			{
				sql += " where " + where;
				if (!whereFieldAdapter.equals(""))
					sql += " and " + whereFieldAdapter;
			}
			else if (!whereFieldAdapter.equals(""))
				sql += " where " + whereFieldAdapter;
			
			sql += " order by Date DESC, Number DESC ";
			
			if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) sql += " LIMIT " + Integer.toString(Setting.showMaxSearch); 
			
        } catch (Exception e) {
        	Global.addError("259", e);
			// On error the partial SQL is logged and still returned to the caller.
			Global.addMes(sql);
        }
		return sql;
	}
}
