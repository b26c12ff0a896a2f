/*
 * Collects the options for the final-accounts report and opens FinalAccountsPreview with them as
 * Intent extras. The options are a date range, an account limited to Type 2, two goods accounts, a
 * price field and policy, a depth from 1 to 5 and an empty-accounts flag. startReport binds the
 * views and ends by calling startPart, which loads bill and bond patterns into a billing-sources
 * panel. reloadColumn defines a fourteen-column grid, and clickOK shows or hides its Credit/Debit
 * 2–5 columns by depth. clickOK then builds a query summing entry-bond items per account over the
 * dates and passes it, with every other choice, to the preview.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class FinalAccountsReport extends GeneralReport {
    @Override
    public int getTitleID() {
        return R.string.final_accounts;
    }

    @Override
    public int getLayoutID() {
        // The option key is assigned as a side effect of fetching the layout, so it is set
        // whenever the layout is requested.
        optionSaveGUID = "final_accounts";
        return R.layout.final_accounts_report;
    }

    private TextView textPricePolicy;
    /**
     * Three account pickers. The first is limited to Type 2 and its parent is sent as accFinal;
     * the other two are sent as accLastTimeGoods and accEndPeriodInventory.
     */
    private AccountsEdit editAccounts, editAccGoodsLast, editAccGoodsAnother;
    private PriceSpinner spinnerPrice;
    private PricePolicySpinner spinnerPricePolicy;
    private CheckBox checkEmptyAccounts;
    /**
     * Depth of detail typed by the user; clickOK clamps it to 1..5 and writes the clamped value
     * back.
     */
    private ArbDBEditText editLevel;

    @Override
    public void startReport(View convertView) {
        super.startReport(convertView);

        textPricePolicy = (TextView) convertView.findViewById(R.id.textPricePolicy);
        editAccounts = (AccountsEdit) convertView.findViewById(R.id.editAccounts);
        // The second argument limits this picker to accounts with Type = 2; the two goods pickers
        // below get no such filter.
        editAccounts.execute(this, " (Type = 2) ");
        editAccounts.setGUID("57CD48F6-B213-4717-A425-90068E56EFCD");
        editAccGoodsLast = (AccountsEdit) convertView.findViewById(R.id.editAccGoodsLast);
        editAccGoodsLast.execute(this);
        editAccGoodsLast.setGUID("95124C29-8EF8-462B-8A56-5540646CA31F");
        editAccGoodsAnother = (AccountsEdit) convertView.findViewById(R.id.editAccGoodsAnother);
        editAccGoodsAnother.execute(this);
        editAccGoodsAnother.setGUID("280C65EE-D462-45F1-A169-5F4AD3ED9210");
        spinnerPrice = (PriceSpinner) convertView.findViewById(R.id.spinnerPrice);
        spinnerPrice.execute(this, true);
        // Index 0 is the case in which changePrice enables the policy spinner.
        spinnerPrice.setSelection(0);
        // Each new price selection re-runs changePrice, so the policy controls stay in step with
        // the chosen price.
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                changePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerPricePolicy = (PricePolicySpinner) convertView.findViewById(R.id.spinnerPricePolicy);
        spinnerPricePolicy.execute(this);
        // The policy starts on index 2; whatever index is selected is sent to the preview as
        // indexCost.
        spinnerPricePolicy.setSelection(2);
        checkEmptyAccounts = (CheckBox) convertView.findViewById(R.id.checkEmptyAccounts);
        editLevel = (ArbDBEditText) convertView.findViewById(R.id.editLevel);
        // startPart runs last, after every view field above has been bound.
        startPart();
    }

    /**
     * Enables the price-policy spinner and its label, with black text, only while the first price
     * entry (index 0) is selected. Any other entry disables both and switches the spinner text to
     * a different colour. clickOK still sends the policy index either way.
     */
    private void changePrice() {
        if (spinnerPrice.getIndex() == 0) {
            spinnerPricePolicy.setEnabled(true);
            textPricePolicy.setEnabled(true);
            spinnerPricePolicy.adapter.setColorText(Color.BLACK);
        } else {
            spinnerPricePolicy.setEnabled(false);
            textPricePolicy.setEnabled(false);
            spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
        }
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The fourteen columns below follow the same order as the aliases in clickOK's SELECT. The
        // debit half comes first, then its double-width account name, and the credit half mirrors
        // it.
        startColumn(14);
        addColumnPrice(1.0, "TotalDebit", R.string.total_debit);
        addColumnPrice(1.0, "Debit1", R.string.detailing_1);
        addColumnPrice(1.0, "Debit2", R.string.detailing_2);
        addColumnPrice(1.0, "Debit3", R.string.detailing_3);
        addColumnPrice(1.0, "Debit4", R.string.detailing_4);
        addColumnPrice(1.0, "Debit5", R.string.detailing_5);
        addColumnStr(2.0, "AccName2", R.string.accounts);
        addColumnPrice(1.0, "TotalCredit", R.string.total_credit);
        addColumnPrice(1.0, "Credit1", R.string.detailing_1);
        addColumnPrice(1.0, "Credit2", R.string.detailing_2);
        addColumnPrice(1.0, "Credit3", R.string.detailing_3);
        addColumnPrice(1.0, "Credit4", R.string.detailing_4);
        addColumnPrice(1.0, "Credit5", R.string.detailing_5);
        addColumnStr(2.0, "AccName1", R.string.accounts);
    }

    @Override
    public void clickOK(boolean isLatin) {
        super.clickOK(isLatin);
        try {
            // Parses the typed depth; a non-numeric entry throws and ends up in the catch below.
            int level = editLevel.getInt();
            Global.addMes(Integer.toString(level));
            // Clamp: zero or a negative value becomes 1 and anything above 5 becomes 5. For
            // example, 7 becomes 5 and is written back into the field.
            if (level <= 1)
                level = 1;
            else if (level > 5)
                level = 5;
            editLevel.setText(Integer.toString(level));
            // Columns 2..level are shown and level+1..5 are hidden; column 1 on each side is never
            // toggled here. With level 3, Credit2/3 and Debit2/3 are visible and 4/5 are hidden.
            for (int i = 2; i <= level; i++) {
                getColumn("Credit" + Integer.toString(i)).isView = true;
                getColumn("Debit" + Integer.toString(i)).isView = true;
            }
            for (int i = (level + 1); i <= 5; i++) {
                getColumn("Credit" + Integer.toString(i)).isView = false;
                getColumn("Debit" + Integer.toString(i)).isView = false;
            }
            // Hands the column set, with its updated visibility flags, to ReportPreview.
            ReportPreview.setColumn(colReport);

            boolean isCost = false;
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            // An empty GUID from the price spinner selects Materials.Consumer and sets isCost. Any
            // other GUID is used as a column name on Materials; for example, GUID X becomes
            // "Materials.X".
            String fieldPrice = spinnerPrice.getGUID();
            int indexCost = spinnerPricePolicy.getIndex();
            if (fieldPrice.equals("")) {
                fieldPrice = "Materials.Consumer";
                isCost = true;
            } else
                fieldPrice = "Materials." + fieldPrice;

            // Only three columns carry data: Debit1 holds the sum of each account's item credits,
            // Credit1 the sum of its item debits, and AccName2 the account GUID. Every other
            // column is selected as an empty string.
            String sql = " select '' as TotalDebit, sum(EntryBondsItems.Credit) as Debit1, '' as Debit2, '' as Debit3, '' as Debit4, '' as Debit5,  Accounts.GUID as AccName2, '' as TotalCredit, sum(EntryBondsItems.Debit) as Credit1, '' as Credit2, '' as Credit3, '' as Credit4, '' as Credit5, '' as AccName1 from EntryBonds " +
                    " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                    " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";

            // Both bounds are inclusive; the end bound comes from getDateEnd, not getDate.
            String where = " where EntryBonds.Date >= '" + startDate + "' ";
            where = where + " and EntryBonds.Date <= '" + endDate + "' ";
            sql = sql + where;

            // One result row per account that has entry-bond items in the range.
            sql = sql + " group by Accounts.GUID ";

            // The preview receives the SQL text plus every option; the debit and credit totals
            // start as labelled zeros.
            Intent intent = new Intent(this, FinalAccountsPreview.class);
            intent.putExtra("title", getString(R.string.final_accounts_preview));
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("sql", sql);
            intent.putExtra("Total00", Global.lang.getLang(R.string.total_debit) + ": " + "0");
            intent.putExtra("Total01", Global.lang.getLang(R.string.total_credit) + ": " + "0");
            intent.putExtra("StartDate", startDate);
            intent.putExtra("EndDate", endDate);
            intent.putExtra("accLastTimeGoods", editAccGoodsLast.getGUID());
            intent.putExtra("accEndPeriodInventory", editAccGoodsAnother.getGUID());
            intent.putExtra("level", level);
            intent.putExtra("isEmptyAccounts", checkEmptyAccounts.isChecked());
            // accFinal is the value Global.getParentAcccount returns for the chosen account, not
            // the chosen GUID itself.
            intent.putExtra("accFinal", Global.getParentAcccount(editAccounts.getGUID()));
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("fieldPrice", fieldPrice);
            startActivity(intent);

        } catch (Exception ex) {
            // Any exception above, such as an unparsable depth, is logged and the preview is not
            // started.
            Global.addError("239", ex);
        }
    }

    /**
     * Holds one pattern row with GUID, name and type, and is used for both bill and bond patterns.
     * Defaults are empty strings and Type -1.
     */
    public class BillsPatterns {
        String GUID;
        String Name;
        int Type;

        public BillsPatterns() {
            GUID = "";
            Name = "";
            Type = -1;
        }
    }

    /**
     * Filled by startPart in query order: visible bill patterns here and visible bond patterns
     * below.
     */
    private BillsPatterns[] billsPatternsID;
    private BillsPatterns[] bondsPatternsID;

    /**
     * Hides the standard options layout and shows the added one. It then builds one list of
     * sources: a new GUID labelled entry bonds first, then bond patterns, then bill patterns. This
     * list is added as a billing-sources part when checkPartMain accepts it.
     */
    @Override
    public void startPart() {
        try {
            restartButtonMain();

            findViewById(R.id.layout_options).setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_options_add);
            linearLayout.setVisibility(View.VISIBLE);

            String sqlBills = " select GUID, " + Global.getFieldName() + " as Name, Type from BillsPatterns ";
            sqlBills = sqlBills + " where IsView = 1 ";
            // In simplified mode only Type 1 patterns, and Type 2 patterns numbered 3 or 4, are
            // loaded.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
                sqlBills = sqlBills + " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
            sqlBills = sqlBills + " order by Type, Ord ";

            ArbDbCursor cursor = null;
            int i = -1;
            try {
                cursor = Global.conSync().rawQuery(sqlBills);
                // The array is sized from the row count before the loop. i starts at -1 and is
                // incremented first, so the first row lands in slot 0.
                billsPatternsID = new BillsPatterns[cursor.getCountRow()];
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    billsPatternsID[i] = new BillsPatterns();
                    billsPatternsID[i].GUID = cursor.getGuid(cursor
                            .getColumnIndex("GUID"));
                    billsPatternsID[i].Name = cursor.getStr(cursor
                            .getColumnIndex("Name"));
                    billsPatternsID[i].Type = cursor.getInt(cursor
                            .getColumnIndex("Type"));
                    // A pattern the user may not view keeps its slot but gets an empty GUID and
                    // name, so positions still follow the query order.
                    if (!User.isView(billsPatternsID[i].GUID)) {
                        billsPatternsID[i].GUID = "";
                        billsPatternsID[i].Name = "";
                    }
                    cursor.moveToNext();
                }
            } finally {
                // The cursor is closed even when reading a row throws.
                if (cursor != null)
                    cursor.close();
            }

            String sqlBonds = " select GUID, " + Global.getFieldName() + " as Name, Type from BondsPatterns ";
            sqlBonds = sqlBonds + " where IsView = 1 ";
            // Unless the HR part is enabled, the two employee bond types are left out.
            if (!Setting.isPartHR) {
                sqlBonds = sqlBonds + " and Type <> " + Integer.toString(Const.typeBondEmployee);
                sqlBonds = sqlBonds + " and Type <> " + Integer.toString(Const.typeMovementEmployee);
            }
            sqlBonds = sqlBonds + " order by Type, Ord ";

            cursor = null;
            i = -1;
            try {
                cursor = Global.conSync().rawQuery(sqlBonds);
                bondsPatternsID = new BillsPatterns[cursor.getCountRow()];
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    bondsPatternsID[i] = new BillsPatterns();
                    bondsPatternsID[i].GUID = cursor.getGuid(cursor
                            .getColumnIndex("GUID"));
                    bondsPatternsID[i].Name = cursor.getStr(cursor
                            .getColumnIndex("Name"));
                    bondsPatternsID[i].Type = cursor.getInt(cursor
                            .getColumnIndex("Type"));
                    if (!User.isView(bondsPatternsID[i].GUID)) {
                        bondsPatternsID[i].GUID = "";
                        bondsPatternsID[i].Name = "";
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // One extra slot holds the leading entry-bonds item. For example, 3 bond patterns and
            // 4 bill patterns give 8 entries.
            String[] billGUID = new String[billsPatternsID.length + bondsPatternsID.length + 1];
            String[] billName = new String[billsPatternsID.length + bondsPatternsID.length + 1];
            int pos = -1;
            pos++;
            // This item gets a freshly generated GUID on each call rather than a stored pattern
            // GUID.
            billGUID[pos] = Global.newGuid();
            billName[pos] = Global.getLang(R.string.entry_bonds);
            for (i = 0; i < bondsPatternsID.length; i++) {
                pos++;
                billGUID[pos] = bondsPatternsID[i].GUID;
                billName[pos] = bondsPatternsID[i].Name;
            }
            for (i = 0; i < billsPatternsID.length; i++) {
                pos++;
                billGUID[pos] = billsPatternsID[i].GUID;
                billName[pos] = billsPatternsID[i].Name;
            }
            for (i = (pos + 1); i < billGUID.length; i++) {
                billGUID[i] = "";
                billName[i] = "";
            }

            // The part is added to the panel only when checkPartMain returns true for the GUID
            // list.
            if (checkPartMain(billGUID))
                linearLayout.addView(getPartMain(Global.getLang(R.string.billing_sources), billGUID, billName, false));

        } catch (Exception ex) {
            Global.addError("480", ex);
        }
    }

}
