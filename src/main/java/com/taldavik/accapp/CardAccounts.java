/*
 * Edits rows of the Accounts table through the generic ArbDbCardGeneral card, adding parent
 * account, final account and account type fields. Choosing a parent proposes a new account code
 * derived from that parent, and the isChangeParent flag turns this off while a stored record is
 * loaded. Add, modify and delete rights come from the user's card_accounts permissions. Deletion
 * is checked against the fourteen table and column pairs listed in startSetting.
 */
package com.taldavik.accapp;

import android.widget.Spinner;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAccounts extends ArbDbCardGeneral {

	private AccountsEdit editParent, editFinal;
	private Spinner spinnerType;
	/**
	 * True except while a stored record is being loaded, when setCodeParent must not overwrite the
	 * loaded code.
	 */
	private boolean isChangeParent = true;

	public void loadCreate() {
		setContentView(R.layout.card_accounts);
		startSetting();
	}


	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_accounts);
			tableName = "Accounts";

			// The array size must match the fourteen indices 0 to 13 filled below, so adding an
			// entry means enlarging it.
			deleteTable = new ArbDbSearchActivity.DeleteTables[14];
			addDeleteTable(0, "Customers");
			addDeleteTable(1, "EntryBondsItems");
			addDeleteTable(2, "Bonds");
			addDeleteTable(3, "Bills", "CustAccGUID");
			addDeleteTable(4, "Accounts", "ParentGUID");
			addDeleteTable(5, "Accounts", "FinalGUID");
			addDeleteTable(6, "BillsPatterns", "DefBillAccGUID");
			addDeleteTable(7, "BillsPatterns", "DefCashAccGUID");
			addDeleteTable(8, "BillsPatterns", "DefDiscAccGUID");
			addDeleteTable(9, "BillsPatterns", "DefExtraAccGUID");
			addDeleteTable(10, "BillsPatterns", "DefTaxAccGUID");
			addDeleteTable(11, "BondsPatterns", "DefAccGUID");
			addDeleteTable(12, "BondsPatterns", "DefAccFaceGUID");
			addDeleteTable(13, "BillsPatterns", "DefBankAccGUID");

			isAdd = User.isAdd("card_accounts");
			isModified = User.isModified("card_accounts");
			isDelete = User.isDelete("card_accounts");
			editParent = (AccountsEdit) findViewById(R.id.editParent);
			editParent.execute(this, "");
			editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String find) {
					setCodeParent(guid);
				}
			});

			editFinal = (AccountsEdit) findViewById(R.id.editFinal);
			// The final-account picker is limited to accounts whose Type is 2.
			editFinal.execute(this, "Type = 2");
			spinnerType = (Spinner) findViewById(R.id.spinnerType);
			Global.reloadTypeAccount(this, spinnerType, false);
		} catch (Exception e) {
			Global.addError("501", e);
		}
		// super.startSetting runs even if the local setup above failed.
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		// These three fields are bound in this same order by addAndModifiedRowFiled and read back
		// by getRecordFiled.
		addField("ParentGUID", TTypeField.Guid);
		addField("FinalGUID", TTypeField.Guid);
		addField("Type", TTypeField.Int);
	}

	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {
			// After a clear, a fresh code is proposed from the parent still selected in
			// editParent.
			setCodeParent(editParent.getGUID());
		} catch (Exception e) {
			Global.addError("172", e);
		}
	}

	private void setCodeParent(String guid) {
		// Global.getCode computes a code among accounts with this ParentGUID. When it yields "1",
		// the parent's own code with "1" appended is used instead, so parent code 12 gives 121.
		if (isChangeParent && !guid.equals("00000000-0000-0000-0000-000000000000")) {
			String codParent = Global
					.getCode(tableName, codeField, " ParentGUID = \'" + guid + "\'");
			try {
				if (codParent.equals("1")) {
					codParent = Global.con().getValueStr(tableName, codeField, " GUID = \'" + guid + "\'", "");
					codParent += "1";
				}
			} catch (Exception e) {
				Global.addError("170", e);
			}
			editCode.setText(codParent);

		}
	}

	public void getRecord(String guid) {
		// The flag is cleared around the base load so that filling the fields cannot replace the
		// stored code with a proposed one.
		isChangeParent = false;
		super.getRecord(guid);
		isChangeParent = true;
	}

	public void getRecordFiled(ArbDbCursor c) {
		try {
			isChangeParent = false;
			editParent.setGUID(c.getStr("ParentGUID"));
			editFinal.setGUID(c.getStr("FinalGUID"));
			int indexTypeAccount = c.getInt("Type");
			// Type is stored 1-based while spinner positions are 0-based, so Type 1 selects
			// position 0.
			spinnerType.setSelection(indexTypeAccount - 1);
			isChangeParent = true;
		} catch (Exception e) {
			Global.addError("171", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement st, int i) {
		try {
			// i is the last bound index; each bind pre-increments it, and the new last index is
			// returned.
			st.bindGuid(++i, editParent.getGUID());
			st.bindGuid(++i, editFinal.getGUID());
			st.bindInt(++i, Global.indexTypeAccount(spinnerType));
		} catch (Exception e) {
			Global.addError("174", e);
		}
		return i;
	}

	@Override
	public void refreshData() {
		// An offline sync for this table and historyGUID is requested only when startup sync is
		// enabled.
		if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
	}

}
