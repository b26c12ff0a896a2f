/*
 * Rebuilds a customer account statement after the base report loads its rows. The adapter's
 * column-major grid of bill lines is regrouped into one section per customer: a header line, any
 * balance brought forward from before the start date, each bill with its discount, extra, tax and
 * first-payment lines, optional material detail lines, and then bond and plain journal entries
 * read from the database. Each section ends with a total line and a current balance line. Accounts
 * from the sql2 query that got no section then get their own. setEntryBonds and setBonds append
 * into the shared row, color and enterGUID arrays at the index passed and add into the running
 * totals.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;

import java.util.Arrays;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Statement screen built on ReportPreview; all of its work happens in endReloadAdapter, after the
 * base class has filled the adapter.
 */
public class CustomerAccountStatementPreview extends ReportPreview {
	
	/**
	 * Output grid under construction, indexed row[column][line] like adapter.Row, sized to the
	 * adapter's column count and 100000 lines.
	 */
	private String[][] row;
	/**
	 * Text color for each output line, copied into adapter.color at the end.
	 */
	private int[] color;
	/**
	 * First-column values of the sql2 query, one per result row, read as account GUIDs by the
	 * trailing pass.
	 */
	private String[] row2;
	
	/**
	 * Accounts already given entry rows by setEntryBonds, so the trailing pass does not list them
	 * twice. It starts with room for 1000 accounts per reload and grows as needed.
	 */
	private String[] accountHoldGuid;
	/**
	 * Index of the last filled slot in accountHoldGuid.
	 */
	private int accountHoldIndex = 0;
	
	/**
	 * Column positions in adapter.Row and row. Column 0 holds the date on bill and entry lines and
	 * the customer or account name on section header lines.
	 */
	private final int dateID = 0;
	private final int numBillID  = 1;
	private final int typeBillID1 = 2;
	private final int isInputID  = 3;
	private final int billNameID = 4;
	private final int custID = 5;
	private final int debitID = 7;
	private final int creditID = 8;
	private final int noteID = 9;
	private final int codeMatID = 10;
	private final int nameMatID = 11;
	private final int qtyID = 12;
	private final int priceID = 13;
	private final int totalID = 14;
	private final int paytypeID = 15;
	private final int userID = 17;
	private final int accountGuidID = 18;
	private final int guidBillID = 19;
	private final int guidMatID = 20;
	private final int guidCustID = 21;
	private final int discID = 22;
	private final int extraID = 23;
	private final int taxID = 24;
	private final int paymentID = 25;
	
	/**
	 * Entry GUID for each output line, set by setEntryBonds and setBonds and passed on as
	 * sourcePreview.enterGUID.
	 */
	private String[] enterGUID;

	/**
	 * Running debit and credit sums for the section being built; zeroed after each current balance
	 * line.
	 */
	private double totalDebit1 = 0;
	private double totalCredit1 = 0;
	
	/**
	 * Report filters, read from the intent extras on each reload.
	 */
	private String startDate = "", endDate = "", userGUID = "";
	private boolean isDetails = true;
	
	/**
	 * Loads row2 from the sql2 query, reading only the first column by its name; the array is
	 * sized from getCountRow before the walk. On any error the code "016" and the query text are
	 * logged instead of thrown.
	 */
	private void setSql2(){
		ArbDbCursor cursor = null;
		try {
			try {
				int fieldCount = 0;
				int i = -1;
				cursor = Global.con().rawQuery(sql2);
				fieldCount = cursor.getColumnCount();
				String[] fieldName = new String[fieldCount];
				for (int f = 0; f < fieldCount; f++) {
					fieldName[f] = cursor.getColumnName(f);
				}
				row2 = new String[cursor.getCountRow()];
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					i++;					
					row2[i] = cursor.getStr(fieldName[0]);//GUID
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			Global.addError("016", e);
			Global.addMes(sql2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	/**
	 * Sets every flag except the last ten to true; with ten or fewer flags nothing changes.
	 */
	public void setViewNotFound(boolean[] isView){		
		for (int i = 0; i < isView.length - 10; i++)
			isView[i] = true;
	}

	@Override
	public void endReloadAdapter(PreviewAdapter adapter){
		super.endReloadAdapter(adapter);
		// Set to -1 so the first setEntryBonds call of this reload stores its account at slot 0;
		// the list is rebuilt on each reload.
		accountHoldIndex = -1;
		accountHoldGuid = new String[1000];
		// row2 must be loaded before the trailing pass that reads it.
		setSql2();
		try{
			startDate = getIntent().getExtras().getString("StartDate");
			endDate = getIntent().getExtras().getString("EndDate");
			userGUID = getIntent().getExtras().getString("UserGUID");
			isDetails = getIntent().getExtras().getBoolean("isDetails");
			
			// Every array holds 100000 lines; an index past that throws, the catch logs "037", and
			// adapter.Row stays as the base class loaded it because it is only replaced near the
			// end.
			row = new String[adapter.Row.length][100000];
			color = new int[100000];
			int[] background = new int[100000];
			String[] materialGUID = new String[100000];
			String[] billGUID = new String[100000];
			enterGUID = new String[100000];
			String[] accGUID = new String[100000];
			String[] custGUID = new String[100000];
			for (int c = 0; c < color.length; c++) {
				color[c] = Color.WHITE;
				background[c] = Color.rgb(244, 244, 244);
				// Lines with no source keep the zero GUID in sourcePreview.
				materialGUID[c] = "00000000-0000-0000-0000-000000000000";
				billGUID[c] = "00000000-0000-0000-0000-000000000000";
				enterGUID[c] = "00000000-0000-0000-0000-000000000000";
				accGUID[c] = "00000000-0000-0000-0000-000000000000";
				custGUID[c] = "00000000-0000-0000-0000-000000000000";
			}
			// Blanks every cell so later equals checks and sums meet empty strings rather than
			// nulls.
			for (int r = 0; r < row[1].length; r++)
				for (int c = 0; c < row.length; c++)
					row[c][r] = "";

			// i is the last written output line; each new line is made by incrementing it first.
			int i = -1;
			// holdCust and holdAccGUID track the current customer; holdBillDate is the date, type
			// and number key of the current bill; holdDebit and holdCredit keep a cash or bank
			// bill's amounts until its bill value line is written.
			String holdCust = "";
			String holdAccGUID = "";
			String holdBillDate = "";
			String holdDebit = "";
			String holdCredit = "";
			for (int r = 0; r < adapter.Row[1].length; r++) {
				// A new customer closes the previous one's section.
				if (!holdCust.equals(adapter.Row[custID][r])) {
					// Writes the pending bill value line with debit and credit swapped, so it
					// cancels the bill line in the totals: a cash bill with debit 50 adds 50 to
					// totalDebit1 on its own line and 50 to totalCredit1 here. The hold values are
					// cleared so the bill-change check below does not write it again.
					if (!holdBillDate.equals("") && (!holdDebit.equals("") || !holdCredit.equals(""))) {
						i++;
						row[debitID][i] = holdCredit;
						row[creditID][i] = holdDebit;
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						row[noteID][i] = Global.getLang(R.string.bill_value);
						if (!holdDebit.equals("0") && !holdDebit.equals(""))
							color[i] = Color.RED;
						else if (!holdCredit.equals("0") && !holdCredit.equals(""))
							color[i] = Color.rgb(0, 128, 0);
						holdDebit = "";
						holdCredit = "";
						holdBillDate = "";
					}
										
					// Skipped for the first customer, while holdCust is still empty. Bond lines,
					// then journal entry lines, are appended for the previous account, and the +1
					// moves to a fresh line for the total.
					if (!holdCust.equals("")) {
						i = setBonds(i, holdAccGUID);
						i = setEntryBonds(i, holdAccGUID) + 1;
						row[noteID][i] = Global.getLang(R.string.total);
						row[debitID][i] = Double.toString(totalDebit1);
						row[creditID][i] = Double.toString(totalCredit1);
						color[i] = Color.rgb(168, 0, 0);
						background[i] = Color.rgb(231, 229, 229);
						
						i++;
						row[noteID][i] = Global.getLang(R.string.current_balance);
						// Only the larger side shows the difference: totals of 300 debit and 120
						// credit give a debit balance of 180; equal totals show 0 in the credit
						// column.
						if (totalDebit1 > totalCredit1) {
							row[debitID][i] = Double.toString(totalDebit1 - totalCredit1);
							row[creditID][i] = "";
						} else {
							row[debitID][i] = "";
							row[creditID][i] = Double.toString(totalCredit1 - totalDebit1);
						}
						color[i] = Color.rgb(168, 0, 0);
						background[i] = Color.rgb(231, 229, 229);
						totalDebit1 = 0;
						totalCredit1 = 0;
					}
					
					// Header line of the new section: the name in column 0 and the account and
					// customer GUIDs as its source.
					holdCust = adapter.Row[custID][r];
					holdAccGUID = adapter.Row[accountGuidID][r];
					String holdCustGUID = adapter.Row[guidCustID][r];
					i++;
					row[0][i] = holdCust;
					accGUID[i] = holdAccGUID;
					custGUID[i] = holdCustGUID;
					color[i] = Color.rgb(254, 255, 255);
					background[i] = Color.rgb(94, 223, 125);
					
					//الرصيد السابق
					double balance = getBalanceCustomer(holdCustGUID);
					// Balance from getBalanceCustomer: positive goes to the debit column, negative
					// to credit with its sign dropped, so -75 shows as credit 75; either way it
					// enters the running totals.
					if (balance != 0) {
						i++;
						row[noteID][i] = Global.getLang(R.string.previous_balance);
						if (balance > 0)
							row[debitID][i] = ArbDbFormat.price(balance);
						else
							row[creditID][i] = ArbDbFormat.price(balance * -1.0);
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						color[i] = Color.BLUE;
					}

				}
				
				// A bill is keyed by date, type and number joined; each change starts a new bill
				// line, after writing the previous bill's pending value line for this same
				// customer.
				if (!holdBillDate.equals(adapter.Row[dateID][r] + adapter.Row[typeBillID1][r] + adapter.Row[numBillID][r])) {
					if (!holdBillDate.equals("") && (!holdDebit.equals("") || !holdCredit.equals(""))) {
						i++;
						row[debitID][i] = holdCredit;
						row[creditID][i] = holdDebit;
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						row[noteID][i] = Global.getLang(R.string.bill_value);
						if (!holdDebit.equals("0") && !holdDebit.equals(""))
							color[i] = Color.RED;
						else if (!holdCredit.equals("0") && !holdCredit.equals(""))
							color[i] = Color.rgb(0, 128, 0);
					}
					
					// The bill line copies only number, type, date, debit and credit from the
					// adapter line and adds the debit and credit to the totals.
					holdBillDate = adapter.Row[dateID][r] + adapter.Row[typeBillID1][r] + adapter.Row[numBillID][r];
					i++;
					for (int b = 0; b < row.length; b++) {
						if (numBillID == b || typeBillID1 == b || dateID == b || debitID == b || b == creditID) {
							row[b][i] = adapter.Row[b][r];
							if (debitID == b)
								totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
							if (creditID == b)
								totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						}
					}
					
					// Only non-futures bills hold their debit and credit for the offsetting bill
					// value line; a futures bill clears them, so its amount stays in the balance.
					int playType = ArbConvert.StrToInt(adapter.Row[paytypeID][r]);
					double disc = ArbConvert.StrToDouble(adapter.Row[discID][r]);
					double extra = ArbConvert.StrToDouble(adapter.Row[extraID][r]);
					double tax = ArbConvert.StrToDouble(adapter.Row[taxID][r]);
					double payment = ArbConvert.StrToDouble(adapter.Row[paymentID][r]);
					boolean isInput = ArbConvert.StrToBool(adapter.Row[isInputID][r], true);
					// pay type 1 = futures, 2 = bank, anything else = cash
					if (playType != 1) {
						if (playType == 2)	
							row[noteID][i] = Global.getLang(R.string.bank);
						else
							row[noteID][i] = Global.getLang(R.string.cash);
						holdDebit = adapter.Row[debitID][r];
						holdCredit = adapter.Row[creditID][r];
					} else {
						if (playType == 1)
							row[noteID][i] = Global.getLang(R.string.futures);
						holdDebit = "";
						holdCredit = "";
					}
					// Text color follows the input flag, with true as the fallback passed to
					// StrToBool.
					if (isInput)
						color[i] = Color.rgb(0, 128, 0);
					else
						color[i] = Color.RED;
					
					// Discount, extra, tax and first payment each get a line only when nonzero,
					// with the amount in the total column; the debit and credit cells of these
					// lines stay blank.
					if (disc != 0){
						i++;
						row[totalID][i] = ArbDbFormat.price(disc);
						row[noteID][i] = Global.getLang(R.string.discount1);
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						color[i] = Color.rgb(160, 0, 87);
					}
					if (extra != 0){
						i++;
						row[totalID][i] = ArbDbFormat.price(extra);
						row[noteID][i] = Global.getNameExtra();
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						color[i] = Color.rgb(160, 0, 87);
					}
					if (tax != 0){
						i++;
						row[totalID][i] = ArbDbFormat.price(tax);
						row[noteID][i] = Global.getLang(R.string.tax);
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						color[i] = Color.rgb(160, 0, 87);
					}
					if (payment != 0){
						i++;
						row[totalID][i] = ArbDbFormat.price(payment);
						row[noteID][i] = Global.getLang(R.string.first_payment);
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						color[i] = Color.rgb(160, 0, 87);
					}
				}
				
				// With details on, each adapter line also yields a material line: the note column
				// takes the material name, prefixed by its code when Setting.isShowCode is set,
				// and the material GUID becomes its source; type, date, debit and credit stay
				// blank so the line adds nothing to the totals.
				if (isDetails) {
					i++;
					for (int b = 0; b < row.length; b++){
						if (noteID == b) {
							if (row[noteID][i].equals("")) {
								String name = adapter.Row[nameMatID][r];
								if (Setting.isShowCode)
									name = adapter.Row[codeMatID][r] + "-" + name;
								row[noteID][i] =  name;
								materialGUID[i] = adapter.Row[guidMatID][r];
							}
						}
						else if (b != typeBillID1 && b != dateID && b != debitID && b != creditID)
							row[b][i] =	adapter.Row[b][r];
					}
				}
			}

			// After the last adapter line, the last bill's pending value line and the last
			// customer's closing lines are written the same way as on a customer change.
			if (!holdBillDate.equals("") && (!holdDebit.equals("") || !holdCredit.equals(""))) {
				i++;
				row[debitID][i] = holdCredit;
				row[creditID][i] = holdDebit;
				totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
				totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
				row[noteID][i] = Global.getLang(R.string.bill_value);
				if (!holdDebit.equals("0") && !holdDebit.equals(""))
					color[i] = Color.RED;
				else if (!holdCredit.equals("0") && !holdCredit.equals(""))
					color[i] = Color.rgb(0, 128, 0);				
			}
			if (!holdCust.equals("")) {
				i = setBonds(i, holdAccGUID);
				i = setEntryBonds(i, holdAccGUID) + 1;
				row[noteID][i] = Global.getLang(R.string.total);
				row[debitID][i] = Double.toString(totalDebit1);
				row[creditID][i] = Double.toString(totalCredit1);
				color[i] = Color.rgb(168, 0, 0);
				background[i] = Color.rgb(231, 229, 229);
				
				i++;
				row[noteID][i] = Global.getLang(R.string.current_balance);
				if (totalDebit1 > totalCredit1) {
					row[debitID][i] = Double.toString(totalDebit1 - totalCredit1);
					row[creditID][i] = "";
				} else {
					row[debitID][i] = "";
					row[creditID][i] = Double.toString(totalCredit1 - totalDebit1);
				}
				color[i] = Color.rgb(168, 0, 0);
				background[i] = Color.rgb(231, 229, 229);
				totalDebit1 = 0;
				totalCredit1 = 0;
			}
			
			//تخطي الحسابات التي لها حركة
			for (int c = 0; c < row2.length; c++) {
				// Accounts from row2 that setEntryBonds never recorded get their own section; the
				// check scans accountHoldGuid up to accountHoldIndex.
				String accountGUID = row2[c];
				boolean isEnable = true;
				for (int r = 0; r <= accountHoldIndex; r++)
					if (accountHoldGuid[r].equals(accountGUID)) 
						isEnable = false;
					
				if (isEnable) {
					// The section name is the customer name linked to the account, falling back to
					// the account's own name.
					String sql = " select Coalesce(Customers." + Global.getFieldName();
					sql += ", Accounts." + Global.getFieldName();
					sql += ") as Name from Accounts ";
					sql += " left join Customers on Customers.AccountGUID = Accounts.Guid ";
					sql += " where Accounts.Guid = '" + sqlText(accountGUID) + "' ";
					i++;
					row[0][i] = Global.con().getValueSQL(sql, "Name", "");
					accGUID[i] = accountGUID;
					color[i] = Color.rgb(254, 255, 255);
					background[i] = Color.rgb(94, 223, 125);

					// h marks the header line. Here journal entries come before bond lines, and
					// the totals are recomputed from lines h+1 to i rather than taken from the
					// running sums.
					int h = i;
					i = setEntryBonds(i, accountGUID);
					i = setBonds(i, accountGUID);

					totalDebit1 = 0;
					totalCredit1 = 0;
					for (int r = h + 1; r <= i; r++) {
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][r]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][r]);
					}
					i++;
					row[noteID][i] = Global.getLang(R.string.total);
					row[debitID][i] = Double.toString(totalDebit1);
					row[creditID][i] = Double.toString(totalCredit1);
					color[i] = Color.rgb(168, 0, 0);
					background[i] = Color.rgb(231, 229, 229);
					i++;
					row[noteID][i] = Global.getLang(R.string.current_balance);
					if (totalDebit1 > totalCredit1) {
						row[debitID][i] = Double.toString(totalDebit1 - totalCredit1);
						row[creditID][i] = "";
					} else {
						row[debitID][i] = "";
						row[creditID][i] = Double.toString(totalCredit1 - totalDebit1);
					}
					color[i] = Color.rgb(168, 0, 0);
					background[i] = Color.rgb(231, 229, 229);
					totalDebit1 = 0;
					totalCredit1 = 0;
				}
			}
			
			// Trims the grid to the i + 1 lines written; with no lines i is -1 and the adapter
			// gets zero lines.
			adapter.Row = new String[row.length][i + 1];
			for (int r = 0; r < adapter.Row[1].length; r++)
				for (int c = 0; c < adapter.Row.length; c++)
					adapter.Row[c][r] = row[c][r];
			
			// Total becomes price times qty where price is nonzero, so price 2.5 and qty 4 give
			// 10; then qty, price, debit and credit are formatted.
			for (int r = 0; r < adapter.Row[1].length; r++) {
				if (ArbConvert.StrToDouble(adapter.Row[priceID][r]) != 0)
					adapter.Row[totalID][r] = ArbDbFormat.price(ArbConvert.StrToDouble(adapter.Row[priceID][r]) * ArbConvert.StrToDouble(adapter.Row[qtyID][r]));//Total
				adapter.Row[qtyID][r] = ArbDbFormat.qty(adapter.Row[qtyID][r]);//Qty
				adapter.Row[priceID][r] = ArbDbFormat.price(adapter.Row[priceID][r]);//Price
				adapter.Row[debitID][r] = ArbDbFormat.price(adapter.Row[debitID][r]);//Debit
				adapter.Row[creditID][r] = ArbDbFormat.price(adapter.Row[creditID][r]);//Credit
			}
				
			for (int r = 0; r < adapter.Row[1].length; r++) {
				// Lines with a bill name show it as "name: number" and take the bill GUID as their
				// source. Debit or credit cells that read exactly "0" after formatting are then
				// blanked.
				if (!adapter.Row[billNameID][r].equals("")) {
					adapter.Row[billNameID][r] = adapter.Row[billNameID][r] + ": " + adapter.Row[numBillID][r];
					if (!adapter.Row[guidBillID][r].equals(""))
						billGUID[r] = adapter.Row[guidBillID][r];
				}
	
				for (int b = debitID; b <= creditID; b++)
					if (adapter.Row[b][r].equals("0"))
						adapter.Row[b][r] = "";
			}
			
			// Copies the per-line colors, backgrounds and source GUIDs into fresh adapter arrays
			// sized to the final line count.
			adapter.rowCount = adapter.Row[1].length;
			adapter.color = new int[adapter.rowCount];
			adapter.background = new int[adapter.rowCount];
			adapter.sourcePreview = new PreviewAdapter.SourcePreview[adapter.rowCount];
			for (int r = 0; r < adapter.rowCount; r++) {
				adapter.color[r] = color[r];
				adapter.background[r] = background[r];
				adapter.sourcePreview[r] = new PreviewAdapter.SourcePreview();
				adapter.sourcePreview[r].materialGUID = materialGUID[r];
				adapter.sourcePreview[r].billGUID = billGUID[r];
				adapter.sourcePreview[r].enterGUID = enterGUID[r];
				adapter.sourcePreview[r].accountGUID = accGUID[r];
				adapter.sourcePreview[r].customerGUID = custGUID[r];
			}
		} catch (Exception e) {
			Global.addError("037", e);
		}
	}

	/**
	 * Records accountGUID as handled, doubling accountHoldGuid when full, then appends one line
	 * per journal entry item of that account in the date range whose entry is tied to no bill and
	 * no bond, in entry number order. Each line adds to the running totals and keeps its entry
	 * GUID. Returns the last line written; on error "007" is logged and lines already added stay.
	 */
	private int setEntryBonds(int i, String accountGUID) {
		try {
			accountHoldIndex++;
			if (accountHoldIndex >= accountHoldGuid.length)
				accountHoldGuid = Arrays.copyOf(accountHoldGuid, accountHoldGuid.length * 2);
			accountHoldGuid[accountHoldIndex] = accountGUID;
			String sql = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes ";
			sql += ", Coalesce(Users." + Global.getFieldName() + ", '') as UserName ";
			sql += " from EntryBonds ";
			sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
			sql += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";
			sql += " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID ";
			sql += " left join Users on Users.Guid = EntryBonds.UserGUID ";
			sql += " where EntryBonds.Date >= '" + sqlText(startDate) + "' and EntryBonds.Date <= '" + sqlText(endDate) + "'";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and EntryBonds.UserGUID = '" + sqlText(userGUID) + "'";
			sql += " and (EntryBondsItems.AccountGUID = '"+ sqlText(accountGUID) + "') ";
			sql += " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
			sql += " and (COALESCE(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
			sql += " order by EntryBonds.Number ";
			
			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					i++;
					color[i] = Color.rgb(49, 39, 131);					
					// Only the first ten characters of the date are shown.
					row[0][i] = cursor.getDate("Date").substring(0, 10);
					row[billNameID][i] = Global.getLang(R.string.entry_bonds);
					row[numBillID][i] = cursor.getStr("Number");
					row[debitID][i] = cursor.getStr("Debit");
					row[creditID][i] = cursor.getStr("Credit");
					row[noteID][i] = cursor.getStr("Notes");
					row[userID][i] = cursor.getStr("UserName");

					enterGUID[i] = cursor.getGuid("GUID");
					
					totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
					totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
					cursor.moveToNext();
				}
			} finally {		
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			Global.addError("007", e);
		}
		return i;
	}
	
	/**
	 * Appends one line per entry item of accountGUID whose entry belongs to a bond in the date
	 * range, named by its bond pattern and numbered by the bond, in entry number order. Unlike
	 * setEntryBonds it does not record the account in accountHoldGuid. Returns the last line
	 * written; errors log "017".
	 */
	private int setBonds(int i, String accountGUID) {
		try {
			String sql = " select EntryBonds.GUID, Bonds.Number, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit ";
			sql += ", " + "Coalesce(BondsPatterns." + Global.getFieldName() + ", '') as BondName, EntryBondsItems.Notes ";
			sql += ", Coalesce(Users." + Global.getFieldName() + ", '') as UserName ";
			sql += " from EntryBonds ";
			sql += " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID ";
			sql += " inner join Bonds on Bonds.EntryGUID = EntryBonds.GUID ";
			sql += " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID ";
			sql += " left join Users on Users.Guid = EntryBonds.UserGUID ";
			sql += " where EntryBonds.Date >= '" + sqlText(startDate) + "' and EntryBonds.Date <= '" + sqlText(endDate) + "'";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and EntryBonds.UserGUID = '" + sqlText(userGUID) + "'";
			sql += " and (EntryBondsItems.AccountGUID = '" + sqlText(accountGUID) + "') ";
			sql += " order by EntryBonds.Number ";
			
			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					i++;
					color[i] = Color.BLACK;
					row[0][i] = cursor.getDate("Date").substring(0, 10);
					row[billNameID][i] = cursor.getStr("BondName");
					row[numBillID][i] = cursor.getStr("Number");
					row[debitID][i] = cursor.getStr("Debit");
					row[creditID][i] = cursor.getStr("Credit");
					row[noteID][i] = cursor.getStr("Notes");
					row[userID][i] = cursor.getStr("UserName");

					enterGUID[i] = cursor.getGuid("GUID");
					
					totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
					totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
					cursor.moveToNext();
				}
			} finally {		
				if (cursor != null)
					cursor.close();
			}			
		} catch (Exception e) {
			Global.addError("017", e);
		}
		return i;
	}

	/**
	 * Balance brought forward: the sum of debit minus credit over entry items dated before
	 * startDate on the accounts of that customer GUID, ignoring lines where both are zero, and 0
	 * when none match. When userGUID is not the zero GUID, only that user's entries count.
	 */
	public double getBalanceCustomer(String custGUID){
		String sql = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds ";
		sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
		sql += " where EntryBonds.Date < '" + sqlText(startDate) + "' and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
		sql += " and EntryBondsItems.AccountGUID in (select AccountGUID from Customers where GUID = '" + sqlText(custGUID) + "') ";
		if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
			sql += " and EntryBonds.UserGUID = '" + sqlText(userGUID) + "' ";
		return Global.con().getDoubleSQL(sql, "Balance", 0.0);
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; null passes through.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
