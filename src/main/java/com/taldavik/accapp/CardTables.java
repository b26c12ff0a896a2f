package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for Tables records, adding a host GUID and a person count to the base-class fields.
 */
public class CardTables extends ArbDbCardGeneral {
    private WaitersEdit editHosts;
    private ArbDBEditText editPersons;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_tables);
        startSetting();

    }

    @Override
    public void startSetting() {
        try {
            // تحديد عنوان البطاقة
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_tables));
            // تحديد جدول البيانات المراد انشاء سجل أو تعديله عليه
            tableName = "Tables";
            // ==== تَحدِيدِ صَلاحِيات لِإضَافَة أو تَعديل أو حِذف النَّموذَج  ====
            isAdd = User.isAdd("card_tables");
            isModified = User.isModified("card_tables");
            isDelete = User.isDelete("card_tables");
            isOrderCard = true;
            // ==== بناء المصفوفة بحجم صحيح ====
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            // ==== تَحديد الجداول المرتبطة بهذا السجل  إذا وجدت ====
            addDeleteTable(0, "Pos");

            // ==== ربط عنصر التحرير بحسب نوع العنصر من صفحة الجدول ====
            editHosts = (WaitersEdit) findViewById(R.id.editHosts);
            // Assigned before execute(this), so the label id is already set when execute runs.
            editHosts.textViewID = R.id.textHosts;
            editHosts.execute(this);
            editPersons = (ArbDBEditText) findViewById(R.id.editPersons);

        } catch (Exception e) {
            Global.addError("189", e);
        }

        // Runs even if the setup above threw, so base setup always happens.
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        // addAndModifiedRowFiled binds these in the same order, HostGUID then Persons; keep both
        // lists aligned.
        addField("HostGUID", TTypeField.Guid);
        addField("Persons", TTypeField.String);
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        // إعداد قيم الحقول عند إضافة سجل جديد
        try {
            editHosts.clear();
            editPersons.setText("");
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor data) {
        //قراءة السجل الحالي وعرضه    
        try {
            //الحقول في الجدول الأساسي
            editHosts.setGUID(data.getGuid("HostGUID"));
            // Persons is read as an int and shown as its decimal text, e.g. 4 becomes "4".
            editPersons.setText(Integer.toString(data.getInt("Persons")));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement sql, int row_index) {
        // اضافة حقول خاصة  متعلقة بهذه النموذج
        row_index++;
        try {
            // row_index arrives as the last index already used: with 5 in, HostGUID goes to 6,
            // Persons to 7, and 7 is returned.
            sql.bindGuid(row_index, editHosts.getGUID());
            row_index++;
            sql.bindInt(row_index, editPersons.getInt());

        } catch (Exception e) {
            Global.addError("585", e);
        }
        return row_index;
    }

    @Override
    public void refreshData() {
        // مزامنة البيانات عند تفعيل المزامنة عند بدء التشغيل
        if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
    }


}
