/*
 * Drives the group card. A group has a parent group, picked through GroupsEdit, and three flags
 * for web, POS and waiter visibility. setStartFields, clearRow, getRecordFiled and
 * addAndModifiedRowFiled all handle these four columns in the same order within the inherited card
 * flow. A separate button writes the card's colour directly to every material whose GroupGUID is
 * the open group, outside the save flow. Which flag rows are visible depends on the web, POS and
 * restaurant settings, which are read once during startSetting.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardGroups extends ArbDbCardGeneral {

    public GroupsEdit editParent;
    private CheckBox checkIsWeb;
    private CheckBox checkIsViewPos;
    private CheckBox checkIsViewWaiters;

    @Override
    public void loadCreate()  {
        setContentView(R.layout.card_groups);
        startSetting();
    }

    @Override
    public void startSetting()  {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_groups));
            tableName = "Groups";
            isAdd = User.isAdd("card_groups");
            isModified = User.isModified("card_groups");
            isDelete = User.isDelete("card_groups");
            isImageCard = true;
            isColorCard = true;
            isOrderCard = true;

            // The array holds exactly two entries: Materials, and child Groups matched through
            // ParentGUID. Registering another table needs a larger array.
            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            addDeleteTable(0, "Materials");
            addDeleteTable(1, "Groups", "ParentGUID");

            editParent = (GroupsEdit) findViewById(R.id.editParent);
            editParent.execute(this);

            checkIsWeb = (CheckBox)findViewById(R.id.checkIsWeb);
            checkIsViewPos = (CheckBox) findViewById(R.id.checkIsViewPos);
            checkIsViewWaiters = (CheckBox) findViewById(R.id.checkIsViewWaiters);

            findViewById(R.id.layoutChangeColor).setVisibility(View.VISIBLE);
            Button buttontChangeColor = (Button)findViewById(R.id.buttontChangeColor);
            buttontChangeColor.setOnClickListener(new change_clicker());


            // Each flag row is hidden when its feature is off. The waiters row stays visible only
            // when POS display and restaurant mode are both on.
            if (!Setting.isEnableWeb())   findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);

            if (!Global.isShowPos()) {
                findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
                findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
            }
            if (!Setting.isRestaurant()) {
                findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Global.addError("180", e);
        }

        super.startSetting();
    }

    @Override
    public void setStartFields()  {
        try {
            addField("ParentGUID", ArbDbCardGeneral.TTypeField.Guid);
            addField("IsWeb", ArbDbCardGeneral.TTypeField.Boolean);
            addField("IsViewPos", ArbDbCardGeneral.TTypeField.Boolean);
            addField("IsViewWaiters", ArbDbCardGeneral.TTypeField.Boolean);
        } catch (Exception e) {
            Global.addError("540", e);
        }
    }

    @Override
    public void clearRow(boolean isShowGUID)  {
        super.clearRow(isShowGUID);
        try {
            editParent.clear();
            // A new group starts with all three flags set.
            checkIsWeb.setChecked(true);
            checkIsViewPos.setChecked(true);
            checkIsViewWaiters.setChecked(true);
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor)  {
        try {
            editParent.setGUID(cursor.getGuid("ParentGUID"));
            checkIsWeb.setChecked(cursor.getBool("IsWeb"));
            checkIsViewPos.setChecked(cursor.getBool("IsViewPos"));
            checkIsViewWaiters.setChecked(cursor.getBool("IsViewWaiters"));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
        try {
            // Binds four values after i and returns i + 4, in the same order as setStartFields.
            insert.bindGuid(++i, editParent.getGUID());
            insert.bindBool(++i, checkIsWeb.isChecked());
            insert.bindBool(++i, checkIsViewPos.isChecked());
            insert.bindBool(++i, checkIsViewWaiters.isChecked());
        } catch (Exception e) {
            Global.addError("578", e);
        }
        return i;
    }

    @Override
    public void refreshData() {
        // Sync is requested for this table only when sync at startup is enabled.
        if (Setting.isSyncStartup())
            Global.act.showSyncOffline2(tableName, historyGUID);
    }

    private class change_clicker implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {

                // The colour value is shown as a message before the update runs.
                Global.addMes(Integer.toString(colorCard));
                // colorCard and currentGuid are read when the button is pressed. If no material
                // has that GroupGUID, no rows change.
                String sql = " update Materials set  Color = " + Integer.toString(colorCard) +" where GroupGUID = '" + currentGuid +"' ";
                Global.con().execute(sql);

            }catch (Exception e){
                Global.addError("643",e);
            }
        }
    };

}
