/*
 * Builds a final-accounts report by rebuilding the rows a preview adapter has already loaded.
 * endReloadAdapter reads the whole account tree depth-first into row0 and stateRow0 through
 * getTreeAcccount. It then posts each loaded row's amounts onto its tree row and ancestors through
 * addParentAmont, along with a period goods value from getEndPeriodInventory. Two passes roll leaf
 * balances into final accounts, and nested final accounts into the final account above them. Each
 * selected final account and its members are then laid into row1, with one column per tree level,
 * and copied into the adapter with price formatting, colors and two footer totals; reloadExtras
 * must run first because every step depends on the values it reads.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class FinalAccountsPreview extends ReportPreview {
	/**
	 * Per-row flags for row0, indexed by row position; slots after the last tree row keep their
	 * defaults.
	 */
	private StateRow[] stateRow0;
	/**
	 * Flags for the output rows of row1, kept so that colors can be chosen after the rows are
	 * copied into the adapter.
	 */
	private StateRow[] stateRow1;
	/**
	 * Working grid indexed [column][row], with one row per tree account in depth-first order and
	 * amounts stored as strings.
	 */
	private String[][] row0;
	/**
	 * Output grid in the same [column][row] layout, sized to the number of tree rows.
	 */
	private String[][] row1;
	/**
	 * When true, getEndPeriodInventory prices each material through Materials.getCost with
	 * indexCost instead of the fieldPrice column.
	 */
	private boolean isCost = false;
	private int indexCost = 0;
	/**
	 * SQL expression inserted as the Price column of the inventory query.
	 */
	private String fieldPrice = "";
	/**
	 * Depth-first list of accounts filled by getTreeAcccount, with null slots after the last
	 * account.
	 */
	private AccTree[] accTree;
	
	
	/**
	 * Column indices shared by adapter.Row, row0 and row1. The credit side uses 0 to 5 and the
	 * debit side 7 to 12, each with its total first, then levels 2 to 5, then deeper levels.
	 */
	private final int totalCreditID = 0;
	private final int credit1ID = 1;
	private final int credit2ID = 2;
	private final int credit3ID = 3;
	private final int credit4ID = 4;
	private final int credit5ID = 5;
	/**
	 * Besides GUIDs in row0, this column also holds the account label of credit-side lines in the
	 * output.
	 */
	private final int guidID = 6;
	private final int totalDebitID = 7;
	private final int debit1ID = 8;
	private final int debit2ID = 9;
	private final int debit3ID = 10;
	private final int debit4ID = 11;
	private final int debit5ID = 12;
	/**
	 * Account label column, used for debit-side lines and for lines with a zero balance.
	 */
	private final int accID = 13;


	private String startDate = "";
	private String endDate = "";
	/**
	 * On a non-zero goods value, this account's row gets that value in its credit column.
	 */
	private String accLastTimeGoods = "";
	/**
	 * On a non-zero goods value, this account's row gets that value in its debit column.
	 */
	private String accEndPeriodInventory = "";
	/**
	 * When false, non-final member rows with a zero net are left out of the output.
	 */
	private boolean isEmptyAccounts = true;
	/**
	 * Last slot written in accTree; getTreeAcccount pre-increments it, so it must be -1 before the
	 * root call.
	 */
	private int indexAccTree = -1;
	/**
	 * List of quoted GUIDs, each matched by substring as 'guid'; an empty value shows every final
	 * account.
	 */
	private String accFinal = "";


	//================================================================================
	// Reloaders
	//================================================================================

	@Override
	public void reloadExtras() {
		super.reloadExtras();

		// A failing read stops the block, so later fields keep their earlier values; the error is
		// logged under code 493.
		try {
			startDate = getIntent().getExtras().getString("StartDate");
			endDate = getIntent().getExtras().getString("EndDate");
			accLastTimeGoods = getIntent().getExtras().getString("accLastTimeGoods");
			accEndPeriodInventory = getIntent().getExtras().getString("accEndPeriodInventory");
			isEmptyAccounts = getIntent().getExtras().getBoolean("isEmptyAccounts");
			accFinal = getIntent().getExtras().getString("accFinal");
			
			isCost = getIntent().getExtras().getBoolean("isCost");
			indexCost = getIntent().getExtras().getInt("indexCost");
			fieldPrice = getIntent().getExtras().getString("fieldPrice");
		} catch (Exception err) {
			Global.addError("493", err);
		}
	}

	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);

		try {
			// Net value of goods moved in the period; a zero result, including the one returned on
			// error, skips the goods postings below.
			double amountGoods = getEndPeriodInventory();
			int rowColor = Global.getRowDefaultColor();

			//==========================================================

			// Fill Row0
			row0 = new String[adapter.Row.length][10000];
			// Fixed capacity of 10000 rows, matching the tree array size in getTreeAcccount.
			stateRow0 = new StateRow[10000];
			stateRow1 = new StateRow[10000];
			// Sets every cell to an empty string and every state to its defaults, so later equals
			// checks and concatenations never meet null.
			for (int i = 0; i < row0[1].length; i++) {
				for (int j = 0; j < row0.length; j++) {
					row0[j][i] = "";
					stateRow0[i] = new StateRow();
					stateRow1[i] = new StateRow();
				}
			}

			//==========================================================

			// Fill Account Tree
			accTree = null;
			indexAccTree = -1;
			// The recursion appends at indexAccTree+1, so resetting accTree and indexAccTree just
			// above is required before it runs.
			getTreeAcccount("00000000-0000-0000-0000-000000000000", 0);

			//==========================================================

			// Fill rows from the account tree
			int index = -1;
			// accTree is in preorder, so each account's row is followed by its whole subtree;
			// addParentAmont and the member scan rely on that. After the loop, index is the last
			// tree row.
			for (int i = 0; i < accTree.length; i++) {
				if (accTree[i] == null) {
					continue;
				}

				index++;
				// The Latin label is used only when the setting is on and the Latin name is not
				// empty.
				if (Setting.isUseLatinName && !accTree[i].latin.equals("")) {
					row0[accID][index] = accTree[i].code + "-" + accTree[i].latin;
				} else {
					row0[accID][index] = accTree[i].code + "-" + accTree[i].name;
				}

				// Fill GUID
				row0[guidID][index] = accTree[i].guid;

				// Fill State
				stateRow0[index].isParent = accTree[i].isParent;
				stateRow0[index].isFinal = accTree[i].isFinal;
				stateRow0[index].finalGUID = accTree[i].finalGUID;
				stateRow0[index].guid = accTree[i].guid;
				stateRow0[index].levelParent = accTree[i].levelParent;
				stateRow0[index].parentGUID = accTree[i].parentGUID;
			}

			//==========================================================

			String guid;
			double debit, credit;

			// + Fill Cells
			for (int i = 0; i < adapter.Row[0].length; i++) {
				// Each loaded row is posted by GUID; a GUID with no tree row changes nothing.
				guid = adapter.Row[guidID][i];
				debit = ArbConvert.StrToDouble(adapter.Row[debit1ID][i]);
				credit = ArbConvert.StrToDouble(adapter.Row[credit1ID][i]);

				addParentAmont(guid, index, debit, credit);
			}

			//==========================================================

			// + End Period Inventory / Last Time Goods
			if (amountGoods != 0) {
				// Example: with amountGoods 500, the end-period inventory row gets 500 in debit1ID
				// and each of its ancestors 500 more debit; the last-time goods row and its
				// ancestors get 500 credit the same way.
				for (int i = 0; i <= index; i++) {
					if (row0[guidID][i].equals(accEndPeriodInventory)) {
						addParentAmont(row0[guidID][i], index, 0, amountGoods);
					} else if (row0[guidID][i].equals(accLastTimeGoods)) {
						addParentAmont(row0[guidID][i], index, amountGoods, 0);
					}
				}
			}

			//==========================================================

			// + Final Balance
			for (int i = 0; i < row0[1].length; i++) {
				// First pass: each final account gets the net of every non-parent row naming it as
				// final account, written to one column. For example, members with debit 300 and
				// credit 120 give 180 debit.
				if (!stateRow0[i].isFinal) {
					continue;
				}

				// Find GUID
				guid = stateRow0[i].guid;

				// Scan
				debit = 0;
				credit = 0;
				// Scans all 10000 slots, not just the filled tree rows.
				for (int j = 0; j < row0[1].length; j++) {
					if (!stateRow0[j].isParent && stateRow0[j].finalGUID.equals(guid)) {
						debit += ArbConvert.StrToDouble(row0[debit1ID][j]);
						credit += ArbConvert.StrToDouble(row0[credit1ID][j]);
					}
				}

				// Fill Cell
				if (debit > credit) {
					row0[debit1ID][i] = Double.toString(debit - credit);
				} else {
					row0[credit1ID][i] = Double.toString(credit - debit);
				}
			}

			//==========================================================

			// + Final Balance 2
			for (int i = row0[1].length - 1; i >= 0; i--) {
				if (!stateRow0[i].isFinal) {
					continue;
				}

				// Find GUID
				guid = stateRow0[i].guid;

				// Scan
				debit = ArbConvert.StrToDouble(row0[debit1ID][i]);
				credit = ArbConvert.StrToDouble(row0[credit1ID][i]);
				for (int j = 0; j < row0[1].length; j++) {
					if (stateRow0[j].isFinal && stateRow0[j].parentGUID.equals(guid)) {
						debit += ArbConvert.StrToDouble(row0[debit1ID][j]);
						credit += ArbConvert.StrToDouble(row0[credit1ID][j]);
					}
				}

				// Fill Cell
				if (debit > credit) {
					row0[debit1ID][i] = Double.toString(debit - credit);

					// Set Credit to Empty
					row0[credit1ID][i] = "";
				} else {
					row0[credit1ID][i] = Double.toString(credit - debit);

					// Set Debit to Empty
					row0[debit1ID][i] = "";
				}
			}

			//==========================================================

			double totalDebit = 0;
			double totalCredit = 0;

			// One output slot per tree row, shared by header lines and member lines.
			row1 = new String[row0.length][index + 1];
			for (int i = 0; i < row1.length; i++) {
				for (int j = 0; j < row1[1].length; j++) {
					row1[i][j] = "";
				}
			}

			index = -1;
			for (int i = 0; i < row0[1].length; i++) {
				// Only the chosen final account and the final accounts below it; no choice shows all
				if (!stateRow0[i].isFinal || (!accFinal.equals("") && !accFinal.contains("'" + stateRow0[i].guid + "'"))) {
					continue;
				}

				// Final account line
				if (ArbConvert.StrToDouble(row0[debit1ID][i]) > 0) {
					index++;
					row1[accID][index] = row0[accID][i];
					row1[totalDebitID][index] = row0[debit1ID][i];
					stateRow1[index] = stateRow0[i];
				} else if (ArbConvert.StrToDouble(row0[credit1ID][i]) > 0) {
					index++;
					row1[guidID][index] = row0[accID][i];
					row1[totalCreditID][index] = row0[credit1ID][i];
					stateRow1[index] = stateRow0[i];
				} else {
					index++;
					row1[accID][index] = row0[accID][i];
					stateRow1[index] = stateRow0[i];
				}

				// Search children
				boolean isParentDebit = false;
				guid = stateRow0[i].guid;
				// Members are scanned in preorder, so each level-1 member is followed by its
				// subtree.
				for (int j = 0; j < row1[1].length; j++) {
					if (stateRow0[j].finalGUID.equals(guid)) {
						// Get values
						debit = ArbConvert.StrToDouble(row0[debit1ID][j]);
						credit = ArbConvert.StrToDouble(row0[credit1ID][j]);


						// Set Last Parent - Find debit or credit
						if (stateRow0[j].levelParent == 1) {
							if (debit > credit) {
								isParentDebit = true;
							} else {
								isParentDebit = false;
							}
						}

						// Final accounts among the members are kept even with a zero net.
						if (!stateRow0[j].isFinal && !isEmptyAccounts && (debit - credit == 0)) {
							continue;
						}


						// Fill
						if (isParentDebit) {
							index++;
							row1[accID][index] = row0[accID][j];
							if (stateRow0[j].levelParent == 1) {
								row1[totalDebitID][index] = Double.toString(debit - credit);
								totalDebit += debit - credit;
							} else if (stateRow0[j].levelParent == 2) {
								row1[debit1ID][index] = Double.toString(debit - credit);
							} else if (stateRow0[j].levelParent == 3) {
								row1[debit2ID][index] = Double.toString(debit - credit);
							} else if (stateRow0[j].levelParent == 4) {
								row1[debit3ID][index] = Double.toString(debit - credit);
							} else if (stateRow0[j].levelParent == 5) {
								row1[debit4ID][index] = Double.toString(debit - credit);
							} else{
								row1[debit5ID][index] = Double.toString(debit - credit);
							}

							stateRow1[index] = stateRow0[j];
						} else { // isParentCredit
							// Mirror of the debit branch: the label goes into guidID, levels map
							// to the credit columns, and level-1 amounts add to totalCredit.
							index++;
							row1[guidID][index] = row0[accID][j];
							if (stateRow0[j].levelParent == 1) {
								row1[totalCreditID][index] = Double.toString(credit - debit);
								totalCredit += credit - debit;
							} else if (stateRow0[j].levelParent == 2) {
								row1[credit1ID][index] = Double.toString(credit - debit);
							} else if (stateRow0[j].levelParent == 3) {
								row1[credit2ID][index] = Double.toString(credit - debit);
							} else if (stateRow0[j].levelParent == 4) {
								row1[credit3ID][index] = Double.toString(credit - debit);
							} else if (stateRow0[j].levelParent == 5) {
								row1[credit4ID][index] = Double.toString(credit - debit);
							} else{
								row1[credit5ID][index] = Double.toString(credit - debit);
							}

							// Save state row
							stateRow1[index] = stateRow0[j];
						}
					}
				}
			}

			//==========================================================

			// Fill Adapter
			adapter.Row = new String[row0.length][index + 1];
			for (int i = 0; i < adapter.Row[1].length; i++) {
				for (int j = 0; j < adapter.Row.length; j++) {
					adapter.Row[j][i] = row1[j][i];
				}
			}

			//==========================================================

			// Format to Price
			for (int i = 0; i < adapter.Row[1].length; i++) {
				adapter.Row[debit1ID][i] = ArbDbFormat.price(adapter.Row[debit1ID][i]);
				adapter.Row[credit1ID][i] = ArbDbFormat.price(adapter.Row[credit1ID][i]);
				adapter.Row[debit2ID][i] = ArbDbFormat.price(adapter.Row[debit2ID][i]);
				adapter.Row[credit2ID][i] = ArbDbFormat.price(adapter.Row[credit2ID][i]);
				adapter.Row[debit3ID][i] = ArbDbFormat.price(adapter.Row[debit3ID][i]);
				adapter.Row[credit3ID][i] = ArbDbFormat.price(adapter.Row[credit3ID][i]);
				adapter.Row[debit4ID][i] = ArbDbFormat.price(adapter.Row[debit4ID][i]);
				adapter.Row[credit4ID][i] = ArbDbFormat.price(adapter.Row[credit4ID][i]);
				adapter.Row[debit5ID][i] = ArbDbFormat.price(adapter.Row[debit5ID][i]);
				adapter.Row[credit5ID][i] = ArbDbFormat.price(adapter.Row[credit5ID][i]);
				adapter.Row[totalDebitID][i] = ArbDbFormat.price(adapter.Row[totalDebitID][i]);
				adapter.Row[totalCreditID][i] = ArbDbFormat.price(adapter.Row[totalCreditID][i]);
			}

			//==========================================================

			// Fill Background
			adapter.color = new int[adapter.Row[1].length];
			adapter.background = new int[adapter.Row[1].length];

			adapter.rowCount = adapter.Row[1].length;
			// Final accounts use rowColor with a fixed text color. Other rows get background -2,
			// with a fixed text color for leaves and black for parents.
			for (int i = 0; i < adapter.Row[1].length; i++) {
				adapter.color[i] = Color.WHITE;

				// Check
				if (stateRow1[i].isFinal) {
					adapter.background[i] = rowColor;
					adapter.color[i] = 0xff008001;
				} else {
					if (!stateRow1[i].isParent) {
						adapter.background[i] = -2;
						adapter.color[i] = 0xff4635d8;
					} else {
						adapter.background[i] = -2;
						adapter.color[i] = Color.BLACK;
					}
				}
			}

			//==========================================================
			
			for (int i = 0; i < 2; i++) {
				String myText = "";

				// Get Text
				if (i == 0) {
					// Find
					final int searchTxtID = R.string.total_debit;

					// Text
					myText = Global.lang.getLang(searchTxtID) + ": " + ArbDbFormat.price(totalCredit);

					// UI
					setFooter(i, myText);
				} else if (i == 1) {
					// Find
					final int searchTxtID = R.string.total_credit;

					// Text
					myText = Global.lang.getLang(searchTxtID) + ": " + ArbDbFormat.price(totalDebit);

					// UI
					setFooter(i, myText);
				}
			}
		} catch (Exception err) {
			// Logged under code 363.
			Global.addError("363", err);
		}
	}

	//================================================================================

	private void addParentAmont(String guid, int index, double debit, double credit) {
		// Checks only rows 0 to index and updates every row that matches.
		for (int i = 0; i <= index; i++) {
			if (!row0[guidID][i].equals(guid)) {
				continue;
			}

			// + Debit or Credit - cell guid
			if (debit > credit) {
				// + Credit Row0
				double total = debit - credit;
				row0[credit1ID][i] = Double.toString(ArbConvert.StrToDouble(row0[credit1ID][i]) + total);
			} else {
				// + Debit Row0
				double total = credit - debit;
				row0[debit1ID][i] = Double.toString(ArbConvert.StrToDouble(row0[debit1ID][i]) + total);
			}

			// + Debit or Credit - Parents
			int level = stateRow0[i].levelParent - 1;
			boolean isStop = false;
			for (int j = i - 1; j >= 0; j--) {
				if (isStop) {
					break;
				}

				// Only parent accounts
				if (!stateRow0[j].isParent) {
					continue;
				}

				// Only parents of the current level
				if ((level != -1) && (stateRow0[j].levelParent != level)) {
					continue;
				}

				// Init Level Parent
				if (level == -1) {
					level = stateRow0[j].levelParent;
				}

				// + Total Row
				row0[debit1ID][j] = Double.toString(ArbConvert.StrToDouble(row0[debit1ID][j]) + credit);
				row0[credit1ID][j] = Double.toString(ArbConvert.StrToDouble(row0[credit1ID][j]) + debit);

				// Stop
				if (--level == 0) {
					isStop = true;
				}
			}
		}
	}

	//================================================================================

	private boolean getTreeAcccount(String parentGuid, int levelParent) {
		// Allocated only after endReloadAdapter clears accTree; 10000 slots bound the total number
		// of accounts.
		if (accTree == null) {
			accTree = new AccTree[10000];
		}
		
		boolean res = false;

		// Children of one parent ordered by Code, which sets the row order among siblings.
		String sql =
			" select GUID"
			+ ", Name"
			+ ", Code"
			+ ", LatinName"
			+ ", Type"
			+ ", FinalGUID"
			
			+ " from Accounts "
			
			+ " where ParentGUID = '" + parentGuid + "' "
			
			+ " order by Code "
			;
		try {
			ArbDbCursor c = Global.con().rawQuery(sql);

			try {

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Preorder append: the account takes the next slot before any of its children do.
				indexAccTree++;

				accTree[indexAccTree] = new AccTree();

				accTree[indexAccTree].guid = c.getGuid(c.getColumnIndex("GUID"));
				accTree[indexAccTree].code = c.getStr(c.getColumnIndex("Code"));
				accTree[indexAccTree].name = c.getStr(c.getColumnIndex("Name"));
				accTree[indexAccTree].latin = c.getStr(c.getColumnIndex("LatinName"));
				// Type 2 marks a final account
				accTree[indexAccTree].isFinal = (c.getInt(c.getColumnIndex("Type")) == 2);
				accTree[indexAccTree].finalGUID = c.getGuid(c.getColumnIndex("FinalGUID"));
				accTree[indexAccTree].parentGUID = parentGuid;
				// Top-level accounts get level 1 because the root call passes 0.
				accTree[indexAccTree].levelParent = levelParent + 1;

				// Children
				int hold = indexAccTree;
				// Returns true only if the child query read at least one row, which makes this
				// account a parent.
				if (getTreeAcccount(accTree[hold].guid, accTree[hold].levelParent)) {
					accTree[hold].isParent = true;
				}

				// - Loop
				c.moveToNext();

				res = true;
			}
			} finally {
			if (c != null) {
				c.close();
			}
			}
		} catch (Exception err) {
			// On failure the caller does not mark this account as a parent, and slots already
			// appended stay filled.
			Global.addError("554", err);
			return false;
		}

		return res;
	}

	//================================================================================

	// Account Tree
	private class AccTree {
		String guid = "00000000-0000-0000-0000-000000000000";
		String finalGUID = "00000000-0000-0000-0000-000000000000";
		String parentGUID = "00000000-0000-0000-0000-000000000000";
		String code = "";
		String name = "";
		String latin = "";
		/**
		 * True when the account has at least one child account.
		 */
		boolean isParent = false;
		boolean isFinal = false;
		/**
		 * Tree depth, 1 for top-level accounts.
		 */
		int levelParent = 0;
	}

	// State Row
	private class StateRow {
		/**
		 * Holds the same flags as AccTree for each row; stateRow1 entries are the same objects as
		 * in stateRow0, not copies.
		 */
		boolean isParent = false;
		boolean isFinal = false;
		String finalGUID = "00000000-0000-0000-0000-000000000000";
		String guid = "00000000-0000-0000-0000-000000000000";
		int levelParent = 0;
		String parentGUID = "00000000-0000-0000-0000-000000000000";
	}

	//================================================================================

	// get End Period Inventory
	private double getEndPeriodInventory()
	{
		ArbDbCursor c = null;
		try
		{
			// Per material, sums quantity signed by the bill pattern, with IsInput 1 counting plus
			// and any other value minus, over bills dated from startDate to endDate inclusive as
			// the database compares them. Rows are grouped by material GUID and Consumer.
			String sql =
				" select Materials.GUID as MatGUID "

				+ " ,sum( "
				+  " \t  BillItems.Qty * "
				+  " \t  case BillsPatterns.IsInput "
				+  " \t    When 1 then 1 "
				+  " \t    else -1 "
				+  " \t  end "
				+ "  ) as Qty "

				+ " ," + fieldPrice + " as Price "
				
				+ " from Bills  "

				+ " inner join BillItems ON Bills.GUID = BillItems.ParentGUID  "
				+ " inner join BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID "
				+ " inner join Materials ON Materials.GUID = BillItems.MaterialGUID "

				+ " where"
				+ " Bills.Date >= '" + startDate + "'"
				+ " and"
				+ " Bills.Date <= '" + endDate + "'"

				+ "  group by Materials.GUID, Materials.Consumer ";

			double res = 0;
			c = Global.con().rawQuery(sql);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				String matGUID = c.getGuid(c.getColumnIndex("MatGUID"));
				double qty = c.getDouble(c.getColumnIndex("Qty"));
				double price = c.getDouble(c.getColumnIndex("Price"));

				if (isCost) {
					// Replaces the query's Price with the cost for this material as of endDate.
					price = Materials.getCost(matGUID, indexCost, true, endDate);
				}

				// Example: 10 in and 4 out give a Qty of 6, which at price 5 adds 30.
				res += qty * price;

				// to Next
				c.moveToNext();
			}

			return res;
		}
		catch (Exception err)
		{
			// Any query or read error is logged and makes the result 0.
			Global.addError("511", err);
		}
		finally
		{
			if (c != null) {
				// If closing the cursor throws, the return in this handler replaces any sum
				// already returned, giving 0.
				try {
					c.close();
				}catch(Exception err)
				{
					Global.addError("511", err);
					return 0;
				}
			}
		}

		return 0;
	}
	
}
