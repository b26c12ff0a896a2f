/*
 * Provides the card screen for editing rows of the "BillsPatterns" table, restricted to the Type
 * passed in the intent extras. A pattern holds default accounts, store, group, bill type, default
 * price level and a set of option flags. startSetting reads the type, sets the title, builds the
 * row filter, registers Bills.BillsPatternsGUID as the dependent delete table and wires the
 * editors before calling the base setup. setStartFields declares twenty columns in the exact order
 * that addAndModifiedRowFiled binds them. IsInput has no widget and is derived from the bill type
 * at save time, and Type is written from the intent value.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillTypeSpinner;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardBillsPatterns extends ArbDbCardGeneral {
    private AccountsEdit editDefBillAcc, editDefCashAcc, editDefBankAcc, editDefDiscAcc, editDefExtraAcc,
            editDefTaxAcc;
    private StoresEdit editDefStore;
    private GroupsEdit editDefGroup;
    private BillTypeSpinner spinnerBillType;
    private PriceSpinner spinnerDefPrice;
    private CheckBox checkAutoEntry, checkAffectCustPrice, checkAffectLastPrice, checkAffectCostPrice,
                    checkUnity, checkPrice, checkVAT, checkNotes;
    /**
     * Pattern category from the "Type" extra; 2 switches the title to standard bills, and the
     * value is both the row filter and the saved Type column.
     */
    private int typeBill = 0;

    //---------------------------------------------------------------------
    @Override
    public void loadCreate() {
        setContentView(R.layout.card_billspatterns);
        startSetting();
    }

    //---------------------------------------------------------------------
    @Override
    public void startSetting() {
        try {
            // getExtras() is dereferenced directly, so an intent without extras throws here; the
            // catch logs it and skips the rest of this setup, including tableName.
            typeBill = getIntent().getExtras().getInt("Type");
            String titie = Global.lang.getLang(R.string.bills_patterns);
            if (typeBill == 2)
                titie = Global.lang.getLang(R.string.standard_bills);

            TextView t = (TextView) findViewById(R.id.textTitle);
            t.setText(titie);
            tableName = "BillsPatterns";
            // Only rows of this category are listed; for example, typeBill 2 yields "Type = 2".
            whereField = "Type = " +  Integer.toString(typeBill);

            // The array is sized for exactly one entry, which addDeleteTable fills at slot 0;
            // adding another dependent table needs a larger array and the next slot.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Bills", "BillsPatternsGUID");

            isAdd = User.isAdd("bills_patterns");
            isModified = User.isModified("bills_patterns");
            isDelete = User.isDelete("bills_patterns");

            isOrderCard = true;

            editDefBillAcc = (AccountsEdit) findViewById(R.id.editDefBillAcc);
            editDefBillAcc.execute(this);
            editDefCashAcc = (AccountsEdit) findViewById(R.id.editDefCashAcc);
            editDefCashAcc.execute(this);
            editDefBankAcc = (AccountsEdit) findViewById(R.id.editDefBankAcc);
            editDefBankAcc.execute(this);
            editDefDiscAcc = (AccountsEdit) findViewById(R.id.editDefDiscAcc);
            editDefDiscAcc.execute(this);
            editDefExtraAcc = (AccountsEdit) findViewById(R.id.editDefExtraAcc);
            editDefExtraAcc.execute(this);
            editDefTaxAcc = (AccountsEdit) findViewById(R.id.editDefTaxAcc);
            editDefTaxAcc.execute(this);

            editDefStore = (StoresEdit) findViewById(R.id.editDefStore);
            editDefStore.execute(this);
            editDefGroup = (GroupsEdit) findViewById(R.id.editDefGroup);
            editDefGroup.execute(this);

            spinnerBillType = (BillTypeSpinner) findViewById(R.id.spinnerBillType);
            spinnerBillType.execute(this);
            spinnerDefPrice = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
            spinnerDefPrice.execute(this, false);

            checkAutoEntry = (CheckBox) findViewById(R.id.checkAutoEntry);
            checkAffectCustPrice = (CheckBox) findViewById(R.id.checkAffectCustPrice);
            checkAffectLastPrice = (CheckBox) findViewById(R.id.checkAffectLastPrice);
            checkAffectCostPrice = (CheckBox) findViewById(R.id.checkAffectCostPrice);
            checkUnity = (CheckBox) findViewById(R.id.checkUnity);
            checkPrice = (CheckBox) findViewById(R.id.checkPrice);
            checkVAT = (CheckBox) findViewById(R.id.checkVAT);
            checkNotes = (CheckBox) findViewById(R.id.checkNotes);

        } catch (Exception ex) {
            Global.addError("591", ex);
        }

        super.startSetting();
    }

    //-------------------------------------------------------------------
    @Override
    public void setStartFields() {
        // Declared order must match the bind order in addAndModifiedRowFiled, including IsInput
        // and Type at the end.
        addField("DefBillAccGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("DefCashAccGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("DefBankAccGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("DefDiscAccGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("DefExtraAccGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("DefTaxAccGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("DefStoreGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("DefGroupGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("BillType", ArbDbCardGeneral.TTypeField.Int);
        addField("DefPrice", ArbDbCardGeneral.TTypeField.Int);

        addField("IsAutoEntry", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsAffectCustPrice", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsAffectLastPrice", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsAffectCostPrice", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsUnity", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsPrice", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsVAT", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsNotes", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsInput", ArbDbCardGeneral.TTypeField.Boolean);

        addField("Type", ArbDbCardGeneral.TTypeField.Int);
    }

    //-------------------------------------------------------------------
    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);

    }

    //-------------------------------------------------------------------
    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editDefBillAcc.setGUID(c.getGuid("DefBillAccGUID"));
            editDefCashAcc.setGUID(c.getGuid("DefCashAccGUID"));
            editDefBankAcc.setGUID(c.getGuid("DefBankAccGUID"));
            editDefDiscAcc.setGUID(c.getGuid("DefDiscAccGUID"));
            editDefExtraAcc.setGUID(c.getGuid("DefExtraAccGUID"));
            editDefTaxAcc.setGUID(c.getGuid("DefTaxAccGUID"));
            editDefStore.setGUID(c.getGuid("DefStoreGUID"));
            editDefGroup.setGUID(c.getGuid("DefGroupGUID"));

            // Stored integers are used directly as spinner positions, matching the getIndex values
            // written on save.
            int billType = c.getInt("BillType");
            spinnerBillType.setSelection(billType);

            int defPrice = c.getInt("DefPrice");
            spinnerDefPrice.setSelection(defPrice);

            // IsInput is not loaded into any widget because it is recomputed from the bill type on
            // every save.
            checkAutoEntry.setChecked(c.getBool("IsAutoEntry"));
            checkAffectCustPrice.setChecked(c.getBool("IsAffectCustPrice"));
            checkAffectLastPrice.setChecked(c.getBool("IsAffectLastPrice"));
            checkAffectCostPrice.setChecked(c.getBool("IsAffectCostPrice"));
            checkUnity.setChecked(c.getBool("IsUnity"));
            checkPrice.setChecked(c.getBool("IsPrice"));
            checkVAT.setChecked(c.getBool("IsVAT"));
            checkNotes.setChecked(c.getBool("IsNotes"));

        } catch (Exception ex) {
            Global.addError("171", ex);
        }
    }

    //-------------------------------------------------------------------
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
        // The incoming index is the last position already bound by the caller and is advanced
        // before each of the twenty binds. For example, called with 1, DefBillAccGUID binds at 2
        // and Type at 21, and 21 is returned.
        index++;
        try {
            insert.bindGuid(index, editDefBillAcc.getGUID());
            index++;
            insert.bindGuid(index, editDefCashAcc.getGUID());
            index++;
            insert.bindGuid(index, editDefBankAcc.getGUID());
            index++;
            insert.bindGuid(index, editDefDiscAcc.getGUID());
            index++;
            insert.bindGuid(index, editDefExtraAcc.getGUID());
            index++;
            insert.bindGuid(index, editDefTaxAcc.getGUID());
            index++;
            insert.bindGuid(index, editDefStore.getGUID());
            index++;
            insert.bindGuid(index, editDefGroup.getGUID());
            index++;
            insert.bindInt(index, spinnerBillType.getIndex());
            index++;
            insert.bindInt(index, spinnerDefPrice.getIndex());
            index++;
            insert.bindBool(index, checkAutoEntry.isChecked());
            index++;
            insert.bindBool(index, checkAffectCustPrice.isChecked());
            index++;
            insert.bindBool(index, checkAffectLastPrice.isChecked());
            index++;
            insert.bindBool(index, checkAffectCostPrice.isChecked());
            index++;
            insert.bindBool(index, checkUnity.isChecked());
            index++;
            insert.bindBool(index, checkPrice.isChecked());
            index++;
            insert.bindBool(index, checkVAT.isChecked());
            index++;
            insert.bindBool(index, checkNotes.isChecked());
            index++;

            // IsInput is 1 for bill types 0, 3 and 4 and 0 for any other type. For example, bill
            // type 1 stores 0.
            int i = 0;
            int billType = spinnerBillType.getIndex();
            if (billType == 0 || billType == 3 || billType == 4)
                i = 1;
            insert.bindInt(index, i);
            index++;

            // Writing typeBill keeps the saved row inside the whereField filter of this card.
            insert.bindInt(index, typeBill);

        } catch (Exception ex) {
            Global.addError("174", ex);
        }
        // If a bind throws, the index reached so far is returned, which can be lower than the full
        // count.
        return index;
    }

    //-------------------------------------------------------------------
    @Override
    public void refreshData() {
        // Data is refreshed only when startup sync is enabled, by passing this table and the
        // current historyGUID to showSyncOffline2; otherwise nothing happens.
        if (Setting.isSyncStartup()) {
            Global.act.showSyncOffline2(tableName, historyGUID);
        }
    }
}
