package com.taldavik.accapp;

import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for Stores records; beyond the base-class fields it edits only ParentGUID, through the
 * editStores picker.
 */
public class CardStores extends ArbDbCardGeneral {
    private StoresEdit editStores;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_stores);
        startSetting();


    }

    @Override
    public void startSetting() {
        try {
            titleText = Global.lang.getLang(R.string.card_stores);
            tableName = "Stores";
            // ==== بناء المصفوفة بحجم صحيح ====
            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            // The array above has length 2, so only indices 0 and 1 are valid; another related
            // table needs a larger array too.
            addDeleteTable(0, "Bills");
            addDeleteTable(1, "BillsPatterns", "DefStoreGUID");
            // ==== تَحدِيدِ صَلاحِيات لِإضَافَة أو تَعديل أو حِذف النَّموذَج  ====
            isAdd = User.isAdd("card_stores");
            isModified = User.isModified("card_stores");
            isDelete = User.isDelete("card_stores");
            isOrderCard = true;
            // ==== ربط عنصر التحرير بحسب نوع العنصر من صفحة الجدول ====
            editStores = (StoresEdit) findViewById(R.id.editStores);
            editStores.execute(this);

        } catch (Exception e) {
            Global.addError("189", e);
        }
        // Runs even when the setup above threw, so base setup always happens, possibly with fields
        // only partly assigned.
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        // اضافة الحقول الخاصة بالبطاقة
        addField("ParentGUID", TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        // إعداد قيم الحقول عند إضافة سجل جديد
        try {
            editStores.clear();
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor data) {
        //قراءة السجل الحالي وعرضه    
        try {
            //الحقول في الجدول الأساسي
            editStores.setGUID(data
                    .getStr(data.getColumnIndex("ParentGUID")));

        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement sql, int row_index) {
        // اضافة حقول خاصة  متعلقة بهذه النموذج
        row_index++;
        try {
            // Binds follow the addField order in setStartFields. With 5 in, ParentGUID goes to 6
            // and 6 is returned.
            sql.bindStr(row_index, editStores.getGUID());
        } catch (Exception e) {
            Global.addError("584", e);
        }
        return row_index;
    }

    @Override
    public void refreshData() {
        // مزامنة البيانات عند تفعيل المزامنة عند بدء التشغيل
        if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
    }


}
