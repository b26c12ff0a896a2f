/*
 * Opens a dialog for editing one bond detail row held in the public row array of TListBonds.
 * editRow fills the dialog from row[selectRow]; OK copies the account, debit, credit and notes
 * back into that element, marks it isChange, then calls reloadTotal and refresh. Debit and credit
 * clear each other while typing, guarded by isEditDetails. Callers must set act1, row and
 * selectRow before editRow.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class DetailsBondsAdapter extends BaseAdapter {
	
	public ArbDbStyleActivity	act1;
	public TListBonds[] row;
	public ListView list;
	
	/**
	 * When false, the matching debit or credit layout is hidden in the edit dialog.
	 */
	public boolean isDebit = true;
	public boolean isCredit = true;
	
	public static class TListBonds {

		public String			guid = "";
		public String			itemGUID = "";
		public String			entryGUID = "";
		public int				Number = 0;
		public String			accName = "";
		public String			accGUID = "";
		public double			debit = 0;
		public double			credit = 0;
		public String			notes = "";
		public boolean			isNew = false;
		public boolean			isChange = false;
		public boolean			isModified = true;
	}
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public int rowCount = 0;
	public int rowColor = 0;
	/**
	 * Starts at -1, so it must be set to a valid index into row before editRow or the OK click;
	 * otherwise the indexing throws and the error is logged.
	 */
	public int selectRow = -1;
	public int selectColor = -1;
	
	// مصفوفة تحديد عمليات الحذف
	public static int indexDeleteDetails = -1;
	/**
	 * Static, so one array and index are shared by every instance of the adapter.
	 */
	public static String[] deleteDetailsRow = new String[100];
	
	// نافذة تحرير الاصناف
	private ArbDbDialog dialogDetails;
	private AccountsEdit editAccounts;
	private ArbDBEditText editDebit;
	private ArbDBEditText editCredit;
	private ArbDBEditText editNotes;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View pView = null;
		return pView ;
	}
	
	public void reloadTotal() {
		
	}
	
	// استدعاء نافذة تحرير الاصناف
	private boolean isEditDetails = false;
	
	public void editRow() {
		try {
			// A new dialog is built only when none exists or the old one is closed, so a call
			// while it is open does nothing.
			if (dialogDetails == null || !dialogDetails.isShowing()) {
				
				dialogDetails = new ArbDbDialog(act1, R.layout.edit_details_bound , R.string.details);
				dialogDetails.gravityTextView(R.id.layoutTexts);
				
				if (!isDebit)
					dialogDetails.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
				if (!isCredit)
					dialogDetails.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
				
				// AccountsEdit
				editAccounts = (AccountsEdit) dialogDetails.findViewById(R.id.editAccounts);
				editAccounts.execute(act1);
				// The picker starts on the row's current account, and the amounts are formatted
				// with priceNone.
				editAccounts.setGUID(row[selectRow].accGUID);

				editDebit = (ArbDBEditText) dialogDetails.findViewById(R.id.editDebit);
				editDebit.setText(ArbDbFormat.priceNone(row[selectRow].debit));
				
				editCredit = (ArbDBEditText) dialogDetails.findViewById(R.id.editCredit);
				editCredit.setText(ArbDbFormat.priceNone(row[selectRow].credit));
				
				editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
				editNotes.setText(row[selectRow].notes);
				
				editDebit.addTextChangedListener(new TextWatcher() {				
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) { }					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }					
					@Override
					public void afterTextChanged(Editable s) { 
						if (isEditDetails) {
							isEditDetails = false;
							editCredit.setText("");
							isEditDetails = true;
						}
					}
				});

				editCredit.addTextChangedListener(new TextWatcher() {				
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) { }					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }					
					@Override
					public void afterTextChanged(Editable s) { 
						if (isEditDetails) {
							isEditDetails = false;
							editDebit.setText("");
							isEditDetails = true;
						}
					}
				});
				
				Button butOK = (Button) dialogDetails.findViewById(R.id.buttonOK);
				// Tags 1 and 0 let the shared row_clicker tell OK from Cancel.
				butOK.setTag(Integer.valueOf(1));
				butOK.setOnClickListener(new row_clicker());

				Button butCancel = (Button) dialogDetails.findViewById(R.id.buttonCancel);
				butCancel.setTag(Integer.valueOf(0));
				butCancel.setOnClickListener(new row_clicker());

				dialogDetails.setCanceledOnTouchOutside(true);
				dialogDetails.show();
				isEditDetails = true;
			}
		}
		catch (Exception e) {
			Global.addError("222", e);
		}

	}

	// إجراء ينفَّذ عند النقر على أي زر
	private class row_clicker implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			try {
				// Reads back the Integer tag set in editRow.
				int button = (Integer) view.getTag();

				if (button == 1) {
					
					String accGUID = editAccounts.getGUID();
					// An all-zero account GUID shows a message and leaves the dialog open with
					// nothing saved.
					if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
						Global.showMes(R.string.meg_check_account);
					}
					else {

						// حفظ التغيرات على المصفوفة
						row[selectRow].accGUID = accGUID;
						row[selectRow].accName = editAccounts.getStr();
						row[selectRow].debit = editDebit.getDouble();
						row[selectRow].credit = editCredit.getDouble();
						row[selectRow].notes = editNotes.getStr();
						// Marks the row as edited after its account, amounts and notes are
						// overwritten.
						row[selectRow].isChange = true;
						
						reloadTotal();
						
						// ارجاع رسالة للبيانات لتتنفذ
						refresh();
	
						// إغلاق النافذة
						dialogDetails.dismiss();	
					}

				}
				else {
					// Cancel closes the dialog without touching the row.
					dialogDetails.dismiss();
				}
			}
			catch (Exception e) {
				Global.addError("223", e);
			}
		}
	}

	// إعادة تحميل البيانات
	public void refresh() {
		// Tells the ListView the data changed so it redraws from getCount and getView.
		notifyDataSetChanged();
	} 
	
}
