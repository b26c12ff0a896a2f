/*
 * Tax card screen that ties a price box and an include/exclude-tax radio pair to the Price and
 * Type columns of the Taxes table through the base card's hooks. startSetting sets the table,
 * permissions, the link to Materials.TaxGUID and the views, then hands off to the base setup.
 * clearRow resets the form for a new record, getRecordFiled shows a stored one, and
 * addAndModifiedRowFiled binds both values after the base fields. A button copies the shown tax
 * onto materials.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardTaxes extends ArbDbCardGeneral {
    private ArbDBEditText editPrice;
    private RadioButton radioPriceIncludeTax, radioPriceNotIncludeTax;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_taxes);
        startSetting();

    }

    @Override
    public void startSetting() {
        try {
            // تحديد عنوان البطاقة
            titleText = Global.lang.getLang(R.string.card_taxes);
            // تحديد جدول البيانات المراد انشاء سجل أو تعديله عليه
            tableName = "Taxes";
            isAdd = User.isAdd("card_taxes");
            isModified = User.isModified("card_taxes");
            isDelete = User.isDelete("card_taxes");
            isOrderCard = true;
            // ==== بناء المصفوفة بحجم صحيح ====
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            // ==== تَحديد الجداول المرتبطة بهذا السجل  ====
            addDeleteTable(0, "Materials", "TaxGUID");

            // Views are looked up here, before the base setup below runs, so every later hook can
            // use them.
            editPrice = (ArbDBEditText) findViewById(R.id.editPrice);
            radioPriceIncludeTax = (RadioButton) findViewById(R.id.radioPriceIncludeTax);
            radioPriceNotIncludeTax = (RadioButton) findViewById(R.id.radioPriceNotIncludeTax);
            Button buttontChangeTax = (Button) findViewById(R.id.buttontChangeTax);
            buttontChangeTax.setOnClickListener(new change_clicker());


        } catch (Exception e) {
            Global.addError("189", e);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {

        // اضافة الحقول الخاصة بالبطاقة
        addField("Price", TTypeField.String);
        // Type holds 0 when the price includes tax and 1 when it does not, the same mapping
        // getType uses.
        addField("Type", TTypeField.Int);
    }

    @Override
    public void clearRow(boolean isFull) {


        super.clearRow(isFull);

        // إعداد قيم الحقول عند إضافة سجل جديد
        try {
            editPrice.setText("");
            // A new record defaults to price including tax, which is type 0.
            radioPriceIncludeTax.setChecked(true);
            radioPriceNotIncludeTax.setChecked(false);
            // يظهر زر التغيير عند وجود سجل فقط
            findViewById(R.id.layoutChangeTax).setVisibility(View.GONE);

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor data) {

        //قراءة السجل الحالي وعرضه    
        try {
            //الحقول في الجدول الأساسي
            editPrice.setPrice(data.getDouble("Price"));

            // تحديد نوع الضريبة
            int type = data.getInt("Type");
            // A stored type other than 0 or 1 leaves both radios unchecked, and getType would then
            // save it as 1.
            radioPriceIncludeTax.setChecked(type == 0);
            radioPriceNotIncludeTax.setChecked(type == 1);

            // يظهر زر التغيير عند وجود سجل فقط
            findViewById(R.id.layoutChangeTax).setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Global.addError("184", e);
        }

    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement sql, int row_index) {

        // اضافة حقول خاصة  متعلقة بهذه النموذج

        row_index++;
        try {
            // The index is raised before each bind, so the return value is the last slot used:
            // entering with 4 binds price at 5, type at 6, and returns 6.
            sql.bindDouble(row_index, editPrice.getDouble());


            row_index++;
            sql.bindInt(row_index, getType());

        } catch (Exception e) {
            Global.addError("586", e);
        }

        return row_index;

    }

    public int getType() {
        // Only the include radio is checked, so any state but that one yields 1.
        return (radioPriceIncludeTax.isChecked() ? 0 : 1);
    }

    @Override
    public void refreshData() {
        // مزامنة البيانات عند تفعيل المزامنة عند بدء التشغيل
        if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
    }


    /**
     * تعيين الضريبة الحالية لجميع المواد
     */
    private class change_clicker implements View.OnClickListener {


        @Override
        public void onClick(View p1) {
            try {
                Global.addMes(Integer.toString(colorCard));

                // Has no where clause, so every row in Materials gets the GUID of the record now
                // shown on the card.
                String sql = " update Materials set  TaxGUID = '" + currentGuid + "' ";
                Global.con().execute(sql);

            } catch (Exception e) {
                Global.addError("643", e);
            }
        }
    }


}
