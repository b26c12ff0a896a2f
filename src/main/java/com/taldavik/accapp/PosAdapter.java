/*
 * Backs a point-of-sale ListView with the line items of one order. It loads saved items from the
 * PosItems table, lets the cashier change quantity, price, notes and deletion, and writes the rows
 * back. Rows live in the inherited row array. numberOrder marks the current ordering round, and it
 * decides both which rows may still be edited and how each row is coloured. Deleted rows are only
 * marked in the inherited delete list and are skipped by totals, the customer display and saving.
 * Most edits end in refresh, which redraws and reloads totals on the UI thread, and in
 * sendCustomer, which serialises the rows for a customer screen that setCustomerScreen parses
 * back.
 */
package com.taldavik.accapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

public class PosAdapter extends DetailsMaterialAdapter {
	/**
	 * Typed as PosBase so the adapter can call its totals, calculator and customer-LCD methods;
	 * the same activity is also stored in the inherited act1.
	 */
	private PosBase act;
	/**
	 * Table used by every SELECT, INSERT and DELETE below; the SQL is built by concatenating this
	 * name.
	 */
	private String tableName = "PosItems";
	/**
	 * Layout resource inflated once per new row view in getView.
	 */
	private int detailsID = 0;
	/**
	 * When true, editing is driven by tapping a whole list item (setListSetting); when false,
	 * getView attaches separate click handlers to each cell instead.
	 */
	private boolean isEditRow = false;
	/**
	 * Current ordering round: rows whose numberOrder equals it are treated as this round's items,
	 * and earlier rounds are locked unless modifiable or unprinted.
	 */
	public int numberOrder = 0;
	/**
	 * Cleared in Customer mode so the remove and plus/minus controls are hidden on every row.
	 */
	private boolean isLinearRemoveView = true;
	/**
	 * Cleared in Customer mode so the line-total cell is hidden.
	 */
	private boolean isLinearTotalView = true;
	/**
	 * Touch mode adds plus/minus images to each row and changes which cells take the row colours.
	 */
	private boolean isTouchPos = false;
	/**
	 * Passed to setMinusQty from the minus image, allowing a quantity to drop to exactly zero.
	 */
	public boolean isShowGift = false;
	/**
	 * Passed to setMinusQty from the minus image, allowing a quantity to go below zero.
	 */
	public boolean isAllowCancel = false;
	
	/**
	 * The list listener is installed through runOnUiThread because it touches the ListView;
	 * numberOrder starts at 1 until fillSQL reads the real round.
	 */
	@SuppressLint("InflateParams")
	public PosAdapter (PosBase a, ListView list) {
		super();
		numberOrder = 1;
		
		this.list = list;
		
		act = a;
		act1 = a;
		
		act.runOnUiThread(new Runnable() {
            public void run() {
            	try {
            		setListSetting();
            	} catch (Exception e) {
            		Global.addError("050", e);
            	}
            }
        });
	}
	
	/**
	 * Resets selection and the delete list, applies the display flags, then loads the saved rows
	 * of parentGUID. Because excute is called with countHold 0, the rowHold items are not appended
	 * here.
	 */
	public void startSetting (ArbDbClass.MaterialItems[] rowHold, String parentGUID, int detailsID, String priceField, boolean isEditRow, boolean isUnity, boolean isBarcode, boolean isNotes, boolean isTouchPos) {
		numberOrder = 1;
		this.isTouchPos = isTouchPos;
		this.isEditRow = isEditRow;
		
		try {
			// Customer mode hides both the remove controls and the total column for every row.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) {
				isLinearRemoveView = false;
				isLinearTotalView = false;
			}
			
			// -1 means no row is selected; the quantity, price and notes setters return early on
			// it.
			selectRow = -1;
			clearDeleteDetails();
			this.detailsID = detailsID;
			this.isShowUnity = isUnity;
			this.isShowBarcode = isBarcode;
			this.isShowNotes = isNotes;
			this.priceField = priceField;
			rowColor = Global.getRowDefaultColor();
			selectColor = Global.getRowSelectColor();
			
			// isStart true makes excute read from the database rather than reuse the rows already
			// in memory.
			excute(rowHold, 0, parentGUID, priceField, true);
		} catch (Exception e) {
            Global.addError("477", e);
        }
	}
	
	/**
	 * First tap on a row selects it; a second tap on the selected row opens the inherited row
	 * editor, but only in isEditRow mode and only when the row is not locked by an earlier printed
	 * round.
	 */
	public void setListSetting() {
		list.setOnItemClickListener (new AdapterView.OnItemClickListener() { public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
			if (selectRow != position) {
				selectRow = position;
				refresh();
			} else if (isEditRow) {
				// position equals selectRow in this branch, so both indexes point at the same row.
				if (Setting.isAllowModifyAfterPrinting || row[selectRow].numberOrder == numberOrder || row[selectRow].isModify || row[position].printer == 0)
					editRow();
			}
		} });
	}
	
	/**
	 * Rebuilds row so that saved rows come first and countHold items from rowHold follow. l is the
	 * index of the last filled slot, so the held items start at l + 1 and are numbered from there.
	 */
	public void excute (ArbDbClass.MaterialItems[] rowHold, int countHold, String parentGUID, String priceField, boolean isStart) {
		try {
			this.priceField = priceField;
			
			// -1 means no saved rows; the first held item then lands at index 0.
			int l = -1;
			// For the all-zero parent GUID no saved rows are read, and the array holds only the
			// held items.
			if (!parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
				if (isStart) l = fillSQL(parentGUID, countHold);
				else l = fillHOLD(countHold);
			} else {
				// The array is sized here, and after the fill methods, before the loop below
				// writes into it; if rowHold is null, those slots stay null.
				rowCount = countHold;
				row = new ArbDbClass.MaterialItems[rowCount];
			}
			
			if (rowHold != null)
				for (int i = 0; i < countHold; i++) {
					// Example: with 3 saved rows, l is 2, so the first held item is stored at
					// index 3 with number 4 and the current numberOrder.
					l++;
					row[l] = rowHold[i];
					row[l].number = l + 1;
					row[l].numberOrder = numberOrder;
					row[l].isNew = true;
				}
		} catch (Exception e) {
            Global.addError("040", e);
        }
	}
	
	/**
	 * Queries the parent's items, fills a new row array sized for the saved rows plus countHold,
	 * and returns the last filled index (-1 if none). It also sets numberOrder to one past the
	 * highest round found.
	 */
	public int fillSQL (String parentGUID, int countHold) {
		int l = -1;
		// Reset so the loop below can take the maximum NumberOrder of the loaded rows.
		numberOrder = 0;
		
		try {
			// The CASE expressions pick the unit name, conversion factor and barcode for the
			// stored unit index 1 to 4, falling back to the base unit; the tax columns are
			// coalesced because the join to Taxes is a left join.
			String sql = " select it.Number as Number, it.NumberOrder as NumberOrder, it.Printer, it.VAT, it.GUID as GUID, it.MaterialGUID as MaterialGUID" +
						 ", Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.Notes as Notes " +
						 " ,it.Unity as UnityID " +
						 " ,case it.Unity " +
						 "   When 1 then Materials.Unit2 " +
						 "   When 2 then Materials.Unit3 " +
						 "   When 3 then Materials.Unit4 " +
						 "   When 4 then Materials.Unit5 " +
						 "   else Materials.Unity " +
						 " end as UnityName " +
						 " ,case it.Unity " +
						 "   When 1 then Materials.Unit2Fact " +
						 "   When 2 then Materials.Unit3Fact " +
						 "   When 3 then Materials.Unit4Fact " +
						 "   When 4 then Materials.Unit5Fact " +
						 "   else 1 " +
						 " end as Fact " +
						 " ,case it.Unity " +
						 "   When 1 then Materials.Barcode2 " +
						 "   When 2 then Materials.Barcode3 " +
						 "   When 3 then Materials.Barcode4 " +
						 "   When 4 then Materials.Barcode5 " +
						 "   else Materials.Barcode " +
						 " end as Barcode " +
						 " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " +
						 " , Coalesce(Taxes.Price, 0) as TaxPrice " +
						 " , Coalesce(Taxes.Type, 0) as TaxType " +
						 " from " + tableName + " as it " +
						 " inner join Materials on Materials.GUID = MaterialGUID " +
						 " left join Taxes on Taxes.GUID = TaxGUID " +
						 " where it.ParentGUID = '" + parentGUID + "' " +
					 	 " order by it.Number, it.NumberOrder ";
	
			ArbDbCursor c = null;
			try {
				c = Global.con().rawQuery(sql);
				
				sqlCount = c.getCountRow();
				// sqlCount is kept so fillHOLD can later rebuild the array around only the saved
				// rows.
				rowCount = sqlCount + countHold;
				row = new ArbDbClass.MaterialItems[rowCount];
				
				c.moveToFirst();
				while (!c.isAfterLast()) {
					l++;
					row[l] = new ArbDbClass.MaterialItems();
					row[l].number = l + 1;
					row[l].numberOrder = c.getInt("NumberOrder");
					row[l].guid = c.getGuid("GUID");
					row[l].matGUID = c.getGuid("MaterialGUID");
					row[l].matName = c.getStr("MaterialName");
					// Qty is stored in base units, so dividing by the unit's factor gives the
					// quantity in the chosen unit. For example, stored 24 with factor 12 shows 2.
					// A factor of 0 is treated as 1 to avoid dividing by zero.
					double fact = c.getDouble("Fact");
					if (fact == 0) fact = 1;
					row[l].qty = c.getDouble("Qty") / fact;
					row[l].fact = fact;
					row[l].price = c.getDouble("Price");
					row[l].notes = c.getStr("Notes");
					row[l].printer = c.getInt("Printer");
					row[l].unityID = c.getInt("UnityID");
					row[l].unityName = c.getStr("UnityName");
					row[l].barcode = c.getStr("Barcode");
					row[l].taxName = c.getStr("TaxName");
					row[l].taxPrice = c.getDouble("TaxPrice");
					row[l].taxType = c.getInt("TaxType");
					row[l].vat = c.getDouble("VAT");
					
					// Tracks the highest round seen so the increment after the loop opens the next
					// round.
					if (row[l].numberOrder > numberOrder) numberOrder = row[l].numberOrder;
					// With the modify-after-printing setting on, every loaded row is marked
					// modifiable, which unlocks it in isEditRow, the setters and the row colours.
					if (Setting.isAllowModifyAfterPrinting) row[l].isModify = true;
					
					c.moveToNext();
				}
				// Example: rows from rounds 1 and 2 make numberOrder 3; with no rows it becomes 1.
				numberOrder++;
			} finally {
				if (c != null) c.close();
			}
		} catch (Exception e) {
            Global.addError("208", e);
        }
		
		return l;
	}
	
	/**
	 * Rebuilds the array from its first sqlCount rows and drops anything appended after them, so
	 * that a new set of held items can be appended by excute. Returns the last kept index.
	 */
	public int fillHOLD (int countHold) {
		int l = -1;
		
		try {
			// Fields are copied into a temporary array first because row is replaced below.
			// isModify and isNew are not among the copied fields.
			ArbDbClass.MaterialItems[] hold = new ArbDbClass.MaterialItems[sqlCount];
			for (int i = 0; i < sqlCount; i++) {
				hold[i] = new ArbDbClass.MaterialItems();
				hold[i].number = row[i].number;
				hold[i].numberOrder = row[i].numberOrder;
				hold[i].guid = row[i].guid;
				hold[i].matGUID = row[i].matGUID;
				hold[i].matName = row[i].matName;
				hold[i].qty = row[i].qty;
				hold[i].fact = row[i].fact;
				hold[i].price = row[i].price;
				hold[i].notes = row[i].notes;
				hold[i].printer = row[i].printer;
				hold[i].unityID = row[i].unityID;
				hold[i].unityName = row[i].unityName;
				hold[i].barcode = row[i].barcode;
				hold[i].taxName = row[i].taxName;
				hold[i].taxPrice = row[i].taxPrice;
				hold[i].taxType = row[i].taxType;
				hold[i].vat = row[i].vat;
			}
			
			rowCount = sqlCount + countHold;
			// The new array has countHold empty slots after the saved rows for excute to fill.
			row = new ArbDbClass.MaterialItems[rowCount];
			for (int i = 0; i < sqlCount; i++) {
				l++;
				row[l] = new ArbDbClass.MaterialItems();
				row[l].number = hold[i].number;
				row[l].numberOrder = hold[i].numberOrder;
				row[l].guid = hold[i].guid;
				row[l].matGUID = hold[i].matGUID;
				row[l].matName = hold[i].matName;
				row[l].qty = hold[i].qty;
				row[l].fact = hold[i].fact;
				row[l].price = hold[i].price;
				row[l].notes = hold[i].notes;
				row[l].printer = hold[i].printer;
				row[l].unityID = hold[i].unityID;
				row[l].unityName = hold[i].unityName;
				row[l].barcode = hold[i].barcode;
				row[l].taxName = hold[i].taxName;
				row[l].taxPrice = hold[i].taxPrice;
				row[l].taxType = hold[i].taxType;
				row[l].vat = hold[i].vat;
			}
		} catch (Exception e) {
            Global.addError("205", e);
        }
		
		return l;
	}
	
	/**
	 * Increments the print counter of the first row with this GUID. A non-zero counter makes
	 * earlier-round rows show green and locks them in isEditRow.
	 */
	public void setPrinter (String guid) {
		try {
			// row[i].guid is dereferenced, so any null slot before the match ends the loop in the
			// catch.
			for (int i = 0; i < rowCount; i++) {
				if (row[i].guid.equals(guid)) {
					row[i].printer++;
					break;
				}
			}
		} catch (Exception e) {
            Global.addError("236", e);
        }
	}
	
	/**
	 * Selects the row with this GUID, scrolls the list to it and pushes the order to the customer
	 * display; unmatched GUIDs change nothing.
	 */
	public void setSelect (String guid) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i].guid.equals(guid)) {
					selectRow = i;
					list.setSelection(i);
					sendCustomer();
					
					break;
				}
			}
		} catch (Exception e) {
            Global.addError("258", e);
        }
	}
	
	@Override
	public void sendCustomer() {
		try {
			// Pushing rows runs only on the SQLite2 connection type with a customer-screen IP
			// configured, and an empty serialisation is not sent.
			if (Global.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2 && !Setting.posCustomerIP.equals("")) {
				String data = getCustomerScreen();
				
				if (!data.equals(""))
					Global.act.sendCustomer(selectRow, data);
			}
		} catch (Exception e) {
            Global.addError("214", e);
        }
	}
	
	/**
	 * Replaces every saved item of parentGUID with the current rows. Deleted and zero-quantity
	 * rows are left out, and stock is reduced for each inserted row.
	 */
	public void saveDetails(String parentGUID) throws Exception {
		// Runs first so the delete list and the stock call in deleteDetails act on the old records
		// before the new ones are inserted.
		deleteDetails(parentGUID);
		
		// The bind order below must follow these 13 columns exactly; l counts the placeholder from
		// 1.
		String sql = " insert into " + tableName + "  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		
		ArbDbStatement insert = Global.con().compileStatement(sql);
		
		for (int i = 0; i < rowCount; i++) {
			// A zero-quantity row is not written, so it disappears from the saved order.
			if (isDeleteDetails(row[i].guid) != -1) continue;
			if (row[i].qty == 0) continue;
			
			int l = 1;
			insert.bindInt(l, row[i].number); l++;
			insert.bindInt(l, row[i].numberOrder); l++;
			insert.bindGuid(l, row[i].guid); l++;
			insert.bindGuid(l, row[i].matGUID); l++;
			insert.bindDouble(l, row[i].price); l++;
			// Converts back to base units, e.g. 2 boxes with factor 12 are stored as 24.
			insert.bindDouble(l, row[i].qty * row[i].fact); l++;
			insert.bindDouble(l, row[i].vat); l++;
			insert.bindStr(l, row[i].notes); l++;
			insert.bindInt(l, row[i].printer); l++;
			insert.bindInt(l, row[i].unityID); l++;
			insert.bindDateTime(l, Global.getDateTimeNow()); l++;
			// The bill's user GUID is recorded when it is not the all-zero GUID; otherwise the
			// logged-in user GUID is used.
			if (!Global.userBillGUID.equals("00000000-0000-0000-0000-000000000000")) {
				insert.bindGuid(l, Global.userBillGUID); l++;
			} else {
				insert.bindGuid(l, Global.userGUID); l++;
			}
			insert.bindGuid(l, parentGUID); l++;
			
			insert.executeInsert();
			
			// Stock is reduced by the base-unit quantity; a negative (cancelled) quantity
			// therefore adds stock back.
			Global.setMaterialQty(row[i].matGUID, (row[i].qty * row[i].fact) * -1);
		}
	}
	
	/**
	 * Calls Global.deleteMaterialQty for the parent's items before deleting them, because the rows
	 * must still exist for that call.
	 */
	public void deleteDetails (String parentGUID) throws Exception {
		Global.deleteMaterialQty(tableName, parentGUID, false);
		
		String sql = "delete from " + tableName + " where ParentGUID = '" + parentGUID + "'";
		
		Global.con().execSQL(sql);
	}
	
	/**
	 * Appends the current rows to parentGUID as a new round, without deleting the parent's other
	 * records and without any stock call.
	 */
	public void sendDetails(String parentGUID) throws Exception {
		
		// Reads the highest Number and round so the rows written below continue after them.
		String sql = " select Max(Number) as Number, Max(NumberOrder) as NumberOrder from " + tableName + " where ParentGUID = '" + parentGUID + "' ";
		
		// Defaults used when the cursor yields no row.
		int number = 0;
		int numberOrder = 1;
		
		ArbDbCursor c = null;
		try {
			c = Global.con().rawQuery(sql);
			
			c.moveToFirst();
			if (!c.isAfterLast()) {
				number = c.getInt("Number");
				// Example: saved Max(Number) 5 and Max(NumberOrder) 2 give new rows Numbers 6, 7,
				// … and round 3.
				numberOrder = c.getInt("NumberOrder") + 1;
			}
		} finally {
			if (c != null) c.close();
		}
		
		sql = " insert into " + tableName + "  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		
		ArbDbStatement insert;
		
		for (int i = 0; i < rowCount; i++) {
			if (isDeleteDetails(row[i].guid) != -1) continue;
			if (row[i].qty == 0) continue;
			
			// Every kept row, including rows loaded from earlier rounds, is deleted by its GUID
			// and re-inserted with a fresh Number and this single new round.
			Global.con().execSQL("delete from " + tableName + " where GUID = '" + row[i].guid + "'");
			// The statement is compiled again for each row, after that row's delete.
			insert = Global.con().compileStatement(sql);
				
			number++;
			int l = 1;
			insert.bindInt(l, number); l++;
			insert.bindInt(l, numberOrder); l++;
			insert.bindGuid(l, row[i].guid); l++;
			insert.bindGuid(l, row[i].matGUID); l++;
			insert.bindDouble(l, row[i].price); l++;
			insert.bindDouble(l, row[i].qty * row[i].fact); l++;
			insert.bindDouble(l, row[i].vat); l++;
			insert.bindStr(l, row[i].notes); l++;
			insert.bindInt(l, row[i].printer); l++;
			insert.bindInt(l, row[i].unityID); l++;
			insert.bindDateTime(l, Global.getDateTimeNow()); l++;
			if (!Global.userBillGUID.equals("00000000-0000-0000-0000-000000000000")) {
				insert.bindGuid(l, Global.userBillGUID); l++;
			} else {
				insert.bindGuid(l, Global.userGUID); l++;
			}
			insert.bindGuid(l, parentGUID); l++;
			
			insert.executeInsert();
		}
	}
	
	/**
	 * Serialises each non-deleted row as "number,materialGUID,qty,price,notes,;". For example, one
	 * row gives "1,<guid>,2.0,3.5,,;" when its notes are empty. Returns an empty string on any
	 * error.
	 */
	public String getCustomerScreen() {
		String s = "";
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i] == null) continue;
				if (isDeleteDetails(row[i].guid) != -1) continue;
				
				s += Integer.toString(row[i].number) + ",";
				s += row[i].matGUID + ",";
				s += Double.toString(row[i].qty) + ",";
				s += Double.toString(row[i].price) + ",";
				s += row[i].notes + ",";
				// The trailing comma before each semicolon lets setCustomerScreen cut the notes
				// field at a comma like the other fields.
				s += ";";
			}
		} catch (Exception e) {
            Global.addError("267", e);
        	s = "";
		}
		
		return s;
	}
	
	/**
	 * Parses the getCustomerScreen format into a fresh row array for the customer display. Returns
	 * the material GUID of the row at selectRow, or the all-zero GUID if that row is not found or
	 * parsing fails.
	 */
	public String setCustomerScreen(int selectRow, String data) {
		String s = "00000000-0000-0000-0000-000000000000";
		
		try {
			this.selectRow = selectRow;
			
			// First pass counts records by repeatedly cutting after each semicolon; the test is >
			// 0, so counting stops at a semicolon at position 0.
			rowCount = 0;
			String hold = data;
			while (hold.indexOf(";") > 0) {
				hold = hold.substring(hold.indexOf(";") + 1, hold.length());
				rowCount++;
			}
			row = new ArbDbClass.MaterialItems[rowCount];
			
			int index = -1;
			// Second pass splits each record at ';' and then takes number, material GUID, qty and
			// price up to successive commas.
			while (data.indexOf(";") > 0) {
				int l = data.indexOf(";");
				String hold1 = data.substring(0, l).trim();
				data = data.substring(l + 1, data.length());
				
				l = hold1.indexOf(",");
				int number = ArbConvert.StrToInt(hold1.substring(0, l).trim());
				hold1 = hold1.substring(l + 1, hold1.length());
				
				l = hold1.indexOf(",");
				String matGuid = hold1.substring(0, l).trim();
				hold1 = hold1.substring(l + 1, hold1.length());
				
				l = hold1.indexOf(",");
				double qty = ArbConvert.StrToDouble(hold1.substring(0, l).trim());
				hold1 = hold1.substring(l + 1, hold1.length());
				
				l = hold1.indexOf(",");
				double price = ArbConvert.StrToDouble(hold1.substring(0, l).trim());
				hold1 = hold1.substring(l + 1, hold1.length());
				
				// Notes end at the comma placed before the semicolon in the sender's format.
				l = hold1.indexOf(",");
				String notes = hold1.substring(0, l).trim();
				
				index++;
				row[index] = new ArbDbClass.MaterialItems();
				// Display rows get new GUIDs, and numberOrder is set equal to number.
				row[index].guid = Global.newGuid();
				row[index].number = number;
				row[index].numberOrder = number;
				row[index].matGUID = matGuid;
				// Only the material name is looked up locally, through the sync connection; the
				// quoted GUID keeps a quote in the data from breaking the SQL.
				row[index].matName = Global.conSync().getValueStr("Materials", Global.getFieldName(), "GUID = '" + quoteSql(matGuid) + "'", "");
				row[index].qty = qty;
				row[index].price = price;
				row[index].notes = notes;
				
				// This changes the parameter, not the field set above, so -1 returns the first
				// row's material while this.selectRow stays -1.
				if (selectRow == -1) selectRow = 0;
				if (selectRow == index) s = matGuid;
			}
		} catch (Exception e) {
            Global.addError("561", e);
        	s = "00000000-0000-0000-0000-000000000000";
		}
		
		return s;
	}
	
	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null becomes an empty string.
	 */
	private static String quoteSql(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
	
	/**
	 * Counts rows that are neither deleted nor zero-quantity, which are the rows saveDetails would
	 * write; it is returned as a double.
	 */
	public double getTotalRows() {
		double count = 0;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) != -1) continue;
				if (row[i].qty != 0) count++;
			}
		} catch (Exception e) {
            Global.addError("506", e);
        }
		
		return count;
	}
	
	/**
	 * Includes deleted and zero-quantity rows, unlike getTotalRows.
	 */
	public int getCountRow() {
		return rowCount;
	}
	
	/**
	 * Sums price times displayed quantity over non-deleted rows; cancelled rows with negative
	 * quantity subtract from the total.
	 */
	public double getTotal() {
		double total = 0;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) != -1) continue;
				
				total += row[i].price * row[i].qty;
			}
		} catch (Exception e) {
            Global.addError("503", e);
        }
		
		return total;
	}
	
	/**
	 * Sums quantities in each row's own unit, so mixed units are added as plain numbers.
	 */
	public double getTotalMats() {
		double total = 0;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) != -1) continue;
				
				total += row[i].qty;
			}
		} catch (Exception e) {
            Global.addError("504", e);
        }
		
		return total;
	}
	
	/**
	 * Makes the selected row free by zeroing its price, only when isEditRow allows it, then
	 * updates both displays and marks the order as changed.
	 */
	public void setGiftQty () {
		if (selectRow == -1) return;
		
		try {
			if (isEditRow(selectRow)) {
				row[selectRow].price = 0;
				
				sendCustomer();
				act.infoCustomerLCD();
				refresh();
				act.setChangeCard(true);
			}
		} catch (Exception e) {
            Global.addError("504", e);
        }
	}
	
	/**
	 * Adds the configured step to the selected row's quantity, subject to isEditRow. Example: step
	 * 1 turns 2 into 3.
	 */
	public void setAddQty () {
		if (selectRow == -1) return;
		
		try {
			if (isEditRow(selectRow)) {
				row[selectRow].qty = row[selectRow].qty + Setting.numberAddQty;
				
				sendCustomer();
				act.infoCustomerLCD();
				refresh();
				act.setChangeCard(true);
			}
		} catch (Exception e) {
            Global.addError("504", e);
        }
	}
	
	/**
	 * Subtracts the configured step, but stores the result only if it stays positive, or reaches
	 * zero with isAllowGift, or goes negative with isAllowCancel. Example: qty 1 and step 1 give
	 * 0, which is kept only when gifts are allowed.
	 */
	public void setMinusQty (boolean isAllowGift, boolean isAllowCancel) {
		if (selectRow == -1) return;
		
		try {
			if (isEditRow(selectRow)) {
				// A rejected result leaves the quantity unchanged, yet the displays are still
				// refreshed; unlike setAddQty, the order is not marked as changed.
				double qty = row[selectRow].qty - Setting.numberAddQty;
				
				if (isAllowCancel && qty < 0)
					row[selectRow].qty = qty;
				else if (isAllowGift && qty == 0)
					row[selectRow].qty = qty;
				else if (qty > 0)
					row[selectRow].qty = qty;
				
				sendCustomer();
				act.infoCustomerLCD();
				refresh();
			}
		} catch (Exception e) {
            Global.addError("504", e);
        }
	}
	
	/**
	 * Appends a note to the selected row if it belongs to the current round or is modifiable;
	 * unprinted earlier rows are not enough here, unlike isEditRow. Empty notes are ignored.
	 */
	public void setNotes (String note) {
		if (selectRow == -1) return;
		
		try {
			if (!note.equals("") && (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify)) {
				// Existing notes are joined with " / ", e.g. "hot" then "no salt" gives "hot / no
				// salt".
				if (row[selectRow].notes.equals("")) row[selectRow].notes = note;
				else row[selectRow].notes += " / " + note;
				
				refresh();
			}
		} catch (Exception e) {
            Global.addError("504", e);
        }
	}
	
	/**
	 * Adds a price delta to the selected row, under the same round-or-modifiable rule as setNotes;
	 * a zero delta returns early.
	 */
	public void addPrice (double price) {
		if (selectRow == -1 || price == 0) return;
		
		try {
			if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {
				row[selectRow].price += price;
				
				sendCustomer();
				act.infoCustomerLCD();
				refresh();
			}
		} catch (Exception e) {
            Global.addError("504", e);
        }
	}
	
	/**
	 * Derives the quantity from a desired line total. Example: total 30 at price 7.5 gives qty 4.
	 * A zero price leaves the quantity as it is.
	 */
	public void setTotal (double total) {
		if (selectRow == -1) return;
		
		try {
			if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {
				if (row[selectRow].price != 0) row[selectRow].qty = total / row[selectRow].price;
				
				refresh();
			}
		} catch (Exception e) {
            Global.addError("504", e);
        }
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	/**
	 * The position itself is used as the item and the id; rows are addressed by index in row.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reuses row views through a LayoutView holder stored in the view tag. Cells are filled from
	 * row[position], and each row is coloured by its round and print state; the background marks
	 * deleted, selected and alternating rows.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {
		try {
			LayoutInflater in = act.getLayoutInflater();
			LayoutView v = null;
			
			// Views are looked up and column visibility fixed only on first inflation, so the
			// unity, barcode and notes flags apply to views created after they are set.
			if (convertView == null) {
				v = new LayoutView();

				convertView = in.inflate(detailsID, null);
				
				v.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
				Global.setSizeTextView(v.textNumber);
				v.textName = (TextView) convertView.findViewById(R.id.textName);
				Global.setSizeTextView(v.textName);
				v.textQty = (TextView) convertView.findViewById(R.id.textQty);
				Global.setSizeTextView(v.textQty);
				v.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
				Global.setSizeTextView(v.textPrice);
				v.textUnity = (TextView) convertView.findViewById(R.id.textUnity);
				Global.setSizeTextView(v.textUnity);
				v.textBarcode = (TextView) convertView.findViewById(R.id.textBarcode);
				Global.setSizeTextView(v.textBarcode);
				v.textTotal = (TextView) convertView.findViewById(R.id.textTotal);
				Global.setSizeTextView(v.textTotal);
				v.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
				Global.setSizeTextView(v.textNotes);
				
				v.imageRemove = (ImageView) convertView.findViewById(R.id.imageRemove);
				
				// The plus/minus images are looked up only in touch mode, and every later use of
				// them is guarded by the same flag.
				if (isTouchPos) {
					v.imageDecreased = (ImageView) convertView.findViewById(R.id.imageDecreased);
					v.imagePlus = (ImageView) convertView.findViewById(R.id.imagePlus);
				}
				
				v.layoutName = (LinearLayout) convertView.findViewById(R.id.layoutName);
				v.layoutQty = (LinearLayout) convertView.findViewById(R.id.layoutQty);
				v.layoutPrice = (LinearLayout) convertView.findViewById(R.id.layoutPrice);
				v.layoutTotal = (LinearLayout) convertView.findViewById(R.id.layoutTotal);
				v.layoutUnity = (LinearLayout) convertView.findViewById(R.id.layoutUnity);
				v.layoutBarcode = (LinearLayout) convertView.findViewById(R.id.layoutBarcode);
				v.layoutNotes = (LinearLayout) convertView.findViewById(R.id.layoutNotes);
				
				if (!isShowUnity) convertView.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
				if (!isShowBarcode) convertView.findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
				if (!isShowNotes) convertView.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
				
				v.linearRemove = (LinearLayout) convertView.findViewById(R.id.linearRemove);

				// Visibility is finally decided by setEdit further down in this method.
				v.imageRemove.setVisibility(LinearLayout.VISIBLE);

				convertView.setTag(v);
			} else {
				v = (LayoutView) convertView.getTag();
			}
			
			// Null slots (held items never filled) keep whatever the recycled view showed, apart
			// from the background below.
			if (row[position] != null) {
				v.textNumber.setText(Integer.toString(row[position].number));
				v.textName.setText(row[position].matName);
				v.textQty.setText(ArbDbFormat.qty(row[position].qty));
				v.textPrice.setText(ArbDbFormat.price(row[position].price));
				v.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
				v.textUnity.setText(row[position].unityName);
				v.textBarcode.setText(row[position].barcode);
				v.textNotes.setText(row[position].notes);
				
				// Tags carry the position because listeners are created fresh on every bind and
				// read it back from the clicked view.
				v.linearRemove.setTag(position);
				v.imageRemove.setTag(position);
				v.imageRemove.setOnClickListener(new remove_click());
				v.linearRemove.setOnClickListener(new remove_click());
				
				if (isTouchPos) {
					v.imagePlus.setTag(position);
					v.imageDecreased.setTag(position);
					v.imagePlus.setOnClickListener(new plus_click());
					v.imageDecreased.setOnClickListener(new decreased_click());
				}
				
				// Per-cell handlers are used only when list-item taps are not the edit path, so
				// the two modes do not both react.
				if (!isEditRow) {
					v.layoutName.setTag(position);
					v.layoutName.setOnClickListener(new edit_click());
					v.layoutQty.setTag(position);
					v.layoutQty.setOnClickListener(new qty_click());
					v.layoutPrice.setTag(position);
					v.layoutPrice.setOnClickListener(new price_click());
					v.layoutTotal.setTag(position);
					v.layoutTotal.setOnClickListener(new edit_click());
					v.layoutUnity.setTag(position);
					v.layoutUnity.setOnClickListener(new edit_click());
					v.layoutBarcode.setTag(position);
					v.layoutBarcode.setOnClickListener(new edit_click());
					v.layoutNotes.setTag(position);
					v.layoutNotes.setOnClickListener(new edit_click());
				}
				
				if (!isLinearTotalView) v.layoutTotal.setVisibility(View.GONE);
				
				// Earlier-round rows that are not modifiable: blue with controls if unprinted,
				// green with controls kept invisible (still taking space) once printed. All other
				// rows are black with controls shown.
				if (row[position].numberOrder != numberOrder && !row[position].isModify) {
					if (row[position].printer == 0) {
						v.setTextColor(Color.BLUE);
						if (isLinearRemoveView) v.setEdit(View.VISIBLE);
						else v.setEdit(View.GONE);
					} else {
						v.setTextColor(Color.rgb(0, 150, 64));
						if (isLinearRemoveView) v.setEdit(View.INVISIBLE);
						else v.setEdit(View.GONE);
					}
				} else {
					v.setTextColor(Color.BLACK);
					if (isLinearRemoveView) v.setEdit(View.VISIBLE);
					else v.setEdit(View.GONE);
				}
				
				// In touch mode, the notes and unity cells collapse for each row whose value is
				// empty, so they are toggled on every bind rather than only at inflation.
				if (isTouchPos) {
					if (row[position].notes.equals("")) v.layoutNotes.setVisibility(View.GONE);
					else v.layoutNotes.setVisibility(View.VISIBLE);
					
					if (row[position].unityName.equals("") || !isShowUnity) v.layoutUnity.setVisibility(View.GONE);
					else v.layoutUnity.setVisibility(View.VISIBLE);
				}
			}
			
			// Red marks rows in the delete list and takes priority over the selection colour;
			// other rows alternate between white and rowColor.
			if (row[position] != null && isDeleteDetails(row[position].guid) != -1) v.setBackgroundColor(Color.RED);
			else if (selectRow == position) v.setBackgroundColor(selectColor);
			else if (position % 2 == 0) v.setBackgroundColor(Color.WHITE);
			else v.setBackgroundColor(rowColor);
		} catch (Exception e) {
            Global.addError("216", e);
        }
		
		return convertView;
	}
	
	/**
	 * A row is editable when it is in the current round, marked modifiable, or not yet printed.
	 * Any exception, e.g. a null slot, yields false.
	 */
	private boolean isEditRow(int position) {
		try {
			if (row[position].numberOrder == numberOrder || row[position].isModify || row[position].printer == 0) {
				return true;
			}
		} catch (Exception e) {
            Global.addError("216", e);
        }
		
		return false;
	}
	
	@Override
	public void reloadTotal() {
		act.reloadTotal();
		act.infoCustomerLCD();
	}
	
	/**
	 * Posts the redraw and the totals reload to the UI thread, so callers on other threads can use
	 * it.
	 */
	@Override
	public void refresh() {
		try {
			act.runOnUiThread(new Runnable() {
	            public void run() {
	            	try {
	            		notifyDataSetChanged2();
	            		act.reloadTotal();
	            	} catch (Exception e) {
	            		Global.addError("345", e);
	            	}
	            }
	        });
		} catch (Exception e) {
            Global.addError("218", e);
        }
	}
	
	public void notifyDataSetChanged2() {
		this.notifyDataSetChanged();
	}
	
	/**
	 * Tap handler for cells: the first tap selects the row, a second tap on the selected row opens
	 * the inherited editor and marks the order as changed. Rows with an empty GUID are ignored.
	 */
	public void clickEdit (View v) {
		try {
			int pos = (int) v.getTag();
	        if (pos < 0 || row[pos] == null || row[pos].guid.equals("")) return;
	        
	        if (selectRow != pos) {
	        	selectRow = pos;
	        	refresh();
	        } else {
	        	editRow();
				act.setChangeCard(true);
	        }
		} catch (Exception e) {
            Global.addError("069", e);
        }
	}
	
	public void clearDeleteDetails() {
		indexDeleteDetails = -1;
	}
	
	/**
	 * Toggles the deletion mark of a row. Restoring overwrites its slot with the all-zero GUID
	 * instead of removing it, so indexDeleteDetails only grows until clearDeleteDetails.
	 */
	public void addDeleteDetails(String guid) {
		try {
			// a second delete of the same row restores it
			int index = isDeleteDetails(guid);
			if (index != -1) {
				deleteDetailsRow[index] = "00000000-0000-0000-0000-000000000000";
			} else {
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = guid;
			}
		} catch (Exception e) {
            Global.addError("221", e);
        }
	}
	
	/**
	 * Name, total, unity, barcode and notes cells all share the select-then-edit behaviour of
	 * clickEdit.
	 */
	private class edit_click implements OnClickListener {
		public void onClick (View v) {
			clickEdit(v);
		}
	}
	
	/**
	 * A non-zero calculator value replaces the tapped row's quantity directly, with no round or
	 * print check; a zero value falls back to clickEdit. The order is marked as changed in both
	 * cases.
	 */
	private class qty_click implements OnClickListener {
		public void onClick (View v) {
			try {
				double qty = act.getNumberCal();
				
				if (qty != 0) {
					int pos = (int) v.getTag();
			        if (pos >= 0 && row[pos] != null && !row[pos].guid.equals("")) {
			        	row[pos].qty = qty;
			        	act.infoCustomerLCD();
			        	refresh();
			        }
				} else clickEdit(v);
				
				act.setChangeCard(true);
			} catch (Exception e) {
	            Global.addError("069", e);
	        }
		}
	}
	
	/**
	 * Selects the tapped row first, because the price dialog applies its choice to selectRow. A
	 * non-zero calculator value becomes the price; otherwise the price-list dialog opens for the
	 * row's material.
	 */
	private class price_click implements OnClickListener {
		public void onClick (View v) {
			try {
				int pos = (int) v.getTag();
		        if (pos < 0 || row[pos] == null || row[pos].guid.equals("")) return;

		        selectRow = pos;
				
				double price = act.getNumberCal();
				if (price != 0) { 
					row[pos].price = price;
					act.infoCustomerLCD();
					refresh();
				} else editPrice(row[pos].matGUID);
				
				act.setChangeCard(true);
			} catch (Exception e) {
	            Global.addError("219", e);
	        }
		}
	}
	
	/**
	 * Toggles deletion for the tapped row, refusing rows from earlier rounds that are not
	 * modifiable; unprinted earlier rows cannot be removed here.
	 */
	private class remove_click implements OnClickListener {
		public void onClick (View v) {
			
			try {
				int pos = (int) v.getTag();
				
				// row[pos] is read here before the null and empty-GUID check below.
				if (row[pos].numberOrder != numberOrder && !row[pos].isModify) return;
				
		        selectRow = pos;
		        if (pos < 0 || row[pos] == null || row[pos].guid.equals("")) return;
		        
		        addDeleteDetails(row[pos].guid);
		        act.infoCustomerLCD();
		        refresh();
				act.setChangeCard(true);
			} catch (Exception e) {
		        	Global.addError("217", e);
			}
		}
	}
	
	/**
	 * Selects the tapped row and delegates, so setAddQty's editability rule and step size apply.
	 */
	private class plus_click implements OnClickListener {
		public void onClick (View v) {
			
			try {
				int pos = (int) v.getTag();
				
				selectRow = pos;
				
				setAddQty();
			} catch (Exception e) {
		        	Global.addError("216", e);
			}
		}
	}
	
	/**
	 * Selects the tapped row and delegates with the adapter's gift and cancel flags.
	 */
	private class decreased_click implements OnClickListener {
		public void onClick (View v) {
			
			try {
				int pos = (int) v.getTag();
				
				selectRow = pos;
				
				setMinusQty(isShowGift, isAllowCancel);
			} catch (Exception e) {
		        	Global.addError("216", e);
			}
		}
	}
	
	/**
	 * Holds one row's view references so getView can skip the lookups when reusing a view.
	 */
	private class LayoutView {
		public TextView textNumber;
		public TextView textName;
		public TextView textQty;
		public TextView textPrice;
		public TextView textUnity;
		public TextView textBarcode;
		public TextView textTotal;
		public TextView textNotes;
		
		public LinearLayout linearRemove;
		public ImageView imagePlus;
		public ImageView imageDecreased;
		public ImageView imageRemove;
		
		public LinearLayout layoutName;
		public LinearLayout layoutQty;
		public LinearLayout layoutPrice;
		public LinearLayout layoutTotal;
		public LinearLayout layoutUnity;
		public LinearLayout layoutBarcode;
		public LinearLayout layoutNotes;
		
		/**
		 * In touch mode the quantity, price and total cells keep their own background; only the
		 * other cells take the row colour.
		 */
		public void setBackgroundColor (int color) {
			linearRemove.setBackgroundColor(color);
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			
			// Same touch-mode exclusion as for text colour, so both colourings cover the same
			// cells.
			if (!isTouchPos) {
				textQty.setBackgroundColor(color);
				textPrice.setBackgroundColor(color);
				textTotal.setBackgroundColor(color);
			}
			
			textUnity.setBackgroundColor(color);
			textBarcode.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
		}
		
		public void setTextColor (int color) {
			textNumber.setTextColor(color);
			textName.setTextColor(color);
			
			if (!isTouchPos) {
				textQty.setTextColor(color);
				textPrice.setTextColor(color);
				textTotal.setTextColor(color);
			}
			
			textUnity.setTextColor(color);
			textBarcode.setTextColor(color);
			textNotes.setTextColor(color);
		}
		
		/**
		 * Shows or hides the remove image and, in touch mode, the plus and minus images together.
		 */
		public void setEdit (int v) {
			if (isTouchPos) {
				imageDecreased.setVisibility(v);
				imagePlus.setVisibility(v);
			}
			imageRemove.setVisibility(v);
		}
	}
	
	/**
	 * Kept as a field so clicker_price can dismiss it and so a second dialog is not opened while
	 * one is showing.
	 */
	private Dialog dialogPrice;
	/**
	 * Builds a price-picker dialog from the material's stored price levels and its last purchase
	 * cost. Each button carries its price as a Double tag for clicker_price to read.
	 */
	private void editPrice (String guid) {
		try {
			// If a dialog is already showing, the call does nothing.
			if (dialogPrice == null || !dialogPrice.isShowing()) {
				dialogPrice = new Dialog (act);
				
				dialogPrice.requestWindowFeature (Window.FEATURE_NO_TITLE);
				dialogPrice.setContentView (R.layout.edit_price);
				
				Global.setLayoutLang(dialogPrice, R.id.layout_main);
				Global.setColorLayout(null, dialogPrice, R.id.layout_main, true);
				
				((TextView) dialogPrice.findViewById(R.id.textTitle)).setText(Global.getLang(R.string.price));
				
				// Levels stay 0 when the material is not found, which hides every level button
				// except Consumer.
				double priceWholesale = 0, priceWholesaleHalf = 0, priceDistributor = 0, priceExport = 0, priceMafraq = 0, priceConsumer = 0, priceLast = 0;
				
				String sql = " select Wholesale, WholesaleHalf, Distributor, Export, Mafraq, Consumer, Last from Materials "
				   		  + " where GUID = '" + quoteSql(guid) + "' ";
				
				ArbDbCursor c = null;
				try {
					c = Global.con().rawQuery(sql);
					
					c.moveToFirst();
					if (!c.isAfterLast()) {
						priceWholesale = c.getDouble("Wholesale");
						priceWholesaleHalf = c.getDouble("WholesaleHalf");
						priceDistributor = c.getDouble("Distributor");
						priceExport = c.getDouble("Export");
						priceMafraq = c.getDouble("Mafraq");
						priceConsumer = c.getDouble("Consumer");
						// The last purchase cost comes from Materials.getCostLastPurchase rather
						// than from this query.
						priceLast = Materials.getCostLastPurchase(guid, false, "");
					}
				} finally {
					if (c != null) c.close();
				}
				
				Button buttonWholesale = (Button) dialogPrice.findViewById(R.id.buttonWholesale);
				// The double is boxed to a Double here, which is the type clicker_price casts the
				// tag back to.
				buttonWholesale.setTag(priceWholesale);
				buttonWholesale.setText(Global.getLang(R.string.wholesale) + ": " + ArbDbFormat.priceNone(priceWholesale, true));
				buttonWholesale.setOnClickListener (new clicker_price());
				// Zero-priced levels are hidden so a zero price cannot be picked by accident.
				if (priceWholesale == 0) buttonWholesale.setVisibility(View.GONE);

				Button buttonWholesaleHalf = (Button) dialogPrice.findViewById(R.id.buttonWholesaleHalf);
				buttonWholesaleHalf.setTag(priceWholesaleHalf);
				buttonWholesaleHalf.setText(Global.getLang(R.string.wholesale_half) + ": " + ArbDbFormat.priceNone(priceWholesaleHalf, true));
				buttonWholesaleHalf.setOnClickListener (new clicker_price());
				if (priceWholesaleHalf == 0) buttonWholesaleHalf.setVisibility(View.GONE);
				
				Button buttonDistributor = (Button) dialogPrice.findViewById(R.id.buttonDistributor);
				buttonDistributor.setTag(priceDistributor);
				buttonDistributor.setText(Global.getLang(R.string.distributor) + ": " + ArbDbFormat.priceNone(priceDistributor, true));
				buttonDistributor.setOnClickListener (new clicker_price());
				if (priceDistributor == 0) buttonDistributor.setVisibility(View.GONE);

				Button buttonExport = (Button) dialogPrice.findViewById(R.id.buttonExport);
				buttonExport.setTag(priceExport);
				buttonExport.setText(Global.getLang(R.string.export) + ": " + ArbDbFormat.priceNone(priceExport, true));
				buttonExport.setOnClickListener (new clicker_price());
				if (priceExport == 0) buttonExport.setVisibility(View.GONE);
				
				Button buttonMafraq = (Button) dialogPrice.findViewById(R.id.buttonMafraq);
				buttonMafraq.setTag(priceMafraq);
				buttonMafraq.setText(Global.getLang(R.string.mafraq) + ": " + ArbDbFormat.priceNone(priceMafraq, true));
				buttonMafraq.setOnClickListener (new clicker_price());
				if (priceMafraq == 0) buttonMafraq.setVisibility(View.GONE);
				
				// The Consumer button has no zero check, so it is shown even at price 0.
				Button buttonConsumer = (Button) dialogPrice.findViewById(R.id.buttonConsumer);
				buttonConsumer.setTag(priceConsumer);
				buttonConsumer.setText(Global.getLang(R.string.consumer) + ": " + ArbDbFormat.priceNone(priceConsumer, true));
				buttonConsumer.setOnClickListener (new clicker_price());
				
				Button buttonLast = (Button) dialogPrice.findViewById(R.id.buttonLast);
				buttonLast.setTag(priceLast);
				buttonLast.setText(Global.getLang(R.string.the_last) + ": " + ArbDbFormat.priceNone(priceLast, true));
				buttonLast.setOnClickListener (new clicker_price());
				if (priceLast == 0) buttonLast.setVisibility(View.GONE);
				
				// -1 marks the cancel button
				double priceCancel = -1;
				Button buttonCancel = (Button) dialogPrice.findViewById(R.id.buttonCancel);
				buttonCancel.setTag(priceCancel);
				buttonCancel.setOnClickListener (new clicker_price());
				
				// Touching outside closes the dialog without changing the price, just like the
				// cancel button.
				dialogPrice.setCanceledOnTouchOutside (true);
				dialogPrice.show();
			}
		} catch (Exception e) {
            Global.addError("483", e);
        }
	}
	
	/**
	 * Applies the tapped button's price to the currently selected row and always closes the
	 * dialog.
	 */
	private class clicker_price implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// The cast requires every tag on these buttons to be a Double, including the
				// cancel marker.
				double price = (Double) v.getTag();
				
				// Only the exact value -1 means cancel; any other value, including 0, is written
				// as the price.
				if (price != -1) {
					row[selectRow].price = price;
					act.infoCustomerLCD();
					refresh();
					
					act.setChangeCard(true);
				}

				// Dismissed after a pick and after cancel alike, so the next editPrice call builds
				// a new dialog.
				dialogPrice.dismiss();
			} catch (Exception e) {
				Global.addError("488", e);
			}
		}
	}
}
