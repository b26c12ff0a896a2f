/*
 * Edits one bond-pattern record, whose kind is read from the intent extra "Type" in startSetting.
 * That kind picks the title, the table (PosBondsPatterns or BondsPatterns) and the row filter, and
 * it is written into every saved row. setStartFields declares the columns. addAndModifiedRowFiled
 * binds values to them in the same order, getRecordFiled fills the widgets from a cursor, and
 * clearRow resets them. loadCreate must inflate the layout before startSetting looks up views, and
 * all later hooks depend on the widget fields that startSetting assigns.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardBondsPatterns extends ArbDbCardGeneral
{
    /**
     * Pattern kind taken from the intent; it stays 0 if startSetting fails before reading it, and
     * it feeds both the row filter and the bound Type column.
     */
    private int typeBond;
    
    private AccountsEdit editDefAcc;
    private AccountsEdit editDefFace;

    private CheckBox checkFieldAccount;
    private CheckBox checkFieldDebit;
    private CheckBox checkFieldCredit;
    private CheckBox checkFieldNotes;

//*****************************

    public CardBondsPatterns()
    {
        super();
        
        typeBond = 0;
    }
    
////*****************************
    
    @Override
    public void loadCreate()
    {
		// The layout has to be set before startSetting, because every findViewById there reads
		// from it.
		setContentView(R.layout.card_bondspatterns);

        startSetting();
    }

////*****************************

    @Override
    public void startSetting()
    {
        try
        {
            Bundle bundle = getIntent().getExtras();
            // If the intent carries no extras, getExtras returns null, so this throws; the catch
            // logs it and the widget fields stay null.
            typeBond = bundle.getInt("Type");

            // The bonds title is the default, and the smart and movement checks that follow
            // overwrite it.
            String titie = Global.lang.getLang(R.string.bonds_patterns);
            if (typeBond == Const.typeBondSmart) titie = Global.lang.getLang(R.string.smart_input_patterns);
            if (typeBond == Const.typeBondMovement) titie = Global.lang.getLang(R.string.movement_fund_patterns);
            ((TextView)findViewById(R.id.textTitle)).setText(titie);

            // POS patterns live in their own table, but the same columns and filter apply to it.
            if (typeBond == Const.typeBondPos)
                tableName = "PosBondsPatterns";
            else
                tableName = "BondsPatterns";

            // For example, typeBond 3 gives "Type = 3", so only rows of this kind are listed.
            whereField = "Type = " + Integer.toString(typeBond);
            
            // The array is sized for exactly the one entry added at index 0; another
            // addDeleteTable call needs a larger array.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Bonds", "BondsPatternsGUID");

            // The default face account is shown only for smart patterns, yet
            // addAndModifiedRowFiled binds its GUID for every kind.
            if (typeBond == Const.typeBondSmart)
                findViewById(R.id.layoutDefFace).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.layoutDefFace).setVisibility(View.GONE);
            
            // All pattern kinds share the "bills_patterns" permission key.
            isAdd = User.isAdd("bills_patterns");
            isModified = User.isModified("bills_patterns");
            isDelete = User.isDelete("bills_patterns");

            isOrderCard = true;

            editDefAcc = (AccountsEdit)findViewById(R.id.editDefAcc);
            editDefAcc.execute(this);
            editDefFace = (AccountsEdit)findViewById(R.id.editDefFace);
            editDefFace.execute(this);

            checkFieldAccount = (CheckBox)findViewById(R.id.checkFieldAccount);
            checkFieldDebit = (CheckBox)findViewById(R.id.checkFieldDebit);
            checkFieldCredit = (CheckBox)findViewById(R.id.checkFieldCredit);
            checkFieldNotes = (CheckBox)findViewById(R.id.checkFieldNotes);
        }
        catch (Exception ex)
        {
            Global.addError("614", ex);
        }

        // This call sits outside the try, so the base setup runs even when the code above threw.
        super.startSetting();
    }

////*****************************

    @Override
    public void setStartFields()
    {
        // The order here must match the bind order in addAndModifiedRowFiled, from DefAccGUID
        // first to Type last.
        addField("DefAccGUID", TTypeField.Guid);
        addField("DefAccFaceGUID", TTypeField.Guid);
        addField("IsFieldAccount", TTypeField.Boolean);
        addField("IsFieldDebit", TTypeField.Boolean);
        addField("IsFieldCredit", TTypeField.Boolean);
        addField("IsFieldNotes", TTypeField.Boolean);
        addField("Type", TTypeField.Int);
    }

////*****************************

    @Override
    public void clearRow(boolean isFull)
    {
        super.clearRow(isFull);

        try
        {
            editDefAcc.setText("");
            editDefFace.setText("");

            // New records start with all four field flags checked.
            checkFieldAccount.setChecked(true);
            checkFieldDebit.setChecked(true);
            checkFieldCredit.setChecked(true);
            checkFieldNotes.setChecked(true);
        }
        catch (Exception ex)
        {
            Global.addError("172", ex);
        }
    }

////*****************************

    @Override
    public void getRecordFiled(ArbDbCursor c)
    {
        try
        {
            // Columns are looked up by name, so the cursor's column order does not matter here.
            editDefAcc.setGUID(c.getGuid(c.getColumnIndex("DefAccGUID")));
            editDefFace.setGUID(c.getGuid(c.getColumnIndex("DefAccFaceGUID")));
            
            checkFieldAccount.setChecked(c.getBool(c.getColumnIndex("IsFieldAccount")));
            checkFieldDebit.setChecked(c.getBool(c.getColumnIndex("IsFieldDebit")));
            checkFieldCredit.setChecked(c.getBool(c.getColumnIndex("IsFieldCredit")));
            checkFieldNotes.setChecked(c.getBool(c.getColumnIndex("IsFieldNotes")));
        }
        catch (Exception ex)
        {
            Global.addError("171", ex);
        }
    }

////**********************************

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index)
    {
        // On entry, index holds the last position the base bound, so it is advanced before the
        // first bind; an input of 4 binds positions 5 to 11.
        index++;
        try
        {
            insert.bindGuid(index, editDefAcc.getGUID());
            index++;
            insert.bindGuid(index, editDefFace.getGUID());
            index++;
            insert.bindBool(index, checkFieldAccount.isChecked());
            index++;
            insert.bindBool(index, checkFieldDebit.isChecked());
            index++;
            insert.bindBool(index, checkFieldCredit.isChecked());
            index++;
            insert.bindBool(index, checkFieldNotes.isChecked());
            index++;
            insert.bindInt(index, typeBond);
        }
        catch (Exception ex)
        {
            Global.addError("174", ex);
        }

        // Returns the last position bound, not the next free one; after an exception it is
        // wherever binding stopped.
        return index;
    }

////*****************************

    @Override
    public void refreshData()
    {
		// The offline sync view is shown only when startup sync is enabled.
		if (Setting.isSyncStartup())
            Global.act.showSyncOffline2(tableName, historyGUID);
    }
}
