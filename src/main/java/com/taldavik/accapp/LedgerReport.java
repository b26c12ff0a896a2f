/*
 * Collects an account, a date range and an optional user for a ledger or balance report, then
 * hands two SQL statements to LedgerPreview. The intent's "type" extra is read when the title is
 * requested. It picks the balance or ledger wording and is kept in typeApp for the preview title.
 * At startup the account editor is filled from Setting.accountBox, and setEndHistory may overwrite
 * it from accountHoldGUID. clickOK builds two queries, both limited to the account set from
 * Global.getParentAcccount and optionally to one user: one lists entry items in the range, the
 * other sums debit minus credit before the start date.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldavik.acclib.AccountsEdit;

public class LedgerReport extends GeneralReport { 
	public int getTitleID() { 
		Bundle extras = getIntent().getExtras(); 
		this.typeApp = extras.getInt("type");
		// Side effect: typeApp is stored here and later read by clickOK; if this ran after OK,
		// typeApp would still be 0 and the ledger title would be used. Type 1 gives the balance
		// wording, any other value the ledger wording.
		return this.typeApp == 1 ? R.string.balance : R.string.report_ledger;
	}
	public int getLayoutID() { 
		// optionSaveGUID is set as a side effect of asking for the layout.
		optionSaveGUID = "report_ledger"; 
		return R.layout.ledger_report; 
	}	
	private AccountsEdit editAccounts;
	private int typeApp = 0;
	public void startReport(View convertView) { 
		super.startReport(convertView);
		editAccounts = (AccountsEdit) convertView.findViewById(R.id.editAccounts);			
		editAccounts.execute(this);
		// The account editor is bound to this activity first, then prefilled with the account
		// stored in Setting.accountBox.
		editAccounts.setGUID(Setting.accountBox);
	}
	@Override
	public void setEndHistory() {
		super.setEndHistory();
		// Only a held GUID other than the all-zero one replaces the account chosen at startup.
		if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
			editAccounts.setGUID(accountHoldGUID);
	}	
	public void reloadColumn() {
		super.reloadColumn();
		// Nine columns are declared, in the same order as the nine aliases in the clickOK query;
		// the last two carry row keys rather than display text.
		startColumn(9);
		addColumnDate(1, "Date", R.string.acc_date);
		addColumnStr(2, "Notes", R.string.notes); 
		addColumnPrice(1, "Debit", R.string.debit);
		addColumnPrice(1, "Credit", R.string.credit);
		addColumnPrice(1, "Balance", R.string.balance);
		addColumnStr(1, "NumBonds", R.string.number_bonds);
		addColumnStr(1.5, "AccName", R.string.account);
		addColumnGuid("EntryBondsGUID");
		addColumnGuid("ContraAccGUID");
	}
	public void clickOK(boolean isLatin) {
		String accountGUID = editAccounts.getGUID();
		// With the all-zero account GUID the report is refused with a message and no query is
		// built.
		if (accountGUID.equals("00000000-0000-0000-0000-000000000000"))
			Global.showMes(R.string.meg_check_account);
		else { 
			super.clickOK(isLatin);		
			try {
				String number = Global.getFieldName();
				// isLatin switches which account name field is used for the contra account text.
				if (isLatin) number = Global.getFieldLatinName();
				String startDate = editStartDate.getDate();
				String endDate   = editEndDate.getDateEnd();
				String userGUID = editUsers.getGUID();
				String accName = "";
				if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) accName = editAccounts.getName();
				if (!accName.equals("")) accName = ": " + accName;
				
				// Balance comes back as an empty string, so this query computes no running total.
				// The contra account text comes from the connection's sumFieldString over the code
				// and the chosen name field. Coalesce turns a missing contra account into '' and
				// the all-zero GUID.
				String sql = " select EntryBonds.Date as Date, EntryBondsItems.Notes as Notes, " + 
							 " EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, " +
							 " '' as Balance, EntryBonds.Number as NumBonds, " +
							 " Coalesce(" + Global.con().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + number) +
							 ", '') as AccName, " + 
							 " EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID " + 
							 " from EntryBonds ";
				sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
				sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
				// A left join keeps items that have no contra account; the inner join on Accounts
				// drops items whose account row is absent.
				sql += " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID ";
				// Both date bounds are inclusive, with getDateEnd supplying the end date; items
				// whose debit and credit are both zero are dropped.
				String where = " where EntryBonds.Date >= '" + startDate + "' ";
				where += " and EntryBonds.Date <= '" + endDate + "' ";
				where += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
				if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
					where += " and EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";
				if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
					where += " and EntryBonds.UserGUID = '" + userGUID + "' ";
				sql += where;
				// Items are ordered by date, then bond number, then item number within a bond.
				sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
								
				// Opening balance of the account before the start date
				String sql2 = "";
				if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")){
					// Sums debit minus credit for entries dated strictly before the start date;
					// for example, debits of 500 and credits of 200 give 300, and Coalesce yields
					// 0 when no rows match.
					sql2 = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds " + 
						   " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " + 						   
						   " where EntryBonds.Date < '" + startDate + "' " + 
						   " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) " + 
						   " ";
					sql2 += " and EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";
					if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
						sql2 += " and EntryBonds.UserGUID = '" + userGUID + "' ";					
				}		
				Intent intent = new Intent(LedgerReport.this, LedgerPreview.class);
				if (typeApp == 1){
					intent.putExtra("title", Global.getLang(R.string.balance_preview) + accName);
				} else {
					intent.putExtra("title", Global.getLang(R.string.ledger_preview) + accName);
				}
				intent.putExtra("date", Global.getDateReport(startDate, endDate));
				intent.putExtra("sql", sql);
				intent.putExtra("sql2", sql2);
				startActivity(intent);						
			} catch (Exception e) {
				// Any failure while building the queries or starting the preview is logged under
				// code 239, and no preview opens.
				Global.addError("239", e);
			}	
		}
	}	
    public void clickCancel(View v) {
        finish();
    }	
}
