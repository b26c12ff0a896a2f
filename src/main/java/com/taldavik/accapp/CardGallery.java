/*
 * Drives the gallery card, whose only column of its own is the linked material GUID, edited
 * through a MaterialsEdit picker. startSetting sets the table, permissions and flags before the
 * inherited setup, then writes the image size hint. The other overrides clear, load and bind that
 * single column.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardGallery extends ArbDbCardGeneral {

    public MaterialsEdit editMaterials;

    public void loadCreate()  {
        setContentView(R.layout.card_gallery);
        startSetting();
    }

    public void startSetting()  {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_gallery));
            tableName = "Gallery";

            isAdd = User.isAdd("card_gallery");
            isModified = User.isModified("card_gallery");
            isDelete = User.isDelete("card_gallery");

            // Gallery cards allow images and ordering but not a colour.
            isColorCard = false;
            isOrderCard = true;
            isImageCard = true;

            editMaterials = (MaterialsEdit)findViewById(R.id.editMaterials);
            // The label view id is assigned before execute, so the picker already has it when it
            // is connected.
            editMaterials.textViewID = R.id.textMaterials;
            editMaterials.execute(this);
        } catch (Exception e) {
            Global.addError("188", e);
        }
        super.startSetting();

        // This runs after super.startSetting and in its own try block, so a missing label is
        // logged under 540 without affecting the rest of the setup.
        try {
            ((TextView)findViewById(R.id.textCardImage)).setText("800*400");
        } catch (Exception e) {
            Global.addError("540", e);
        }
    }

    public void setStartFields()  {
        try {
            addField("MaterialGUID", ArbDbCardGeneral.TTypeField.Guid);
        } catch (Exception e) {
            Global.addError("540", e);
        }
    }

    @Override
    public void clearRow(boolean isShowGUID)  {
        super.clearRow(isShowGUID);
        try {
            editMaterials.clear();
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor)  {
        try {
            editMaterials.setGUID(cursor.getGuid("MaterialGUID"));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
        try {
            // One GUID is bound at i + 1 and that index is returned; with i = 7 it binds at 8 and
            // returns 8.
            insert.bindGuid(++i, editMaterials.getGUID());
        } catch (Exception e) {
            Global.addError("575", e);
        }
        return i;
    }

}
