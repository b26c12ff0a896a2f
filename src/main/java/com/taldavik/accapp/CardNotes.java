/*
 * Drives the notes card, whose only column of its own is a price. The inherited card flow declares
 * it in setStartFields, blanks it in clearRow, shows it formatted in getRecordFiled and binds it
 * as a double in addAndModifiedRowFiled. refreshData requests a sync of the Notes table when sync
 * at startup is on.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardNotes extends ArbDbCardGeneral  {

    public ArbDBEditText editPrice;

    public void loadCreate()  {
        setContentView(R.layout.card_notes);
        startSetting();
    }

    public void startSetting()  {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_notes));
            tableName = "Notes";

            isAdd = User.isAdd("card_notes");
            isModified = User.isModified("card_notes");
            isDelete = User.isDelete("card_notes");

            isColorCard = true;
            isOrderCard = true;
            isImageCard = true;

            // Only the field lookup is inside the try block; super.startSetting runs even when it
            // fails, which is logged under 188.
            editPrice = (ArbDBEditText)findViewById(R.id.editPrice);
        } catch (Exception e) {
            Global.addError("188", e);
        }
        super.startSetting();
    }

    public void setStartFields()  {
        try {
            // Declared as a Price column; it is read back with getDouble and shown through
            // ArbDbFormat.price.
            addField("Price", ArbDbCardGeneral.TTypeField.Price);
        } catch (Exception e) {
            Global.addError("540", e);
        }
    }

    @Override
    public void clearRow(boolean isShowGUID) {
        super.clearRow(isShowGUID);
        try {
            editPrice.setText("");
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor)  {
        try {
            editPrice.setText(ArbDbFormat.price(cursor.getDouble("Price")));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
        try {
            // The field text is converted through getDouble and bound at i + 1, which is returned;
            // a field left empty by clearRow goes through the same conversion.
            insert.bindDouble(++i, editPrice.getDouble());
        } catch (Exception e) {
            Global.addError("575", e);
        }
        return i;
    }

    @Override
    public void refreshData() {
        if (Setting.isSyncStartup())
            Global.act.showSyncOffline2(tableName, historyGUID);
    }
}
