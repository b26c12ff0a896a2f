/*
 * Edits one row of the Hosts table through the generic card base class: a password, a user and a
 * pattern chosen by GUID, and four yes/no flags. startSetting finds the views and sets permissions
 * before the base setup runs. setStartFields names the columns, and getRecordFiled and
 * addAndModifiedRowFiled read and bind them in that same order, so the three lists must change
 * together. The password is stored encrypted and shown decrypted. isCheckBeforeAddModified returns
 * false unless both GUID pickers hold a non-zero value.
 */
package com.taldavik.accapp;

import android.text.InputType;
import android.widget.CheckBox;

import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardWaiters extends ArbDbCardGeneral {

	private ArbDBEditText editPassword;
	private UsersEdit editUsers;
	private PosPatternsEdit editPatterns;
	private CheckBox checkIsClose, checkIsPrint, checkIsEdit, checkIsSetting;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_waiters);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_waiters);
			tableName = "Hosts";

			// All three permissions are looked up under the same card key, so a change to the key
			// must be made in all three calls.
			isAdd = User.isAdd("card_waiters");
			isModified = User.isModified("card_waiters");
			isDelete = User.isDelete("card_waiters");

			// The array is sized for exactly the two addDeleteTable calls below; adding a third
			// call needs a larger array.
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0, "Parts");
			addDeleteTable(1, "Pos");

			editPassword = (ArbDBEditText) findViewById(R.id.editPassword);
			editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editUsers = (UsersEdit) findViewById(R.id.editUsers);
			// textViewID is set before execute so that it is already in place when execute runs.
			editUsers.textViewID = R.id.textUsers;
			editUsers.execute(this);
			editPatterns = (PosPatternsEdit) findViewById(R.id.editPatterns);
			editPatterns.execute(this);

			checkIsClose = (CheckBox) findViewById(R.id.checkIsClose);
			checkIsPrint = (CheckBox) findViewById(R.id.checkIsPrint);
			checkIsEdit = (CheckBox) findViewById(R.id.checkIsEdit);
			checkIsSetting = (CheckBox) findViewById(R.id.checkIsSetting);
		} catch (Exception ex) {
			Global.addError("181", ex);
		}
		// This call is outside the try, so the base setup still runs when a view lookup throws.
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("Password", TTypeField.String);
		addField("UserBillGUID", TTypeField.Guid);
		addField("PosPatternsGUID", TTypeField.Guid);
		addField("IsClose", TTypeField.Boolean);
		addField("IsPrint", TTypeField.Boolean);
		addField("IsEdit", TTypeField.Boolean);
		addField("IsSetting", TTypeField.Boolean);
	}

	@Override
	public void clearRow(boolean isNumAuto) {
		super.clearRow(isNumAuto);
		try {
			editPassword.setText("");
			checkIsClose.setChecked(false);
			checkIsPrint.setChecked(false);
			checkIsEdit.setChecked(false);
			// New rows start with only the setting flag checked.
			checkIsSetting.setChecked(true);
		} catch (Exception ex) {
			Global.addError("183", ex);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cur) {
		try {
			editPassword.setText(Global.decrypt(cur.getStr("Password")));
			editUsers.setGUID(cur.getGuid("UserBillGUID"));
			editPatterns.setGUID(cur.getGuid("PosPatternsGUID"));
			checkIsClose.setChecked(cur.getBool("IsClose"));
			checkIsPrint.setChecked(cur.getBool("IsPrint"));
			checkIsEdit.setChecked(cur.getBool("IsEdit"));
			checkIsSetting.setChecked(cur.getBool("IsSetting"));
		} catch (Exception ex) {
			Global.addError("184", ex);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement bnd, int index) {
		// index arrives as the last parameter the caller bound, and each value is pre-incremented.
		// With index 3, the seven values go to 4 through 10, and 10 is returned for the caller's
		// next bind.
		index++;
		try {
			// The text is trimmed before encryption, and the encrypted result is trimmed again.
			bnd.bindStr(index, Global.encrypt(editPassword.getStr().trim()).trim());
			index++;
			bnd.bindGuid(index, editUsers.getGUID());
			index++;
			bnd.bindGuid(index, editPatterns.getGUID());
			index++;
			bnd.bindBool(index, checkIsClose.isChecked());
			index++;
			bnd.bindBool(index, checkIsPrint.isChecked());
			index++;
			bnd.bindBool(index, checkIsEdit.isChecked());
			index++;
			bnd.bindBool(index, checkIsSetting.isChecked());
		} catch (Exception ex) {
			Global.addError("580", ex);
		}
		return index;
	}

	@Override
	public void refreshData() {
		// Refresh only happens when startup sync is enabled; otherwise this method does nothing.
		if (Setting.isSyncStartup()) {
			Global.act.showSyncOffline2(tableName, historyGUID);
		}
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		try {
			// The user is checked before the pattern, so only the first missing value is reported.
			// An exception here is logged and the check still returns true.
			if (editUsers.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_user);
				return false;
			}
			if (editPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_pattern);
				return false;
			}
		} catch (Exception ex) {
			Global.addError("185", ex);
		}
		return true;
	}
}
