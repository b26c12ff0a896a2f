/*
 * Collects filters for a sales bill report, builds either a per-bill or a per-day SQL query over
 * Bills, and opens SalesBillPreview with it. startReport binds the bill number field, customer
 * picker and two check boxes, and loads the selectable bill patterns into the option list.
 * reloadColumn fixes sixteen columns, whose positions SalesBillPreview reads by index. clickOK
 * picks the mode and hides columns for the daily view. It then composes the select, filters,
 * pattern restriction and grouping, and passes the query and the VAT flag to the preview.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class SalesBillReport extends GeneralReport {
    // Variable Defile
    // Layout
    private ArbDBEditText editBillNum;
    private CustomersEdit editCustomers;
    private CheckBox checkShowDaily;
    private CheckBox checkShowVAT;

    @Override
    public int getTitleID() {
        return R.string.bills_report;
    }

    @Override
    public int getLayoutID() {
        optionSaveGUID = "sales_bill_report";
        return R.layout.sales_bill_report;
    }

    @Override
    public void startReport(View convertView) {
        super.startReport(convertView);

        editBillNum = (ArbDBEditText) convertView.findViewById(R.id.editBillNum);
        editCustomers = (CustomersEdit) convertView.findViewById(R.id.editCustomers);
        editCustomers.execute(this);
        checkShowDaily = (CheckBox) convertView.findViewById(R.id.checkShowDaily);
        checkShowVAT = (CheckBox) convertView.findViewById(R.id.checkShowVAT);
        // Start Option
        String sql = " select GUID, " + Global.getFieldName() + " as Name from BillsPatterns" +
                " where IsView = 1 ";
        // In the simplified app mode only patterns of Type 1, or of Type 2 with Number 3 or 4, are
        // offered; the outer parentheses keep this OR group from loosening the IsView condition.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            sql += " and ((Type = 1) or" +
                    " (Type = 2" +
                    " and (Number = 3 or Number = 4)" +
                    ")) ";
        // The ordering is appended after the optional mode condition so that it stays the last
        // clause of the query.
        sql += " order by Ord, " + Global.getFieldName();
        // The option list is filled through the conSync connection; clickOK later reads the chosen
        // pattern GUIDs back through getOption.
        startOption(Global.conSync(), sql, R.string.bills_patterns);
    }

    @Override
    public void reloadColumn() {
        // Base Method
        super.reloadColumn();
        // Columns
        startColumn(16);
        // Positions matter: SalesBillPreview reads Total at 4, Disc 5, Extra 6, Tax 7, VAT 8,
        // Payment 9, TotalNet 10, IsInput 13 and BillGUID 15, and the 16 passed to startColumn
        // matches the column count.
        addColumnStr(1, "Number", R.string.number);
        addColumnDate(2, "Date", R.string.acc_date);
        addColumnStr(1.5, "TypeBill", R.string.type_bill);
        addColumnStr(2, "CustomerName", R.string.customer);
        // The money columns other than TotalNet start hidden. Total and Extra are declared as
        // string columns, but SalesBillPreview formats them as prices itself.
        addColumnStr(1, "Total", R.string.total).isView = false;
        addColumnPrice(1, "Disc", R.string.discount).isView = false;
        addColumnStr(1, "Extra", Global.getNameExtra()).isView = false;
        addColumnPrice(1, "Tax", R.string.tax).isView = false;
        addColumnPrice(1, "VAT", R.string.vat).isView = false;
        addColumnPrice(1, "Payment", R.string.first_payment).isView = false;
        addColumnStr(1, "TotalNet", R.string.net);
        addColumnStr(1, "Notes", R.string.notes).isView = false;
        addColumnStr(1, "PayType", R.string.payment);
        // IsInput and BillGUID are added through addColumnGuid; the preview uses them to choose
        // each row's sign and to attach the bill GUID to the row.
        addColumnGuid("IsInput");
        addColumnStr(1, "UserName", R.string.user).isView = false;
        addColumnGuid("BillGUID");
    }

    @Override
    public void clickOK(boolean isLatin) {
        // Base Method
        super.clickOK(isLatin);
        // Report
        try {
            boolean isShowDaily = checkShowDaily.isChecked();
            // When VAT is shown, per-bill mode is forced, because only the per-bill select
            // computes VAT; the daily select always yields 0 as VAT.
            boolean isShowVAT = checkShowVAT.isChecked();
            // Hide Daily For VAT System
            if (isShowVAT)
                isShowDaily = false;
            // Set Report Design
            if (isShowDaily) {
                // Daily rows combine many bills, so the per-bill columns are hidden and the
                // altered column set is handed to ReportPreview.setColumn before the preview
                // starts.
                getColumn("Number").isView = false;
                getColumn("CustomerName").isView = false;
                getColumn("Notes").isView = false;
                getColumn("PayType").isView = false;
                getColumn("UserName").isView = false;
                ReportPreview.setColumn(colReport);
            }
            // Variable Defile
            String fieldName = Global.getFieldName();
            // One flag switches the name field used for customers, users and bill patterns,
            // including the pattern name used in grouping and ordering.
            if (isLatin)
                fieldName = Global.getFieldLatinName();
            // A bill number of 0 adds no number filter; any other value restricts the query to
            // that exact Bills.Number.
            int billNum = editBillNum.getInt();
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            String customerGuid = editCustomers.getGUID();
            String userGuid = editUsers.getGUID();
            String titleName = "";
            // The title gets ": " plus the customer name only when a customer is picked and its
            // name is non-empty; otherwise the preview title is the plain label.
            if (!(customerGuid.equals("00000000-0000-0000-0000-000000000000")))
                titleName = editCustomers.getName();
            if (!titleName.equals(""))
                titleName = ": " + titleName;
            // Select Query
            String sql;
            if (isShowDaily) {
                // In daily mode the per-bill text columns are empty literals and the money columns
                // are sums, so the query returns one row per date, IsInput value and pattern name;
                // BillGUID is a fixed literal and VAT is 0.
                sql = " select '' as Number, Bills.Date, '' as CustomerName " +
                        ", BillsPatterns." + fieldName + " as TypeBill " +
                        ", sum(Coalesce(Bills.Total, 0)) as Total" +
                        ", sum(Coalesce(Bills.Disc, 0)) as Disc " +
                        ", sum(Coalesce(Bills.Extra, 0)) as Extra " +
                        ", sum(Coalesce(Bills.Tax, 0)) as Tax " +
                        ", sum(Coalesce(Bills.Payment, 0)) as Payment " +
                        ", sum(Coalesce(Bills.TotalNet, 0)) as TotalNet " +
                        ", '' as Notes " +
                        ", '' as PayType " +
                        ", BillsPatterns.IsInput as IsInput " +
                        ", '' as UserName " +
                        ", '00000000-0000-0000-0000-000000000000' as BillGUID " +
                        ", 0 as VAT ";
                sql += " from Bills " +
                        " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
                        " left join Customers on Customers.Guid = Bills.CustGUID " +
                        " left join Users on Users.Guid = Bills.UserGUID ";
            } else {
                // The PayType case maps 1 and 2 to the labels at itemsPayment[1] and
                // itemsPayment[2], and any other value, including null, falls through to
                // itemsPayment[0]. The labels are embedded in the query as literal text.
                sql = " select Bills.Number, Bills.Date" +
                        ", Coalesce(Customers." + fieldName + ", '') as CustomerName " +
                        ", BillsPatterns." + fieldName + " as TypeBill " +
                        ", Coalesce(Bills.Total, 0) as Total" +
                        ", Coalesce(Bills.Disc, 0) as Disc " +
                        ", Coalesce(Bills.Extra, 0) as Extra " +
                        ", Coalesce(Bills.Tax, 0) as Tax " +
                        ", Coalesce(Bills.Payment, 0) as Payment " +
                        ", Coalesce(Bills.TotalNet, 0) as TotalNet " +
                        ", Bills.Notes " +
                        ", Case Bills.PayType " +
                        "    When 1 then '" +
                        Global.getLang(Const.itemsPayment[1]) + "'" +
                        "    When 2 then '" +
                        Global.getLang(Const.itemsPayment[2]) + "'" +
                        "    else '" + Global.getLang(Const.itemsPayment[0]) + "'" +
                        "  end as PayType " +
                        ", BillsPatterns.IsInput as IsInput " +
                        ", Coalesce(Users." + fieldName + ", '') as UserName " +
                        ", Bills.GUID as BillGUID ";
                // VAT is a correlated subquery that sums VAT over the BillItems whose ParentGUID
                // equals this bill's GUID.
                if( isShowVAT )	// VAT summed from bill items
                    sql += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
                else
                    sql += ", 0 as VAT ";
                // The inner join drops bills whose pattern row is missing, while the left joins
                // keep bills that have no matching customer or user row.
                sql += " from Bills " +
                        " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
                        " left join Customers on Customers.Guid = Bills.CustGUID " +
                        " left join Users on Users.Guid = Bills.UserGUID ";
            }
            // The date, customer, user and number filters are shared by both modes, and they must
            // come before any group by or order by.
            String where = " where Bills.Date >= '" + startDate + "' ";
            where += " and Bills.Date <= '" + endDate + "'";
            if (!(customerGuid.equals("00000000-0000-0000-0000-000000000000")))
                where += " and Bills.CustGUID = '" + customerGuid + "' ";
            if (!(userGuid.equals("00000000-0000-0000-0000-000000000000")))
                where += " and Bills.UserGUID = '" + userGuid + "' ";
            if (billNum != 0)
                where += " and Bills.Number = " + Integer.toString(billNum);
            sql += where;
            String patternsWehere = getOption();
            // getOption supplies the chosen pattern GUIDs as the body of an IN list; when it is
            // empty no pattern restriction is added. The restriction is appended after the where
            // clause and before grouping, as SQL requires.
            if (!(patternsWehere.equals(""))) {
                patternsWehere = " and BillsPatternsGUID in (" + patternsWehere + ")";
                sql += patternsWehere;
            }
            if (isShowDaily) {
                // IsInput is included in the grouping, so input bills and other bills from the
                // same day are never merged into one row, and SalesBillPreview can still apply its
                // sign to each row.
                sql += " group by Bills.Date , BillsPatterns.IsInput, BillsPatterns." + fieldName;
                sql += " order by Bills.Date , BillsPatterns." + fieldName;
            } else
                sql += " order by Bills.Number, Bills.Date, BillsPatterns." + fieldName;
            // Go Report
            Intent intent = new Intent(this, SalesBillPreview.class);
            intent.putExtra("title", Global.getLang(R.string.sales_preview) + titleName);
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            // The flag travels as an extra because SalesBillPreview reads it in endReloadAdapter
            // to decide whether to fold negative VAT into the total.
            intent.putExtra("isShowVAT", isShowVAT);
            intent.putExtra("sql", sql);
            startActivity(intent);
        } catch (Exception e) {
            Global.addError("307", e);
        }
    }
}
