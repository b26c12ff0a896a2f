/*
 * Shows one row per material and store with its stock balance, and records inventory settlements
 * from those rows. The constructor runs a single SQL query over bill items and fills the row
 * array, which getView then draws. Tapping a row once selects it. Tapping the selected row again
 * opens editRow's dialog. Its OK button passes the difference between the shown quantity and the
 * counted balance to setBalance, which creates a store-out or store-in bill and then calls the
 * activity's execute with the selected row. selectRow is the shared cursor: editRow and setBalance
 * read row[selectRow], so a row must be selected first.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ListMaterialsAdapter extends BaseAdapter {

    /**
     * Index into row of the highlighted entry, or -1 for none; clicks, setPosRow and setSearch set
     * it.
     */
    public int  selectRow           = -1;
    /**
     * Number of rows loaded by the constructor and the value getCount reports; it stays 0 if the
     * query throws before counting.
     */
    public int rowCount           = 0;

    /**
     * Dialog fields are created anew each time editRow builds a dialog, and row_clicker reads
     * editQty and editBalance from the latest one.
     */
    private ArbDBEditText editMaterials, editUnity, editBalance;
    private ArbDbDialog dialogDetails;
    private ArbDBEditText editQty;

    /**
     * Both colors are read from Global once, at construction, so later changes to the setting are
     * not picked up by this adapter.
     */
    public int  selectColor = -1;
    public int rowColor = 0;

    public ListView   list;
    public ListMaterials       act;
    public TListRow[] row;

    /**
     * Both defUnit and groupGUID are concatenated straight into the SQL text, so defUnit must be
     * valid SQL for a CASE operand.
     */
    public ListMaterialsAdapter(final ListMaterials activity, ListView list, final String groupGUID, final String defUnit) {
        try {
            selectRow = -1;
            this.list = list;
            this.act = activity;
            selectColor = Global.getRowSelectColor();
            rowColor = Global.getRowDefaultColor();

            String sql = " select ";
            sql = sql + " Groups.GUID as GroupGUID, Groups." + Global.getFieldName() + " as GroupName, ";
            sql = sql + " Materials.Code as MaterialCode, Materials.Guid as MaterialGUID, Materials." + Global.getFieldName() + " as MaterialName, ";
            // Sums signed quantities: lines of patterns with IsInput 0 subtract, all others add,
            // and each line is divided by the factor of the chosen unit. Example: 10 in and 4 out
            // in base units with defUnit 1 and Unit2Fact 2 give (10 - 4) / 2 = 3.
            sql = sql + " sum( " +
                    " Case BillsPatterns.IsInput " +
                    "   When 0 then BillItems.Qty * -1 " +
                    "   else BillItems.Qty " +
                    " end " +
                    " / " +
                    " Case " + defUnit +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end " +
                    " ) as Qty,";
            // The unit name is chosen by the same defUnit mapping: 1 to 4 pick Unit2 to Unit5, and
            // any other value picks the base Unity.
            sql = sql + "Case " + defUnit +
                    "   When 1 then Materials.Unit2" +
                    "   When 2 then Materials.Unit3" +
                    "   When 3 then Materials.Unit4" +
                    "   When 4 then Materials.Unit5" +
                    "   else Materials.Unity " +
                    " end as Unity ";

            // The factor is returned as well so that setBalance can turn a difference in the shown
            // unit back into base units.
            sql = sql + ",Case " + defUnit +
                    "   When 1 then Materials.Unit2Fact" +
                    "   When 2 then Materials.Unit3Fact" +
                    "   When 3 then Materials.Unit4Fact" +
                    "   When 4 then Materials.Unit5Fact" +
                    "   else 1 " +
                    " end as UnitFact";
            sql = sql + " , Coalesce(Stores.GUID, '00000000-0000-0000-0000-000000000000') as StoreGUID ";
            sql = sql + " , Coalesce(Stores." + Global.getFieldName() + ", '') as StoreName ";
            // Echoes defUnit on every row; setBalance stores it as the bill item's unit.
            sql = sql + " , " + defUnit + " as UnityID ";

            // Inner joins mean an item counts only when its bill, pattern, material, group and
            // store all exist.
            sql = sql + " from BillItems " +
                        " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                        " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                        " inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
                        " inner join Groups on Groups.Guid = Materials.GroupGUID " +
                        " inner join Stores on Stores.Guid = Bills.StoreGUID ";

            // The all-zero GUID means no group filter. Any other value inserts
            // Global.getParentGroup's text as the IN list.
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " where (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";

            // Grouping by material and store yields a separate row for each store that holds a
            // material, ordered by material name.
            sql = sql + " group by " +
                    "   Materials.Guid, Materials.Code, Bills.StoreGUID, Materials." + Global.getFieldName() +
                    " , Groups.GUID, Groups." + Global.getFieldName() +
                    " , Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Stores.GUID, Stores." + Global.getFieldName();
            sql = sql + " order by Materials." + Global.getFieldName();

            int index = -1;
            ArbDbCursor c = null;
            try {
                // The array is sized from getCountRow before iterating. index starts at -1 and is
                // incremented first, so the first row sits at 0 and shows number 1.
                c = Global.con().rawQuery(sql);
                rowCount = c.getCountRow();
                row = new TListRow[rowCount];
                
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    index++;
                    row[index] = new TListRow();
                    row[index].number           = index + 1;
                    row[index].matGUID          = c.getGuid("MaterialGUID");
                    row[index].matCode          = c.getStr("MaterialCode");
                    row[index].matName          = c.getStr("MaterialName");
                    row[index].groupGUID        = c.getGuid("GroupGUID");
                    row[index].groupName        = c.getStr("GroupName");
                    row[index].qty              = c.getDouble("Qty");
                    row[index].unityName        = c.getStr("Unity");
                    row[index].storeGUID        = c.getGuid("StoreGUID");
                    row[index].storeName        = c.getStr("StoreName");
                    row[index].fact             = c.getDouble("UnitFact");
                    row[index].unityID          = c.getInt("UnityID");
                }

                Global.addMes("rowCount: " + Integer.toString(rowCount));
            } finally {
                // The cursor is closed even when reading throws. The outer catch then logs the
                // error and leaves any unfilled array slots null.
                if(c !=null) c.close();
            }

            // A first tap only moves the highlight; a tap on the already highlighted row opens the
            // settlement dialog.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selectRow != position) {
                        selectRow = position;
                        refresh();
                    } else
                        editRow();
                }
            });

        } catch(Exception ex) {
            Global.addError("477", ex);
        }
    }

    /**
     * Tries five passes in priority order: exact code, code containing the text, exact name, name
     * containing the text, and name containing it ignoring case. The first hit of the earliest
     * pass wins. Example: with codes "112" at 0 and "12" at 3, searching "12" selects 3 in the
     * exact pass. If nothing matches, the selection is cleared and false is returned.
     */
    public boolean setSearch(String find) {
        try {
            for (int index = 0; index < rowCount; index++) {
                if (row[index].matCode.equals(find)) {
                    setPosRow(index);
                    return true;
                }
            }
            for (int index = 0; index < rowCount; index++) {
                if (row[index].matCode.indexOf(find) >= 0) {
                    setPosRow(index);
                    return true;
                }
            }
            for (int index = 0; index < rowCount; index++) {
                if (row[index].matName.equals(find)) {
                    setPosRow(index);
                    return true;
                }
            }
            for (int index = 0; index < rowCount; index++) {
                if (row[index].matName.indexOf(find) >= 0) {
                    setPosRow(index);
                    return true;
                }
            }
            for (int index = 0; index < rowCount; index++) {
                if (row[index].matName.toUpperCase().indexOf(find.toUpperCase()) >= 0) {
                    setPosRow(index);
                    return true;
                }
            }

            selectRow = -1;
            refresh();
            return false;
        } catch (Exception ex) {
            // A null search text throws inside the first loop and ends here, returning false
            // without changing the selection.
            Global.addError("222", ex);
            return false;
        }
    }

    /**
     * Sets the highlight, posts a redraw and scrolls the list so that the row is visible.
     */
    public void setPosRow(int index) {
        try {
            selectRow = index;
            refresh();
            list.setSelection(index);
        } catch (Exception ex) {
            Global.addError("222", ex);
        }
    }

    @Override
    public int getCount() { return rowCount; }

    /**
     * Returns the position itself, not the TListRow; callers needing data must index row.
     */
    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position)  { return position; }

    /**
     * Inflates a row layout only when no recycled view is given and stores the looked-up views in
     * its tag, so reused views skip findViewById and text sizing.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater mInflater = act.getLayoutInflater();
            LayoutView v;
            if (convertView == null) {
                v = new LayoutView();
                convertView = mInflater.inflate(R.layout.box_list_materials, null);
                v.textNumber = (TextView) convertView.findViewById(R.id.textNumber);      Global.setSizeTextView(v.textNumber);
                v.textName   = (TextView) convertView.findViewById(R.id.textName);        Global.setSizeTextView(v.textName);
                v.textGroup   = (TextView) convertView.findViewById(R.id.textGroup);      Global.setSizeTextView(v.textGroup);
                v.textQty   = (TextView) convertView.findViewById(R.id.textQty);          Global.setSizeTextView(v.textQty);
                v.textUnity   = (TextView) convertView.findViewById(R.id.textUnity);      Global.setSizeTextView(v.textUnity);
                v.textStore   = (TextView) convertView.findViewById(R.id.textStore);      Global.setSizeTextView(v.textStore);

                v.layoutName   = (LinearLayout) convertView.findViewById(R.id.layoutName);
                v.layoutGroup   = (LinearLayout) convertView.findViewById(R.id.layoutPrice);
                v.layoutQty   = (LinearLayout) convertView.findViewById(R.id.layoutQty);
                v.layoutUnity   = (LinearLayout) convertView.findViewById(R.id.layoutUnity);
                v.layoutStore = (LinearLayout) convertView.findViewById(R.id.layoutStore);
                convertView.setTag(v);
            }
            else
                v = (LayoutView)convertView.getTag();

            // A null slot occurs when loading stopped part way; such rows are drawn blank instead
            // of throwing.
            if(row[position] != null) {
                v.textNumber.setText(Integer.toString(row[position].number));
                // Setting.isShowCode is read on every draw, so toggling it takes effect on the
                // next refresh.
                if (Setting.isShowCode) v.textName.setText(row[position].matCode + "- " + row[position].matName);
                else                    v.textName.setText(row[position].matName);
                v.textGroup.setText(row[position].groupName);
                v.textQty.setText(ArbDbFormat.qty(row[position].qty));
                v.textUnity.setText(row[position].unityName);
                v.textStore.setText(row[position].storeName);

                // Text color follows the sign of the balance: a fixed color for zero, black for
                // positive and red for negative.
                if (row[position].qty == 0) v.setTextColor(0xFF009640);
                else if (row[position].qty > 0) v.setTextColor(Color.BLACK);
                else                                 v.setTextColor(Color.RED);

                // The selected row takes selectColor; other rows alternate white on even and
                // rowColor on odd positions.
                if (selectRow == position)       v.setBackgroundColor(selectColor);
                else if ((position % 2) == 0)  v.setBackgroundColor(Color.WHITE);
                else                             v.setBackgroundColor(rowColor);
            }
            else {
                v.textNumber.setText("");
                v.textName.setText("");
                v.textGroup.setText("");
                v.textQty.setText("");
                v.textUnity.setText("");
                v.textStore.setText("");

                v.setTextColor(Color.BLACK);
                v.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception ex) {
            Global.addError("216", ex);
        }
        return convertView;
    }

    /**
     * Holder for one row's views; it is kept as the row view's tag so that recycled rows reuse it.
     */
    private class LayoutView {
        public TextView textNumber;
        public TextView textName;
        public TextView textGroup;
        public TextView textQty;
        public TextView textUnity;
        public TextView textStore;

        public LinearLayout layoutName;
        public LinearLayout layoutGroup;
        public LinearLayout layoutQty;
        public LinearLayout layoutUnity;
        public LinearLayout layoutStore;

        /**
         * Colors each of the six text cells so that the whole row changes together.
         */
        public void setBackgroundColor(int color) {
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textGroup.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textUnity.setBackgroundColor(color);
            textStore.setBackgroundColor(color);
        }
        public void setTextColor(int color) {
            textNumber.setTextColor(color);
            textName.setTextColor(color);
            textGroup.setTextColor(color);
            textQty.setTextColor(color);
            textUnity.setTextColor(color);
            textStore.setTextColor(color);
        }
    }

    /**
     * Posts notifyDataSetChanged to the UI thread, so it may be called from any thread; errors
     * inside the posted task are logged separately.
     */
    public void refresh() {
        try {
            this.act.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        Global.addError("345", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("218", ex);
        }
    }

    /**
     * A new dialog is built only when none exists or the last one is no longer showing, so
     * repeated taps do not stack dialogs. The material, unit and current quantity are shown
     * read-only; only the counted balance is editable. Tags 1 and 0 mark OK and Cancel for
     * row_clicker.
     */
    public void editRow() {
        try {
            if ((dialogDetails == null) || (!dialogDetails.isShowing())) {
                dialogDetails = new ArbDbDialog(act, R.layout.edit_list_materials, R.string.inventory_settlement);
                dialogDetails.gravityTextView(R.id.layoutTexts);

                editMaterials = (ArbDBEditText) dialogDetails.findViewById(R.id.editMaterials);
                editMaterials.setText(row[selectRow].matName);  editMaterials.setReadOnly();

                editUnity = (ArbDBEditText) dialogDetails.findViewById(R.id.editUnity);
                editUnity.setText(row[selectRow].unityName);    editUnity.setReadOnly();

                editQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editQty);
                editQty.setText(ArbDbFormat.qtyNone(row[selectRow].qty));   editQty.setReadOnly();

                editBalance = (ArbDBEditText) dialogDetails.findViewById(R.id.editBalance);
                editBalance.setText(""); editBalance.setTag(1);

                Button butOK = (Button) dialogDetails.findViewById(R.id.buttonOK);
                butOK.setTag(1);
                butOK.setOnClickListener(new row_clicker());

                Button butCancel = (Button) dialogDetails.findViewById(R.id.buttonCancel);
                butCancel.setTag(0);
                butCancel.setOnClickListener(new row_clicker());

                dialogDetails.setCanceledOnTouchOutside(false);
                dialogDetails.show();
            }
        } catch (Exception ex) {
            Global.addError("222", ex);
        }
    }

    /**
     * Handles both dialog buttons by their tag. OK settles the difference between the shown
     * quantity and the entered count. Example: shown 10 and counted 7 give 3. Both buttons then
     * dismiss the dialog.
     */
    private class row_clicker implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if((int)v.getTag() == 1) {
                    setBalance(editQty.getDouble() - editBalance.getDouble() );
                }
                dialogDetails.dismiss();
            } catch (Exception ex) {
                Global.addError("223", ex);
            }
        }
    }

    // Creates a store-out bill for a positive difference or a store-in bill for a negative one
    public void setBalance(double balance) {
        // A count equal to the shown quantity creates no bill.
        if (balance == 0) return;
        try {
            String guidBills = Global.newGuid();
            String billsPatternsGUID = Setting.patternsStoreOut;
            // A negative difference means more was counted than recorded, so the store-in pattern
            // is used and the sign is flipped to keep the item quantity positive. Example: shown 5
            // and counted 8 give -3, which becomes a store-in of 3.
            if (balance < 0) {
                billsPatternsGUID = Setting.patternsStoreIn;
                balance *= -1;
            }

            String date = Global.getDateNow();
            String notesBill = Global.getLang(R.string.inventory_settlement);
            int payType = 0;
            String custGUID = "00000000-0000-0000-0000-000000000000";
            String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
            // The bill is booked to the store of the selected row, so each store's balance is
            // settled on its own.
            String defStoreGUID = row[selectRow].storeGUID;
            boolean isAutoEntry = false;
            double total1 = 0;
            double disc = 0;
            double extra = 0;
            double tax = 0;
            double discCelsius = 0;
            double extraCelsius = 0;
            double taxCelsius = 0;
            double payment = 0;
            double totalNet = 0;

            ArbDbClass.BillItems[] billItems = new ArbDbClass.BillItems[1];
            int indexItems = -1;
            indexItems++;
            billItems[indexItems] = new ArbDbClass.BillItems();
            billItems[indexItems].matGUID = row[selectRow].matGUID;
            billItems[indexItems].price = 0;
            // Converts the difference from the shown unit to base units. Example: fact 12 and
            // balance 3 give qty 36.
            billItems[indexItems].qty = row[selectRow].fact * balance;
            billItems[indexItems].unity = row[selectRow].unityID;
            billItems[indexItems].fact = row[selectRow].fact;

            ArbDbCursor c = null;
            try {
                // Reads the pattern's default cash account and auto-entry flag. If no pattern
                // matches, the zero GUID and false set above remain.
                String sql = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry from BillsPatterns " +
                        " where GUID = '" + billsPatternsGUID + "'";
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    defCashAccGUID = c.getGuid("DefCashAccGUID");
                    isAutoEntry = c.getBool("IsAutoEntry");
                }
            } finally {
                if(c !=null) c.close();
            }

            AppBills bills = new AppBills();
            // The bill carries only quantity: price, totals, discounts, extras, tax and payment
            // are all zero.
            bills.createBill(guidBills, isAutoEntry, false, billsPatternsGUID, date, notesBill, payType, custGUID, defCashAccGUID, defStoreGUID,
                    total1, totalNet,
                    disc, discCelsius, extra, extraCelsius, tax, taxCelsius, payment, false,
                    Global.userGUID, billItems, false);
            // Runs after the bill is created, passing the selected index back to the activity.
            act.execute(selectRow);
        } catch (Exception ex) {
            Global.addError("223", ex);
        }
    }

    /**
     * One displayed line: a material in one store, with the quantity and factor expressed in the
     * unit chosen at load time.
     */
    public static class TListRow {
        public int number = 0;
        public String matName = "";
        public String matCode  = "";
        public String matGUID  = "";

        public String groupName  = "";
        public String groupGUID  = "";
        public int unityID = 0;
        public String unityName   = "";

        public String storeGUID  = "";
        public String storeName  = "";

        public double qty   = 0;
        public double fact  = 0;
    }
}
