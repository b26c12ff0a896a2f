/*
 * Builds the rows of a trial-balance preview, where each account gets a previous balance, a period
 * balance and a closing balance, each split into debit and credit. After the base class fills the
 * adapter with per-account period sums, endReloadAdapter runs the second query through setSql2 to
 * get the sums before the period. It loads the account tree and matches both sets of sums to tree
 * rows by GUID, adding each amount to the matching ancestors as well. It then nets every pair of
 * columns, filters rows by the three flags read in reloadExtras, and writes formatted text and row
 * colours back into the adapter.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbAccounts;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class TrialBalancePreview extends ReportPreview {
	private String[] parentGuid;
	private boolean[] isParentAll;
	private boolean[] isParentFiltered;
	/**
	 * Column-major grid of text cells, indexed as accountRows[column][treeRow], with the column
	 * indexes declared below; each tree row has its own cell in every column.
	 */
	private String [][] accountRows;
	/**
	 * Rows of accountRows that pass the filter, compacted to the front and kept in tree order.
	 */
	private String [][] filteredRows;
	/**
	 * Column-major result of sql2: column 0 is the account GUID, and columns 1 and 2 are the two
	 * summed amounts, read by position.
	 */
	private String [][] previousRows;
	
	
	/**
	 * Column positions shared by the adapter rows, accountRows and filteredRows; there are seven,
	 * matching the seven report columns.
	 */
	private final int accID = 0;
	private final int previousDebitID = 1;
	private final int previousCreditID = 2;
	private final int debitID = 3;
	private final int creditID = 4;
	private final int lastDebitID = 5;
	private final int lastCreditID = 6;
	/**
	 * Shares slot 6 with lastCreditID: the query places the account GUID in that column, and the
	 * final netting pass later overwrites it with the closing credit.
	 */
	private final int guidID = 6;
	
	/**
	 * Tree depth of each row, used to find the ancestors that get a child's amounts.
	 */
	private int[] levelParent;
	private String accountGUID;
	
	private boolean isChilAaccounts = false;
	private boolean isMainAccounts = false;
	private boolean isEmptyAccounts = false;
	
	/**
	 * Reads the row-filter flags and the selected account from the intent extras that the report
	 * screen puts there; any failure is logged under code 493.
	 */
	public void reloadExtras(){
		super.reloadExtras();		
	    try{
	    	isChilAaccounts = getIntent().getExtras().getBoolean("isChilAaccounts");			
	    	isMainAccounts = getIntent().getExtras().getBoolean("isMainAccounts");
	    	isEmptyAccounts = getIntent().getExtras().getBoolean("isEmptyAccounts");
	    	accountGUID = getIntent().getExtras().getString("AccountGUID");	    	
	    } 
	    catch(Exception e) {Global.addError("493",e);}
	}
	/**
	 * Runs sql2 and copies every cell into previousRows, one column array per result column, sized
	 * from the cursor's row count. The cursor is closed in finally, whether the read succeeds or
	 * fails.
	 */
	private void setSql2(){
		ArbDbCursor cur = null;
	    try{
	    	cur = Global.con()
	    	.rawQuery(sql2);
			
	        int fieldCount = cur.getColumnCount();
			String[] fieldName = new String[fieldCount];
			int idRow = -1;
			for (int i=0; i < fieldCount; i++) fieldName[i] = cur.getColumnName(i);
			
			previousRows = new String[fieldCount][cur.getCountRow()];

			cur.moveToFirst();
			while (!cur.isAfterLast()){
				idRow+=1;
				for (int i=0; i < fieldCount; i++) previousRows[i][idRow] = cur.getStr(fieldName[i]);
				
				cur.moveToNext();
			}
	    } 
	    catch(Exception e) {Global.addError("027",e);}
	    finally { try{ if(cur != null) cur.close(); } catch(Exception e) {Global.addError("027",e);} }
	}
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		
		try{
			setSql2();
			
			int color = Global.getRowDefaultColor();
			
			final int maxRow = 10000;
			int row = 0;
			int col = 0;
			
			// Sized to a fixed 10000 rows, because the tree length is not known until the tree is
			// loaded below.
			this.accountRows = new String[adapter.Row.length][maxRow];
			
			this.isParentAll = new boolean[maxRow];
			this.parentGuid = new String[maxRow];
			this.levelParent = new int[maxRow];
			
			for (row = 0; row < this.accountRows[1].length; row++){
				for (col = 0; col < this.accountRows.length; col++){
					this.accountRows[col][row] = "";
					this.isParentAll[row] = false;
					this.parentGuid[row] = "";
					this.levelParent[row] = 0;
				}
			}
			ArbDbAccounts accounts = new ArbDbAccounts();
			// Which tree loader runs depends on whether the selected GUID equals the fixed
			// all-zero GUID; either way the result lands in accounts.accTree.
			if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) accounts.getTreeAcccount(accountGUID, 0);
			else accounts.getTreeAcccountMaster(accountGUID, 0);
			
			ArbDbClass.AccTree[] treeAccount = accounts.accTree;
			
			int index = -1;
			
			// Null tree entries are skipped, so index ends as the last filled row, or -1 for an
			// empty tree; later loops run up to and including index.
			for (int i = 0; i < treeAccount.length; i++){
				if (treeAccount[i] != null){
					index += 1;
					
					if (Setting.isUseLatinName && (!treeAccount[i].latin.equals("")))
						accountRows[accID][index] = treeAccount[i].code+"-"+treeAccount[i].latin;							
					else
						accountRows[accID][index] = treeAccount[i].code+"-"+treeAccount[i].name;
					
					accountRows[guidID][index] = treeAccount[i].guid;
					
					this.isParentAll[index] = treeAccount[i].isParent;
					this.levelParent[index] = treeAccount[i].levelParent;
								
				}
			}
				
			
			String accountsGUID;
			boolean isStopAdd;
			double debit;
			double credit;
			double difference;
			int preMaxLevel;
			int g;
			
			//find period balance
			for (row = 0; row < adapter.Row[0].length; row++){
				// The query returns the account GUID in column 6, so it is matched against the
				// GUID that the tree stored in the same column.
				accountsGUID = adapter.Row[guidID][row];
				for (col = 0; col <= index; col++){
					// preMaxLevel is the depth of the next ancestor to credit; an account at depth
					// 3 looks first for a parent at depth 2.
					preMaxLevel = this.levelParent[col] - 1;
					isStopAdd = false;
					if(accountRows[guidID][col].equals(accountsGUID)){
						debit = ArbConvert.StrToDouble(adapter.Row[debitID][row]);
						credit = ArbConvert.StrToDouble(adapter.Row[creditID][row]);

						// Only the net amount goes to the account itself, and it goes into the
						// opposite column: column 3 holding 500 and column 4 holding 200 adds 300
						// to column 4. The ancestors below instead get both raw sums, crossed the
						// same way, so their own later netting agrees.
						if(debit > credit){
							difference = debit - credit;
							accountRows[creditID][col] = Double.toString(ArbConvert.StrToDouble(accountRows[creditID][col]) + difference);
						}
						else{
							difference = credit - debit;
							accountRows[debitID][col] = Double.toString(ArbConvert.StrToDouble(accountRows[debitID][col]) + difference);
						}
						// add the amounts to the parent accounts above in the tree
						for (g = col-1; (g >= 0) && !isStopAdd;g--){
							// Scans backwards from the matched row, so it relies on each parent
							// coming before its children in tree order. For example, a depth-3
							// account at row 5 updates the first depth-2 parent above it, then the
							// first depth-1 parent above that, and stops once preMaxLevel reaches
							// 0.
							if (this.isParentAll[g]){
								if (preMaxLevel == -1 || (this.levelParent[g] == preMaxLevel)){
									
									// A depth-0 account starts with preMaxLevel -1, so it takes
									// the depth of the first parent it meets and continues from
									// there.
									if (preMaxLevel == -1) preMaxLevel = this.levelParent[g];
									
									accountRows[debitID][g] = Double.toString(ArbConvert.StrToDouble(accountRows[debitID][g]) + credit);
									accountRows[creditID][g] = Double.toString(ArbConvert.StrToDouble(accountRows[creditID][g]) + debit);
									
									preMaxLevel -= 1;
									if (preMaxLevel == 0) isStopAdd = true;
								}
							}
						}
					}
				}
			}
			
			//find previous balance
			for (row = 0; row < previousRows[0].length; row++){
				// Same matching as the period loop, but the GUID is in column 0 of previousRows
				// and the two amounts are in columns 1 and 2.
				accountsGUID = previousRows[0][row];
				for (col = 0; col <= index; col++){
					preMaxLevel = this.levelParent[col] - 1;
					isStopAdd = false;
					
					if(accountRows[guidID][col].equals(accountsGUID)){
						debit = ArbConvert.StrToDouble(previousRows[1][row]);
						credit = ArbConvert.StrToDouble(previousRows[2][row]);
						
						if(debit > credit){
							difference = debit - credit;
							accountRows[previousCreditID][col] = Double.toString(ArbConvert.StrToDouble(accountRows[previousCreditID][col]) + difference);
						}
						else{
							difference = credit - debit;
							accountRows[previousDebitID][col] = Double.toString(ArbConvert.StrToDouble(accountRows[previousDebitID][col]) + difference);
						}
						// add the amounts to the parent accounts above in the tree
						for (g = col-1; (g >= 0) && !isStopAdd;g--){
							if (this.isParentAll[g]){
								if (preMaxLevel == -1 || (this.levelParent[g] == preMaxLevel)){
									
									if (preMaxLevel == -1) preMaxLevel = this.levelParent[g];
									
									accountRows[previousDebitID][g] = Double.toString(ArbConvert.StrToDouble(accountRows[previousDebitID][g]) + credit);
									accountRows[previousCreditID][g] = Double.toString(ArbConvert.StrToDouble(accountRows[previousCreditID][g]) + debit);
									
									preMaxLevel -= 1;
									if (preMaxLevel == 0) isStopAdd = true;
								}
							}
						}
					}
				}
			}

			// Nets each pair of columns into a single side and blanks the other side. For example,
			// previous 500 against 200 becomes 300 and "". Closing is previous plus period on each
			// side, netted again: previous debit 300 and period credit 100 give a closing debit of
			// 200.
			for (row = 0; row <= index; row++){

				    debit = ArbConvert.StrToDouble(accountRows[previousDebitID][row]);
					credit = ArbConvert.StrToDouble(accountRows[previousCreditID][row]);

					if(debit > credit){
						difference = debit - credit;
						accountRows[previousDebitID][row] = Double.toString(difference); 
						accountRows[previousCreditID][row] = ""; 
					}
					else{
						difference = credit - debit;
						accountRows[previousDebitID][row] = ""; 
						accountRows[previousCreditID][row] = Double.toString(difference); 
					}
						
					debit = ArbConvert.StrToDouble(accountRows[debitID][row]);
					credit = ArbConvert.StrToDouble(accountRows[creditID][row]);

					if(debit > credit){
						difference = debit - credit;
						accountRows[debitID][row] = Double.toString(difference); 
						accountRows[creditID][row] = ""; 
					}
					else{
						difference = credit - debit;
						accountRows[debitID][row] = ""; 
						accountRows[creditID][row] = Double.toString(difference); 
					}
					
					accountRows[lastDebitID][row] = Double.toString(ArbConvert.StrToDouble(accountRows[previousDebitID][row]) + ArbConvert.StrToDouble(accountRows[debitID][row])); 
					accountRows[lastCreditID][row] = Double.toString(ArbConvert.StrToDouble(accountRows[previousCreditID][row]) + ArbConvert.StrToDouble(accountRows[creditID][row]));
					
					   
					debit = ArbConvert.StrToDouble(accountRows[lastDebitID][row]);
					credit = ArbConvert.StrToDouble(accountRows[lastCreditID][row]);

					if(debit > credit){
						difference = debit - credit;
						accountRows[lastDebitID][row] = Double.toString(difference); 
						accountRows[lastCreditID][row] = ""; 
					}
					else{
						difference = credit - debit;
						accountRows[lastDebitID][row] = ""; 
						accountRows[lastCreditID][row] = Double.toString(difference); 
					}

			}

			
			// Keeps a row if empty accounts are allowed or either closing side is nonzero. It must
			// also be a parent with isMainAccounts set, or a non-parent with isChilAaccounts set;
			// if both flags are false, no rows survive.
			this.filteredRows = new String[this.accountRows.length][index+1];
			this.isParentFiltered = new boolean[index+1];

			int filterid = -1;
			for (int i=0; i < this.filteredRows[1].length;i++){
				debit = ArbConvert.StrToDouble(this.accountRows[lastDebitID][i]);
				credit = ArbConvert.StrToDouble(this.accountRows[lastCreditID][i]);
				if (isEmptyAccounts || debit != 0 || credit != 0){
					if ((isParentAll[i] && isMainAccounts) || (!isParentAll[i] && isChilAaccounts)){
						filterid += 1;
						for (int c=0; c < this.filteredRows.length; c++) this.filteredRows[c][filterid] = this.accountRows[c][i];
						
						this.isParentFiltered[filterid] = this.isParentAll[i];
					}
					
				}
			}
			
			// Replaces the adapter's rows with only the surviving rows, so rowCount and the colour
			// arrays below are sized to the filtered count.
			adapter.Row = new String[this.accountRows.length][filterid+1];
			
			for (int i=0; i < adapter.Row[1].length;i++)
				for (int c=0; c < adapter.Row.length; c++) adapter.Row[c][i] = this.filteredRows[c][i];
			
			for (int i=0; i < adapter.Row[1].length;i++){		
				adapter.Row[previousDebitID][i] = ArbDbFormat.price(adapter.Row[previousDebitID][i]);
				adapter.Row[previousCreditID][i] = ArbDbFormat.price(adapter.Row[previousCreditID][i]);
				adapter.Row[debitID][i] = ArbDbFormat.price(adapter.Row[debitID][i]);
				adapter.Row[creditID][i] = ArbDbFormat.price(adapter.Row[creditID][i]);
				adapter.Row[lastDebitID][i] = ArbDbFormat.price(adapter.Row[lastDebitID][i]);
				adapter.Row[lastCreditID][i] = ArbDbFormat.price(adapter.Row[lastCreditID][i]);
				
			}
			
			adapter.color = new int[adapter.Row[1].length];
			adapter.background = new int[adapter.Row[1].length];
			adapter.rowCount = adapter.Row[1].length;
			
			// Parent rows get the default row background and green text; all other rows get
			// background -2 and black text.
			for (int i=0; i < adapter.Row[1].length;i++){
				adapter.color[i] = Color.WHITE;
				if (this.isParentFiltered[i]){
					adapter.background[i] = color;
					adapter.color[i] = 0xFF008001;
				}
				else{
					adapter.background[i] = -2;
					adapter.color[i] = Color.BLACK;
				}
			}
		}
		catch(Exception e){
			Global.addError("367",e);
		}
		
	}
	
}
