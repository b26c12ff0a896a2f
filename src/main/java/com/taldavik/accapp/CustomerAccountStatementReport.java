/*
 * Builds the account-statement report screen. startReport binds the account, customer, group and
 * material pickers and two check boxes, and reloadColumn declares the 26 result columns. clickOK
 * reads the filters, composes two SQL strings and hands them, with the dates, user, details flag
 * and a title, to CustomerAccountStatementPreview through an Intent. The first query lists bill
 * items with each bill's debit or credit. The second lists, grouped by account, the accounts of
 * journal entries in the same period that no bill points to. The column order in reloadColumn must
 * stay in step with the select list built in clickOK.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;

public class CustomerAccountStatementReport extends GeneralReport {
    /**
     * Picker widgets assigned in startReport and read in clickOK, so startReport must have run
     * before clickOK or these fields are still null.
     */
    private CustomersEdit editCustomers;
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private AccountsEdit editAccounts;

    /**
     * checkCustomer switches both queries between customer-only and general account mode;
     * checkShowDetails is only forwarded to the preview as the isDetails extra.
     */
    private CheckBox checkCustomer;
    private CheckBox checkShowDetails;

    @Override
    public int getTitleID() {
        return R.string.account_statement;
    }

    @Override
    public int getLayoutID() {
        // Assigns the inherited optionSaveGUID as a side effect of the layout lookup, so it holds
        // this report's key from the first time the layout is requested.
        optionSaveGUID = "account_statement";

        return R.layout.customer_account_statement;
    }

    @Override
    public void startReport(View inflatedView) {
        super.startReport(inflatedView);

        //---------------------------------------------------------
        // Edit
        //---------------------------------------------------------
        editAccounts = (AccountsEdit) inflatedView.findViewById(R.id.editAccounts);
        // Restricts the account picker to rows with IsView = 1 and Type = 1; the string is a SQL
        // condition fragment, hence the padding spaces.
        String filter = " (IsView = 1) and (Type = 1) ";
        editAccounts.execute(this, filter);

        //---------------------------------------------------------
        editCustomers = (CustomersEdit) inflatedView.findViewById(R.id.editCustomers);
        // Each picker receives this report through execute; only the account picker also gets a
        // filter.
        editCustomers.execute(this);
        //---------------------------------------------------------
        editGroups = (GroupsEdit) inflatedView.findViewById(R.id.editGroups);
        editGroups.execute(this);
        //---------------------------------------------------------
        editMaterials = (MaterialsEdit) inflatedView.findViewById(R.id.editMaterials);
        editMaterials.execute(this);
        //---------------------------------------------------------
        checkCustomer = (CheckBox) inflatedView.findViewById(R.id.checkCustomer);
        //---------------------------------------------------------
        checkShowDetails = (CheckBox) inflatedView.findViewById(R.id.checkShowDetails);
    }

    /**
     * Rebuilds the column list after the base class. startColumn(26) equals the 26 columns added
     * below, which are also the 26 expressions selected in clickOK, in the same order. Adding or
     * moving a column means changing the query and this count together.
     */
    @Override
    public void reloadColumn() {
        //--------------------------------------------------------
        super.reloadColumn();
        //--------------------------------------------------------
        startColumn(26);

        // addColumnGuid takes only a field name, with no width or caption, unlike the
        // addColumnDate, addColumnStr, addColumnPrice and addColumnQty calls.
        addColumnDate(2, "Date", R.string.acc_date);
        addColumnGuid("Number");
        addColumnGuid("BillsPatternsGUID");
        addColumnGuid("IsInput");
        addColumnStr(2, "BillName", R.string.type_bill);
        addColumnGuid("CustomerName");
        addColumnGuid("NumBound");
        addColumnPrice(1, "Debit", R.string.debit);
        addColumnPrice(1, "Credit", R.string.credit);
        addColumnStr(3, "Notes", R.string.notes);
        addColumnGuid("Code");
        addColumnGuid("Name");
        addColumnQty(1, "Qty", R.string.qty);
        addColumnPrice(1, "Price", R.string.price);
        // Total is selected as the constant 0, so no total value comes from the database for this
        // column.
        addColumnPrice(1, "Total", R.string.total);
        addColumnGuid("PayType");

        // When Setting.showUnityCount is below 2 the unit name is added through addColumnGuid;
        // otherwise it becomes a 1.5-wide string column with isView cleared, as UserName is below.
        if (Setting.showUnityCount < 2) {
            addColumnGuid("Unity");
        } else {
            addColumnStr(1.5, "Unity", R.string.unity).isView = false;
        }

        addColumnStr(1.5, "UserName", R.string.user).isView = false;
        // المجموعات المخفية
        addColumnGuid("AccountGUID");
        // With AccountGUID above, these close the select list; Disc, Extra, Tax and Payment are
        // bill-level values repeated on every item row of the same bill.
        addColumnGuid("BillGUID");
        addColumnGuid("MaterialGUID");
        addColumnGuid("CustomerGUID");
        addColumnGuid("Disc");
        addColumnGuid("Extra");
        addColumnGuid("Tax");
        addColumnGuid("Payment");
    }

    /**
     * super runs first, then the whole build sits in one try, so any exception while reading
     * pickers, composing SQL or starting the activity is logged under code 290 and no preview
     * opens.
     */
    @Override
    public void clickOK(boolean isLatin) {
        //--------------------------------------------------------
        super.clickOK(isLatin);
        //--------------------------------------------------------
        try {
            //---------------------------------------------------
            String nameField = Global.getFieldName();
            // nameField is concatenated into every name expression below, so it must be a column
            // name present in BillsPatterns, Customers, Accounts, Materials and Users alike.
            if (isLatin) nameField = Global.getFieldLatinName();
            //---------------------------------------------------
            String startDate = editStartDate.getDate();
            // The end bound comes from getDateEnd and the start from getDate; both are compared as
            // quoted strings with inclusive bounds against Bills.Date and EntryBonds.Date.
            String endDate = editEndDate.getDateEnd();
            String accountGUID = editAccounts.getGUID();
            String customerGUID = editCustomers.getGUID();
            String groupGUID = editGroups.getGUID();
            String materialGUID = editMaterials.getGUID();
            String userGUID = editUsers.getGUID();

            boolean isCustomer = checkCustomer.isChecked();
            boolean isDetails = checkShowDetails.isChecked();
            //-------------------------------------------------
            // Title
            //-------------------------------------------------
            String titleCustomer = "";
            // The title prefers the customer name; the account name is used only when the customer
            // GUID equals the all-zero GUID and the account GUID does not. For example, with both
            // pickers set, the customer's name wins.
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                titleCustomer = editCustomers.getName();
            } else if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                titleCustomer = editAccounts.getName();
            }

            // The colon separator is added only to a non-empty name, so the caption stands alone
            // when neither name was taken.
            if (!titleCustomer.equals("")) titleCustomer = ": " + titleCustomer;
            //-------------------------------------------------
            String sql = " select ";
            //-------------------------------------------------
            sql += " Bills.Date, Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + nameField + ", '') as BillName, ";
            //-------------------------------------------------
            sql += " Coalesce(Customers." + nameField + ", Accounts." + nameField + ") as CustomerName, ";
            //-------------------------------------------------
            sql += " '' as NumBound, ";
            //-------------------------------------------------
            sql += " Case BillsPatterns.IsInput ";
            // A bill's whole TotalNet lands in Debit when its pattern's IsInput is 0 and in Credit
            // when it is 1. For example, TotalNet 500 with IsInput 0 gives Debit 500, Credit 0.
            // Any other IsInput gives 0 in both, and the value repeats on every item row of that
            // bill.
            sql += "   When 0 then Bills.TotalNet ";
            sql += "   else 0 ";
            sql += " end as Debit, ";
            //-------------------------------------------------
            sql += " Case BillsPatterns.IsInput ";
            sql += "   When 1 then Bills.TotalNet ";
            sql += "   else 0 ";
            sql += " end as Credit, ";
            //-------------------------------------------------
            sql += " '' as Notes, ";
            //-------------------------------------------------
            sql += " Materials.Code, Materials." + nameField + " as Name ";
            //-------------------------------------------------
            sql += " , BillItems.Qty / ";
            // Converts the stored item quantity into the item's unit by dividing by that unit's
            // factor. For example, Unity 2, Qty 24 and Unit3Fact 12 yield 2. Unity 0 or any value
            // outside 1 to 4 divides by 1.
            sql += "   Case BillItems.Unity ";
            sql += "     When 4 then Materials.Unit5Fact ";
            sql += "     When 3 then Materials.Unit4Fact ";
            sql += "     When 2 then Materials.Unit3Fact ";
            sql += "     When 1 then Materials.Unit2Fact ";
            sql += "     else 1 ";
            sql += "   end as Qty ";
            //-------------------------------------------------
            sql += " , BillItems.Price as Price, 0 as Total, Bills.PayType as PayType ";
            //-------------------------------------------------
            sql += " , Case BillItems.Unity ";
            // Picks the unit name for the same Unity index used for the quantity, falling back to
            // Materials.Unity.
            sql += "     When 4 then Materials.Unit5 ";
            sql += "     When 3 then Materials.Unit4 ";
            sql += "     When 2 then Materials.Unit3 ";
            sql += "     When 1 then Materials.Unit2 ";
            sql += "     else Materials.Unity ";
            sql += "   end as Unity ";
            //-------------------------------------------------
            sql += " , Coalesce(Users." + nameField + ", '') as UserName ";
            //-------------------------------------------------
            sql += " , Coalesce(CustAcc.Guid, Accounts.Guid) as AccountGUID ";
            sql += " , Bills.Guid as BillGUID ";
            sql += " , Materials.Guid as MaterialGUID ";
            // CustomerGUID falls back to the all-zero GUID, so it is never NULL. AccountGUID above
            // prefers the account linked to the bill's customer over the bill's own CustAccGUID
            // account.
            sql += " , Coalesce(Customers.Guid, '00000000-0000-0000-0000-000000000000') as CustomerGUID ";
            sql += " , Bills.Disc as Disc ";
            sql += " , Bills.Extra as Extra ";
            sql += " , Bills.Tax as Tax ";
            // After this last column the items are joined. The inner joins to Bills,
            // BillsPatterns, Materials and Accounts drop any item missing one of those rows.
            // Customers, the customer's account and Users are left-joined, so bills without them
            // still appear.
            sql += " , Bills.Payment as Payment ";
            //-------------------------------------------------
            sql += " from BillItems ";
            //-------------------------------------------------
            sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
            //-------------------------------------------------
            sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
            //-------------------------------------------------
            sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
            //-------------------------------------------------
            sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
            //-------------------------------------------------
            sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
            //-------------------------------------------------
            sql += " left join Accounts as CustAcc on CustAcc.Guid = Customers.AccountGUID ";
            //-------------------------------------------------
            sql += " left join Users on Users.Guid = BillItems.UserGUID ";

            //---------------------------------------------
            // Where
            //---------------------------------------------
            String where = " where Bills.Date >= '" + startDate + "'";
            where += " and Bills.Date <= '" + endDate + "'";
            //---------------------------------------------
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                //---------------------------------------------
                // يجب وضع جميع الحسابات الأصل
                //---------------------------------------------
                String strParent = Global.getParentAcccount(accountGUID);
                //---------------------------------------------
                where += " and ( ";
                //---------------------------------------------
                where += " Customers.AccountGUID in (" + strParent + ")";
                where += " or CustAcc.Guid in (" + strParent + ")";
                //---------------------------------------------
                where += " or Accounts.Guid in (" + strParent + ") ";
                //---------------------------------------------
                // Also bills whose entry posts to one of these accounts
                //---------------------------------------------
                if (!isCustomer)
                    where += " or Bills.EntryGUID in (select EntryBondsItems.ParentGUID from EntryBondsItems where EntryBondsItems.AccountGUID in (" + strParent + ")) ";
                //---------------------------------------------
                where += " ) ";
                //---------------------------------------------
            }
            // The remaining filters are ANDed after the date range and the optional account block.
            // That block ORs the customer's account, the customer-linked account, the bill's own
            // account and, when checkCustomer is unchecked, any bill whose journal entry posts to
            // an account in the Global.getParentAcccount list.
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and Bills.CustGUID = '" + customerGUID + "'";
            }
            // Global.getParentGroup's result is placed inside IN (...), so it must be a SQL value
            // list; the same holds for getParentAcccount in the account block.
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
            }
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and BillItems.MaterialGUID = '" + materialGUID + "'";
            }
            // The user filter tests the bill's UserGUID, while the UserName column comes from the
            // item's UserGUID. Rows are then ordered by customer or account name, date, IsInput
            // descending so that on one date IsInput 1 sorts first, and number.
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and Bills.UserGUID = '" + userGUID + "'";
            }
            //---------------------------------------------
            sql += where;
            //---------------------------------------------
            sql += " order by Coalesce(Customers." + nameField + ", Accounts." + nameField + "), Bills.Date, BillsPatterns.IsInput DESC, Bills.Number";
            //---------------------------------------------
            // SQL Bound and Payment line
            //---------------------------------------------
            String sql2 = " select EntryBondsItems.AccountGUID from EntryBonds ";
            //---------------------------------------------
            sql2 += " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID ";
            //---------------------------------------------
            if (isCustomer)
                sql2 += " inner join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
            else
                sql2 += " left join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";

            // Above, checkCustomer chooses an inner join to Customers, keeping only entry lines
            // whose account belongs to a customer, or a left join keeping every line. This left
            // join to Bills, with the COALESCE condition below, keeps only entries no bill
            // references through EntryGUID: an unmatched join gives NULL, COALESCE maps it to the
            // all-zero GUID and the row passes.
            sql2 += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";
            //---------------------------------------------
            where = " where EntryBonds.Date >= '" + startDate + "'";
            where += " and EntryBonds.Date <= '" + endDate + "'";
            //---------------------------------------------
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                //---------------------------------------------
                // يجب وضع جميع الحسابات الأصل
                //---------------------------------------------
                String strParent = Global.getParentAcccount(accountGUID);
                //---------------------------------------------
                where += " and ( ";
                //---------------------------------------------
                where += " Customers.AccountGUID in (" + strParent + ")";
                where += " or EntryBondsItems.AccountGUID in (" + strParent + ") ";
                //---------------------------------------------
                where += " ) ";
                //---------------------------------------------
            }
            // This compares the Customers row joined by account, so entry lines with no matching
            // customer fail the equality even under the left join. Group and material filters are
            // not applied to sql2, and the group by yields one row per account GUID.
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and Customers.GUID = '" + customerGUID + "'";
            }
            //---------------------------------------------
            where += " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
            //---------------------------------------------
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and EntryBonds.UserGUID = '" + userGUID + "'";
            }
            //---------------------------------------------
            sql2 += where;
            //---------------------------------------------
            sql2 += " group by EntryBondsItems.AccountGUID ";

            //---------------------------------------------
            // Open
            //---------------------------------------------
            Intent intent = new Intent(this, CustomerAccountStatementPreview.class);
            // The caption resource depends on checkCustomer; the titleCustomer suffix built
            // earlier is appended to either.
            if (isCustomer)
                intent.putExtra("title", Global.getLang(R.string.customer_account_statement_preview) + titleCustomer);
            else
                intent.putExtra("title", Global.getLang(R.string.account_statement_preview) + titleCustomer);
            //---------------------------------------------
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            // Raw StartDate, EndDate and UserGUID travel alongside the formatted date from
            // Global.getDateReport; both SQL strings are sent as text extras, and this screen runs
            // neither query.
            intent.putExtra("StartDate", startDate);
            intent.putExtra("EndDate", endDate);
            intent.putExtra("UserGUID", userGUID);
            intent.putExtra("isDetails", isDetails);
            //---------------------------------------------
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            //---------------------------------------------
            startActivity(intent);
            //---------------------------------------------
        } catch (Exception er) {
            Global.addError("290", er);
        }

    }
}
