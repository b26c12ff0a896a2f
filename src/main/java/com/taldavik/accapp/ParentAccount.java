/*
 * Account card where a check box chooses how the record's account is supplied. When it is checked,
 * a new account is created under the parent chosen in editParent. When it is unchecked, the
 * existing account in editAccount is used and renamed to the card's names. changeParent keeps one
 * of the two editors enabled, and clearRow, getRecordFiled and the check box call it after
 * changing state. isCheckBeforeAddModified refuses a save when both editors hold the constant
 * GUID, unless the Accounts table is empty.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ParentAccount extends ArbDbCardGeneral {
	
	private CheckBox checkIsParent;
	private TextView textParent, textAccount;
	public AccountsEdit editParent;
	private AccountsEdit editAccount;	
	
	@Override
	public void startSetting() {
		// Editors are bound to their labels and started before super.startSetting; the parent
		// editor lists only accounts with IsView = 1.
		try{
			checkIsParent = (CheckBox) findViewById(R.id.checkIsParent);
			textParent = (TextView) findViewById(R.id.textParent);
			textAccount = (TextView) findViewById(R.id.textAccount);
			editParent = (AccountsEdit) findViewById(R.id.editParent);
			editParent.textViewID = R.id.textParent;				
			editParent.execute(this, "(IsView = 1)");
			editAccount = (AccountsEdit) findViewById(R.id.editAccount);
			editAccount.textViewID = R.id.textAccount;		
			editAccount.execute(this);
			super.startSetting();
			checkIsParent.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {					
					changeParent();
				}
				
			});
			// Any parent the user picks is passed on to setParentDef.
			editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid(){
				@Override
				public void onSetGuid(String guid, String find){
					setParentDef(guid);
				}
			});
		}catch(Exception e){
			Global.addError("175",e);
		}
		
	}
	
	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try{
			// A cleared card starts in parent mode, with the parent editor set to getParentDef.
			editParent.setGUID(getParentDef());
			editAccount.setGUID("00000000-0000-0000-0000-000000000000");
			checkIsParent.setChecked(true);
			changeParent();
		}catch(Exception e){
			Global.addError("176",e);
		}
	}
	
	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try{
			String guid = c.getGuid("AccountGUID");
			editAccount.setGUID(guid);
			// An AccountGUID equal to the constant that clearRow puts in editAccount switches the
			// card to parent mode. Any other value keeps that account and blanks the parent
			// editor.
			if(guid.equals("00000000-0000-0000-0000-000000000000")){
				editParent.setGUID(getParentDef());
				checkIsParent.setChecked(true);
			}
			else {
				editParent.setText("");
				checkIsParent.setChecked(false);
			}
			changeParent();		
		}catch(Exception e){
			Global.addError("177",e);
		}
	}
	
	public void changeParent(){				
		editParent.setEnabled(checkIsParent.isChecked());
		editAccount.setEnabled(!checkIsParent.isChecked());
		textParent.setEnabled(checkIsParent.isChecked());
		textAccount.setEnabled(!checkIsParent.isChecked());		
	}
	
	public String getAccountGuid(){
		String guidAccount;
		
		// Names are trimmed before use in both branches.
		if(checkIsParent.isChecked())
			guidAccount = new AccountNew().getAccountNew(editParent.getGUID(), editName.getStr().trim(), editLatinName.getStr().trim());
		else {
			guidAccount = editAccount.getGUID();			
			setAccountUpdate(guidAccount, editName.getStr().trim(), editLatinName.getStr().trim());
		}
		return guidAccount;
	}
	
	public void setAccountUpdate(String guid, String name, String latinName){
		try{
			// An empty latin name falls back to the name, and single quotes are doubled for the
			// SQL literal, e.g. a'b becomes a''b.
			String latin = latinName.equals("") ? name : latinName;
			String sql =  " update Accounts set "
						+ " Name = '" + name.replace("'", "''") + "'"				
						+ ", LatinName = '" + latin.replace("'", "''") + "'"
						+ " where GUID = '" + guid + "'";
			Global.con().execute(sql);
		}catch(Exception e){
			Global.addError("349",e);
		}
	}
	
	@Override
	public boolean isCheckBeforeAddModified(){
		super.isCheckBeforeAddModified();
		boolean result = true;
		// Runs only when both editors hold the constant GUID. An empty Accounts table leads to the
		// setup below and the card switches to parent mode. Otherwise a message is shown and the
		// save is refused.
		if(editParent.getGUID().equals("00000000-0000-0000-0000-000000000000") && editAccount.getGUID().equals("00000000-0000-0000-0000-000000000000")){
			try{
				int count = Global.con().getCount("Accounts", "");
				if(count == 0){
					// no accounts yet: create the default customer account
					new AccountNew().setAccountCustomer();
					checkIsParent.setChecked(true);
					changeParent();
					editParent.setGUID(getParentDef());
				}
				else{					
					Global.showMes(R.string.meg_check_branch_account);
					result = false;
				}
			}catch(Exception e){
				// A failed count also refuses the save.
				Global.addError("206",e);
				result = false;
			}
		}
		return result;
	}

	public String getParentDef(){
		return "00000000-0000-0000-0000-000000000000";
	} 
	
	public void setParentDef(String guid){
		
	}

}
