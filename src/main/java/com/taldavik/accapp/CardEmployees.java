/*
 * Drives the employee card screen: it loads the layout, connects the text, date, radio and
 * salary-system widgets, and plugs them into the inherited card flow through four overrides that
 * share one column list. setStartFields declares the columns, clearRow puts the widgets into their
 * blank-record state, getRecordFiled copies a cursor row into them, and addAndModifiedRowFiled
 * binds them back in the declared order, so all four must change together. A barcode icon starts a
 * scan with request code 2, and onActivityResult writes the scanned text into the barcode field.
 * The parent-default and sync hooks connect the card to stored settings and to the Accounts table.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.SalarySystemEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardEmployees extends ParentAccount {

    private ArbDBEditText editFather;
    private ArbDBEditText editMother;
    private ArbDBEditText editPhone;
    private ArbDBEditText editMobile;
    private ArbDBEditText editEmail;
    private ArbDBEditText editAddress;
    private CalendarEdit editBirthday;
    private CalendarEdit editDateRegister;
    private CalendarEdit editDateStart;
    private CalendarEdit editDateEnd;
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private RadioButton radioSingle;
    private RadioButton radioMarried;
    private RadioButton radioAbsolute;
    private RadioButton radioWidower;
    private ArbDBEditText editDriver;
    private ArbDBEditText editBloodCode;
    private ArbDBEditText editExpertise;
    private ArbDBEditText editEducation;
    private ArbDBEditText editBarcode;
    private SalarySystemEdit editSalarySystem;

    @Override
    public void loadCreate()  {
        // The layout must be set before startSetting, because every findViewById there looks its
        // view up in this layout.
        setContentView(R.layout.card_employees);
        startSetting();
    }

    @Override
    public void startSetting()  {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_employees));
            // The table name and the add, modify and delete rights from the card_employees
            // permission key are assigned here, before super.startSetting runs at the end of this
            // method.
            tableName = "Employees";
            isAdd = User.isAdd("card_employees");
            isModified = User.isModified("card_employees");
            isDelete = User.isDelete("card_employees");
            isImageCard = true;
            isColorCard = true;
            isOrderCard = true;

            editFather = (ArbDBEditText)findViewById(R.id.editFather);
            editMother = (ArbDBEditText)findViewById(R.id.editMother);
            editPhone = (ArbDBEditText)findViewById(R.id.editPhone);
            editMobile = (ArbDBEditText)findViewById(R.id.editMobile);
            editEmail = (ArbDBEditText)findViewById(R.id.editEmail);
            editAddress = (ArbDBEditText)findViewById(R.id.editAddress);

            editDriver = (ArbDBEditText)findViewById(R.id.editDriver);
            editBloodCode = (ArbDBEditText)findViewById(R.id.editBloodCode);
            editExpertise = (ArbDBEditText)findViewById(R.id.editExpertise);
            editEducation = (ArbDBEditText)findViewById(R.id.editEducation);
            editBarcode = (ArbDBEditText)findViewById(R.id.editBarcode);

            editBirthday = (CalendarEdit) findViewById(R.id.editBirthday);
            editBirthday.execute(this);
            editDateRegister = (CalendarEdit) findViewById(R.id.editDateRegister);
            editDateRegister.execute(this);
            editDateStart = (CalendarEdit) findViewById(R.id.editDateStart);
            editDateStart.execute(this);
            editDateEnd = (CalendarEdit) findViewById(R.id.editDateEnd);
            editDateEnd.execute(this);

            editSalarySystem = (SalarySystemEdit)findViewById(R.id.editSalarySystem);
            editSalarySystem.execute(this);


            radioMale = (RadioButton)findViewById(R.id.radioMale);
            radioFemale = (RadioButton)findViewById(R.id.radioFemale);
            radioSingle = (RadioButton)findViewById(R.id.radioSingle);
            radioMarried = (RadioButton)findViewById(R.id.radioMarried);
            radioAbsolute = (RadioButton)findViewById(R.id.radioAbsolute);
            radioWidower = (RadioButton)findViewById(R.id.radioWidower);

            ImageView imageBarcode = (ImageView)findViewById(R.id.imageBarcode);
            // Tapping the barcode image starts a scan; the result comes back through
            // onActivityResult.
            imageBarcode.setOnClickListener(new barcode_click());

        } catch (Exception e) {
            // A failure above is only logged under code 002, and setTab and the inherited setup
            // below still run; widgets left unassigned then fail later inside the catch blocks of
            // clearRow or getRecordFiled.
            Global.addError("002", e);
        }

        setTab();
        super.startSetting();

        // The text alignment of the Register and Education tab layouts is adjusted only after the
        // tabs and the inherited setup are in place.
        gravityTextView(R.id.layoutRegisterFull);
        gravityTextView(R.id.layoutEducationFull);
    }

    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Request code 2 is the value onActivityResult checks to recognise this scan, so the
            // two numbers must stay equal.
            Global.openBarcode(CardEmployees.this, 2);
        }
    };

    @Override
    public void setStartFields()  {
        // The column order here is the bind order in addAndModifiedRowFiled, one for one across 19
        // columns; adding or moving a column here needs the same change there, or values land in
        // the wrong columns.
        addField("FatherName", ArbDbCardGeneral.TTypeField.String);
        addField("MotherName", ArbDbCardGeneral.TTypeField.String);
        addField("Phone", ArbDbCardGeneral.TTypeField.String);
        addField("Mobile", ArbDbCardGeneral.TTypeField.String);
        addField("Email", ArbDbCardGeneral.TTypeField.String);
        addField("Address", ArbDbCardGeneral.TTypeField.String);

        addField("Birthday", ArbDbCardGeneral.TTypeField.Date);
        addField("DateRegister", ArbDbCardGeneral.TTypeField.Date);
        addField("DateStart", ArbDbCardGeneral.TTypeField.Date);
        addField("DateEnd", ArbDbCardGeneral.TTypeField.Date);

        // Both are stored as integer codes. Gender is 0 for male and 1 for female. FamilyStatus is
        // 0 for single, 1 for married, 2 for absolute and 3 for widower, matching the radio
        // buttons.
        addField("Gender", ArbDbCardGeneral.TTypeField.Int);
        addField("FamilyStatus", ArbDbCardGeneral.TTypeField.Int);

        addField("Driver", ArbDbCardGeneral.TTypeField.String);
        addField("BloodCode", ArbDbCardGeneral.TTypeField.String);
        addField("Expertise", ArbDbCardGeneral.TTypeField.String);
        addField("Education", ArbDbCardGeneral.TTypeField.String);
        addField("Barcode", ArbDbCardGeneral.TTypeField.String);

        addField("SalarySystemGUID", ArbDbCardGeneral.TTypeField.Guid);
        // AccountGUID has no widget on this card; its value comes from getAccountGuid when the row
        // is saved.
        addField("AccountGUID", ArbDbCardGeneral.TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean isFull) {
        // The inherited fields are cleared first, then this card's own widgets.
        super.clearRow(isFull);
        try {
            editFather.setText("");
            editMother.setText("");
            editPhone.setText("");
            editMobile.setText("");
            editEmail.setText("");
            editAddress.setText("");

            editDriver.setText("");
            editBloodCode.setText("");
            editExpertise.setText("");
            editEducation.setText("");
            editBarcode.setText("");
            editSalarySystem.setText("");

            editBirthday.dateNow();
            editDateRegister.dateNow();
            editDateStart.dateNow();
            editDateEnd.dateNow();

            // The defaults are male and single, which are saved as 0 and 0.
            radioMale.setChecked(true);
            radioFemale.setChecked(false);
            radioSingle.setChecked(true);
            radioMarried.setChecked(false);
            radioAbsolute.setChecked(false);
            radioWidower.setChecked(false);

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor)  {
        super.getRecordFiled(cursor);
        try {

            editFather.setText(cursor.getStr(cursor.getColumnIndex("FatherName")));
            editMother.setText(cursor.getStr(cursor.getColumnIndex("MotherName")));
            editPhone.setText(cursor.getStr(cursor.getColumnIndex("Phone")));
            editMobile.setText(cursor.getStr(cursor.getColumnIndex("Mobile")));
            editEmail.setText(cursor.getStr(cursor.getColumnIndex("Email")));
            editAddress.setText(cursor.getStr(cursor.getColumnIndex("Address")));

            editDriver.setText(cursor.getStr(cursor.getColumnIndex("Driver")));
            editBloodCode.setText(cursor.getStr(cursor.getColumnIndex("BloodCode")));
            editExpertise.setText(cursor.getStr(cursor.getColumnIndex("Expertise")));
            editEducation.setText(cursor.getStr(cursor.getColumnIndex("Education")));
            editBarcode.setText(cursor.getStr(cursor.getColumnIndex("Barcode")));

            editBirthday.setDate(cursor.getStr(cursor.getColumnIndex("Birthday")));
            editDateRegister.setDate(cursor.getStr(cursor.getColumnIndex("DateRegister")));
            editDateStart.setDate(cursor.getDateTime(cursor.getColumnIndex("DateStart")));
            editDateEnd.setDate(cursor.getDateTime(cursor.getColumnIndex("DateEnd")));

            // Each radio button is checked only when the stored code equals its value. A Gender or
            // FamilyStatus outside the listed codes leaves every button of that group unchecked,
            // and such a record then saves as 1 or 3.
            radioMale.setChecked(cursor.getInt(cursor.getColumnIndex("Gender"))==0);
            radioFemale.setChecked(cursor.getInt(cursor.getColumnIndex("Gender"))==1);
            radioSingle.setChecked(cursor.getInt(cursor.getColumnIndex("FamilyStatus"))==0);
            radioMarried.setChecked(cursor.getInt(cursor.getColumnIndex("FamilyStatus"))==1);
            radioAbsolute.setChecked(cursor.getInt(cursor.getColumnIndex("FamilyStatus"))==2);
            radioWidower.setChecked(cursor.getInt(cursor.getColumnIndex("FamilyStatus"))==3);

            // Only the salary system GUID is loaded here, because AccountGUID is not shown on this
            // card.
            editSalarySystem.setGUID(cursor.getGuid(cursor.getColumnIndex("SalarySystemGUID")));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
        try {
            insert.bindStr(++i, editFather.getStr());
            insert.bindStr(++i, editMother.getStr());
            insert.bindStr(++i, editPhone.getStr());
            insert.bindStr(++i, editMobile.getStr());
            insert.bindStr(++i, editEmail.getStr());
            insert.bindStr(++i, editAddress.getStr());
            insert.bindDate(++i, editBirthday.getDate());
            insert.bindDate(++i, editDateRegister.getDate());

            insert.bindDate(++i, editDateStart.getDate());
            insert.bindDate(++i, editDateEnd.getDate());

            // Any state other than male being checked binds 1.
            if (radioMale.isChecked())  insert.bindInt(++i, 0);
            else insert.bindInt(++i, 1);

            // The chain tests single, married and absolute in turn; if none of them is checked it
            // binds 3.
            if (radioSingle.isChecked())  insert.bindInt(++i, 0);
            else if (radioMarried.isChecked())  insert.bindInt(++i, 1);
            else if (radioAbsolute.isChecked())  insert.bindInt(++i, 2);
            else insert.bindInt(++i, 3);

            insert.bindStr(++i, editDriver.getStr());
            insert.bindStr(++i, editBloodCode.getStr());
            insert.bindStr(++i, editExpertise.getStr());
            insert.bindStr(++i, editEducation.getStr());
            insert.bindStr(++i, editBarcode.getStr());

            insert.bindGuid(++i, editSalarySystem.getGUID());

            // The account GUID comes from getAccountGuid, not from a widget.
            insert.bindGuid(++i, getAccountGuid());
        } catch (Exception e) {
            Global.addError("577", e);
        }
        return i;
    }

    /**
     * Builds three tabs, General, Register and Education, each from a content view already in the
     * layout; setup must be called before any addTab.
     */
    private void setTab() {
        try {
            TabHost tabMain = (TabHost)findViewById(R.id.tab_host);
            tabMain.setup();
            TabHost.TabSpec tabGeneral = tabMain.newTabSpec("tabGeneral");
            tabGeneral.setIndicator(Global.lang.getLang(R.string.general));
            tabGeneral.setContent(R.id.tabGeneral);
            tabMain.addTab(tabGeneral);

            TabHost.TabSpec tabRegister = tabMain.newTabSpec("tabRegister");
            tabRegister.setIndicator(Global.lang.getLang(R.string.register));
            tabRegister.setContent(R.id.tabRegister);
            tabMain.addTab(tabRegister);

            TabHost.TabSpec tabEducation = tabMain.newTabSpec("tabEducation");
            tabEducation.setIndicator(Global.lang.getLang(R.string.education));
            tabEducation.setContent(R.id.tabEducation);
            tabMain.addTab(tabEducation);
        } catch (Exception e) {
            Global.addError("332", e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the scan started by barcode_click is handled here.
            if (requestCode == 2) {
                // handle scan result
                if (resultCode == RESULT_OK) {
                    // A missing SCAN_RESULT extra throws on trim and is logged under code 347,
                    // leaving the barcode field unchanged.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    editBarcode.setText(contents.trim());
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled scan shows a message; other result codes are ignored.
                    Global.showMes(R.string.cancel_barcode);
                }
            }
        } catch (Exception e) {
            Global.addError("347", e);
        }
    }

    @Override
    public void refreshData() {
        // Sync is requested only when sync at startup is enabled, and it covers this table
        // together with Accounts.
        if (Setting.isSyncStartup())
            Global.act.showSyncOffline2(tableName, "Accounts", historyGUID);
    }

    @Override
    public String getParentDef() {
        // Returns the shared default parent kept in Setting, which setParentDef updates.
        return Setting.parentEmployeeDef;
    }

    @Override
    public void setParentDef(String parentDef) {
        // parentDef must not be null. Any other value than the all-zero GUID literal replaces the
        // shared default and is also saved under the key parentEmployeeDef.
        if (!parentDef.equals("00000000-0000-0000-0000-000000000000")) {
            Setting.parentEmployeeDef = parentDef;
            Setting.setStr("parentEmployeeDef", Setting.parentEmployeeDef);
        }
    }

}
