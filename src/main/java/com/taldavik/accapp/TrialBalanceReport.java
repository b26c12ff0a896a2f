/*
 * Shows the trial-balance options screen, with an account picker, a date range and three
 * checkboxes that choose parent rows, child rows and zero-balance rows. clickOK builds two grouped
 * SQL queries over entry items joined to accounts: one sums each account's credits and debits
 * within the date range, and the other sums everything before the start date. Both are restricted
 * to a list from Global.getParentAcccount when a specific account is chosen. It passes them with
 * the flags to TrialBalancePreview, which reads the result columns by position. Checkbox states
 * are saved to Setting under keys built from the title and each checkbox label, and startReport
 * restores them.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;

public class TrialBalanceReport  extends GeneralReport{
	private AccountsEdit editAccounts;
	private CheckBox checkChilAaccounts, checkMainAccounts, checkEmptyAccounts;
	
	public int getTitleID(){
		return R.string.trial_balance;
	}
	public int getLayoutID(){
		// Set here so the saved options for this report are stored under this key.
		this.optionSaveGUID = "trial_balance";
		return R.layout.trial_balance_report;
	}
	public void startReport(View layout){
		super.startReport(layout);
		
	    editAccounts = (AccountsEdit) layout.findViewById(R.id.editAccounts);
		// Limits the picker's account list with this SQL condition.
		editAccounts.execute(this, " (IsView = 1) and (Type = 1) ");
		
		checkChilAaccounts = (CheckBox) layout.findViewById(R.id.checkChilAaccounts);
		checkMainAccounts =  (CheckBox) layout.findViewById(R.id.checkMainAccounts);
		checkEmptyAccounts =  (CheckBox) layout.findViewById(R.id.checkEmptyAccounts);
		
		startPart();
		
		// Restores each checkbox from Setting, using its current state as the default; the key
		// uses the visible label text, so renaming a label loses the saved value.
		checkChilAaccounts.setChecked(Setting.getBool(title + "_" + checkChilAaccounts.getText().toString(), checkChilAaccounts.isChecked()));
		checkMainAccounts.setChecked(Setting.getBool(title + "_" + checkMainAccounts.getText().toString(), checkMainAccounts.isChecked()));
		checkEmptyAccounts.setChecked(Setting.getBool(title + "_" + checkEmptyAccounts.getText().toString(), checkEmptyAccounts.isChecked()));
	}
	public void setEndHistory(){
	    super.setEndHistory();
		
		// Restores the held account into the picker unless it is the all-zero GUID.
		if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
			editAccounts.setGUID(accountHoldGUID);
	}
	public void reloadColumn(){
		super.reloadColumn();
		
		// Seven columns, in the same order as the column indexes TrialBalancePreview uses.
		startColumn(7);
		addColumnStr(1.5, "AccName",R.string.account);
		addColumnStr(1.0, "PreviousDebit",R.string.previous_balance_debtor);
		addColumnStr(1.0, "PreviousCredit",R.string.previous_balance_creditor);
		addColumnStr(1.0, "PeriodCredit",R.string.period_balance_debtor);
		addColumnStr(1.0, "PeriodDebit",R.string.period_balance_creditor);
		addColumnStr(1.0, "LastDebit",R.string.last_balance_debtor);
		addColumnStr(1.0, "LastCredit",R.string.last_balance_creditor);
	}
	public void clickOK(boolean isLatin){
		super.clickOK(isLatin);
		
		try{
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String accountGUID = editAccounts.getGUID();
			
			// Column order is significant: the two sums sit at positions 3 and 4, and
			// Accounts.GUID is aliased as LastCredit so that it arrives at position 6, where the
			// preview looks for the GUID.
			String sql =   " select '' as AccName, '' as PreviousDebit, '' as PreviousCredit, sum(EntryBondsItems.Credit) as PeriodCredit, sum(EntryBondsItems.Debit) as PeriodDebit, '' as LastDebit, Accounts.GUID as LastCredit from EntryBonds " +  
				 " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
				 " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
			
			String where = " where EntryBonds.Date >= '" + startDate + "' ";
			where+=" and EntryBonds.Date <= '" + endDate + "' ";
			
			String acc = "";
			if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				acc = Global.getParentAcccount(accountGUID);
			
			// When an account is chosen, the list from getParentAcccount is inserted as it is into
			// an IN clause; both queries use this same filter.
			if (!acc.equals("")) where+= " and Accounts.GUID in (" + acc + ") ";
			
			sql	+= where;
	
			sql+= " group by Accounts.GUID ";
			 
			String sql2 = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds " +  
			 " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
			 " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
			
			// A strict less-than, so an entry dated on the start date counts only in the period
			// query.
			String where2 = " where EntryBonds.Date < '" + startDate + "' ";
			
			
			if (!acc.equals("")) where2+= " and Accounts.GUID in (" + acc + ") ";
			
			sql2+= where2;
			
			sql2+= " group by Accounts.GUID "; 

	
			Intent intent = new Intent(this, TrialBalancePreview.class);
			intent.putExtra("title", this.getString(R.string.trial_balance_preview));
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("sql", sql);
			intent.putExtra("sql2", sql2);
			
			intent.putExtra("isChilAaccounts", checkChilAaccounts.isChecked());
			intent.putExtra("isMainAccounts", checkMainAccounts.isChecked());
			intent.putExtra("isEmptyAccounts", checkEmptyAccounts.isChecked());
			intent.putExtra("AccountGUID", accountGUID);
			
			startActivity(intent);
			
			// Saved only after startActivity is called, so if an earlier step throws, the checkbox
			// choices are not saved.
			Setting.setBool(title + "_" + checkChilAaccounts.getText().toString(), checkChilAaccounts.isChecked());
			Setting.setBool(title + "_" + checkMainAccounts.getText().toString(), checkMainAccounts.isChecked());
			Setting.setBool(title + "_" + checkEmptyAccounts.getText().toString(), checkEmptyAccounts.isChecked());
			
		}
		catch(Exception e) {Global.addError("239",e);}

	}
}
