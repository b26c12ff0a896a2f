/*
 * Builds a filter screen for a materials inventory report and turns the chosen filters into one
 * SQL query that sums signed bill item quantities per material over a date range. The query goes
 * to MaterialsInventoryPreview as an intent extra. startReport wires the user, group, material and
 * store pickers, the price, unit and price-policy spinners, and a bills-pattern option list.
 * reloadColumn declares the result columns, and clickOK reads the widgets and assembles the query
 * with the same columns. changePrice ties the price spinner to the price-policy controls, enabling
 * them only for the first price entry.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class MaterialsInventoryReport extends GeneralReport {
    private UsersEdit editUsers;
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private StoresEdit editStores;

    private PriceSpinner spinnerPrice;
    private UnitySpinner spinnerUntiy;
    private PricePolicySpinner spinnerPricePolicy;
    private TextView textPricePolicy;

    @Override
    public int getTitleID() {
        return R.string.materials_inventory_report;
    }

    @Override
    public int getLayoutID() {
        // getLayoutID also assigns optionSaveGUID as a side effect of returning the layout id.
        optionSaveGUID = "materials_inventory_report";
        return R.layout.materials_inventory_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        textPricePolicy = (TextView) view.findViewById(R.id.textPricePolicy);

        editUsers = view.findViewById(R.id.editUsers);
        editUsers.execute(this);

        editGroups = view.findViewById(R.id.editGroups);
        editGroups.execute(this);

        editMaterials = view.findViewById(R.id.editMaterials);
        editMaterials.execute(this);

        editStores = view.findViewById(R.id.editStores);
        editStores.execute(this);

        spinnerPrice = view.findViewById(R.id.spinnerPrice);
        spinnerPrice.execute(this, true);
        // Index 0 is the entry that changePrice treats as enabling the price-policy spinner and
        // its label.
        spinnerPrice.setSelection(0);
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                changePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerUntiy = view.findViewById(R.id.spinnerUntis);
        spinnerUntiy.execute(this);

        // With fewer than two units configured the unit picker is hidden, and reloadColumn matches
        // this by adding Unity through addColumnGuid.
        if (Setting.showUnityCount < 2) {
            view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
        }

        // Simplified mode hides the store picker, narrows the bill patterns offered below and
        // makes StoreName a guid column in reloadColumn.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
            view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
        }

        spinnerPricePolicy = view.findViewById(R.id.spinnerPricePolicy);
        spinnerPricePolicy.execute(this);
        // The selected index is later sent to the preview as indexCost.
        spinnerPricePolicy.setSelection(2);

        // Only patterns with IsView = 1 are offered, named by the field Global.getFieldName
        // returns.
        String query = " select GUID, "+Global.getFieldName()+" as Name from BillsPatterns where IsView = 1 ";
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            query += " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";

        query += " order by Ord, "+Global.getFieldName();
        // The choices made in this list come back through getOption in clickOK, where they are
        // placed inside an IN clause.
        startOption(Global.conSync(), query, R.string.bills_patterns);
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // The held material is pushed into the material picker unless it equals the fixed GUID
        // that clickOK also treats as no filter.
        if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editMaterials.setGUID(materialHoldGUID);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The count 10 matches the ten columns added below, in the same order as the select list
        // clickOK builds: Code, Name, Qty, Price, Total, Unity, UserName, MaterialGUID, UnitFact,
        // StoreName.
        startColumn(10);
        addColumnStr(1, "Code", R.string.code);
        addColumnStr(2, "Name", R.string.acc_name);
        addColumnQty(1, "Qty", R.string.qty);
        addColumnPrice(1, "Price", R.string.price);
        addColumnPrice(1, "Total", R.string.total);
        // With a single unit, Unity is added like the id columns; otherwise it is a text column
        // with isView cleared.
        if (Setting.showUnityCount < 2)
            super.addColumnGuid("Unity");
        else
            addColumnStr(1, "Unity", R.string.unity).isView = false;

        addColumnStr(1, "UserName", R.string.user).isView = false;
        addColumnGuid("MaterialGUID");
        addColumnGuid("UnitFact");
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            super.addColumnGuid("StoreName");
        else
            addColumnStr(1, "StoreName", R.string.store).isView = false;
    }

    @Override
    public void clickOK(boolean isLatin) {
        super.clickOK(isLatin);
        try {

            //init
            boolean isCost = false;
            String fieldName = Global.getFieldName();
            // isLatin switches the material, user and store name columns to the Latin field in
            // every place fieldName is used.
            if (isLatin)
                fieldName = Global.getFieldLatinName();

            //Get Info
            String startDate = editStartDate.getDate();
            // The end date comes from getDateEnd, and both dates bound Bills.Date inclusively.
            String endDate = editEndDate.getDateEnd();
            String groupGUID = editGroups.getGUID();
            String materialGUID = editMaterials.getGUID();
            String storeGUID = editStores.getGUID();
            String userGUID = editUsers.getGUID();

            String strMaterial = "";
            // A group name takes precedence over a material name for the title suffix, and the ":
            // " separator is added only when one of them is set.
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                strMaterial = editGroups.getName();
            else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                strMaterial = editMaterials.getName();
            if (!strMaterial.equals(""))
                strMaterial = ": " + strMaterial;

            boolean isShowUsers = true;
            // The checkboxes are found by their localized labels; when one is absent its column is
            // shown.
            CheckBox checkBox = getCheckBoxPart(Global.getLang(R.string.user));
            if (checkBox != null)
                isShowUsers = checkBox.isChecked();

            boolean isShowStore = true;
            checkBox = getCheckBoxPart(Global.getLang(R.string.store));
            if (checkBox != null)
                isShowStore = checkBox.isChecked();

            // The spinner GUID is a price column name; when empty the Consumer column is used and
            // isCost is set, and a "Materials." prefix is added, so an empty GUID with unit index
            // 1 selects Materials.Consumer2.
            String fieldPrice = spinnerPrice.getGUID();
            int indexCost = spinnerPricePolicy.getIndex();
            if (fieldPrice.equals("")) {
                fieldPrice = "Consumer";
                isCost = true;
            }
            fieldPrice = "Materials." + fieldPrice;

            String query = " select ";
            query += " Materials.Code, Materials." + fieldName + " as Name, ";
            // Items of patterns with IsInput 0 are negated, so purchases of 10 and sales of 4 base
            // units, with a factor of 2 for unit index 1, give (10 - 4) / 2 = 3; indexes outside 1
            // to 4 divide by 1.
            query += " sum( " +
                    " Case BillsPatterns.IsInput " +
                    "   When 0 then BillItems.Qty * -1 " +
                    "   else BillItems.Qty " +
                    " end " +
                    " / Case " + spinnerUntiy.getUnity() +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end ) as Qty,";

            // Unit indexes 1 to 4 pick the price column with suffix 2 to 5, and Total is selected
            // as an empty string so the column exists in the result set.
            query += "Case " + spinnerUntiy.getUnity() +
                    "   When 1 then " + fieldPrice + "2" +
                    "   When 2 then " + fieldPrice + "3" +
                    "   When 3 then " + fieldPrice + "4" +
                    "   When 4 then " + fieldPrice + "5" +
                    "   else " + fieldPrice +
                    " end as Price  , '' as Total ,Case " + spinnerUntiy.getUnity() +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity " +
                    " end as Unity ";

            // Coalesce gives an empty name when the left join finds no user; the constant branch
            // keeps the column count while the group by below skips the user.
            if (isShowUsers)
                query += " , Coalesce(Users." + fieldName + ", '') as UserName ";
            else query += " , '' as UserName ";

            query += " , Materials.Guid as MaterialGUID ";

            // UnitFact repeats the divisor used for Qty so each row carries the factor of the
            // chosen unit.
            query += ",Case " + spinnerUntiy.getUnity() +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as UnitFact";

            // Because Stores is inner joined, only bills whose StoreGUID matches a store row are
            // counted, whether or not the store is shown.
            if (isShowStore)
                query += " , Coalesce(Stores." + fieldName + ", '') as StoreName ";
            else query += " , '' as StoreName ";

            query += " from BillItems " +
                    " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                    " inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
                    " inner join Stores on Stores.Guid = Bills.StoreGUID " +
                    " left join Users on Users.Guid = BillItems.UserGUID ";

            String strWhere = " where Bills.Date >= '" + startDate + "'";
            strWhere += " and Bills.Date <= '" + endDate + "'";

            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                strWhere += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                strWhere += " and BillItems.MaterialGUID = '" + materialGUID + "'";
            // This filter tests the bill's user, while the UserName shown comes from each item's
            // own user.
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                strWhere += " and Bills.UserGUID = '" + userGUID + "'";
            if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                strWhere += " and Bills.StoreGUID = '" + storeGUID + "'";

            query += strWhere;

            // Rows whose factor for the chosen unit is zero are excluded, which keeps the Qty
            // division from dividing by zero.
            query += "and (Case " + spinnerUntiy.getUnity() +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end <> 0)";

            // An empty option string applies no pattern filter at all.
            String strPatterns = getOption();
            if (!strPatterns.equals("")) {
                strPatterns = " and BillsPatternsGUID in (" + strPatterns + ")";
                query += strPatterns;
            }

            // The group by repeats the select's Price, Unity and UnitFact CASE expressions, so a
            // change to one must be made in both places; grouping by store splits a material into
            // a row per store.
            query += " group by Materials.Guid, Materials.Code, Materials." + fieldName;
            query += ",Case " + spinnerUntiy.getUnity() +
                    "   When 1 then " + fieldPrice + "2" +
                    "   When 2 then " + fieldPrice + "3" +
                    "   When 3 then " + fieldPrice + "4" +
                    "   When 4 then " + fieldPrice + "5" +
                    "   else " + fieldPrice + " end ";
            query += ",Case " + spinnerUntiy.getUnity() +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity " +
                    " end ";

            query += ",Case " + spinnerUntiy.getUnity() +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end";

            if (isShowUsers)
                query += " , Users." + fieldName;

            if (isShowStore)
                query += " , Bills.StoreGUID, Stores." + fieldName;

            query += " order by Materials." + fieldName + "";

            // MaterialsProfitsPreview reads the same isCost, indexCost and EndDate keys, so these
            // names must stay in step with it.
            Intent intent = new Intent(this, MaterialsInventoryPreview.class);
            intent.putExtra("title", Global.getLang(R.string.materials_inventory_preview) + strMaterial);
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("sql", query);
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("EndDate", endDate);
            startActivity(intent);
        } catch (Exception e) {
            // Failures are reported under code "460", the same code changePrice uses.
            Global.addError("460", e);
        }
    }

    /**
     * Index 0 enables the price-policy spinner and label with black text; any other index disables
     * them and greys the text.
     */
    private void changePrice() {
        try {
            if (spinnerPrice.getIndex() == 0) {
                spinnerPricePolicy.setEnabled(true);
                textPricePolicy.setEnabled(true);
                spinnerPricePolicy.adapter.setColorText(Color.BLACK);
            } else {
                spinnerPricePolicy.setEnabled(false);
                textPricePolicy.setEnabled(false);
                spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
            }
        } catch (Exception e) {
            Global.addError("460", e);
        }
    }
}
