/*
 * Collects filter choices for a per-material sales report and turns them into one grouped SQL
 * query that MaterialsPreview runs. startReport binds the time fields, pickers, state spinner and
 * check boxes, loads the group option list and restores two saved check box states. reloadColumn
 * declares the output columns, whose names match the aliases the query selects. clickOK reads the
 * controls, hides bill-level columns when details are off, builds select, joins, where, group by
 * and order by, launches the preview with title, date range and SQL, then saves the two check box
 * states.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Holds the filter controls bound in startReport; clickOK reads them, so it relies on startReport
 * having run first.
 */
public class MaterialsReport extends GeneralReport {
    /**
     * The start and end times are combined with the start and end dates in clickOK to form the
     * inclusive Pos.DateTime range.
     */
    private TimeEdit editStartTime;
    private TimeEdit editEndTime;
    /**
     * Typed bill number, parsed with ArbConvert.StrToInt; a parsed value of 0 adds no bill filter.
     */
    private ArbDBEditText editBillNum;
    private TablesEdit editTables;
    private CustomersEdit editCustomers;
    private MaterialsEdit editMaterials;
    private PartsEdit editParts;
    private GroupsEdit editGroups;
    private WaitersEdit editWaiters;

    private StateBillSpinner spinnerState;
    /**
     * When unchecked, only bills with Pos.IsExport = 0 are kept.
     */
    private CheckBox checkShowIntegratedBills;
    /**
     * Only matters when details are off: it keeps Pos.Date in the select and group by, so totals
     * split per date instead of covering the whole range.
     */
    private CheckBox checkShowDaily;
    /**
     * When checked, only items with a negative quantity are included.
     */
    private CheckBox checkShowCanceledMaterial;
    /**
     * When checked, each row belongs to a single bill and the bill columns are filled; otherwise
     * they come back as empty strings.
     */
    private CheckBox checkDetailsBill;

    @Override
    public int getTitleID() {
        return R.string.materials_report;
    }

    @Override
    public int getLayoutID() {
        // Set whenever the layout id is requested, so the option key is in place before the layout
        // is used.
        optionSaveGUID = "materials_report";
        return R.layout.materials_report;
    }

    @Override
    public void startReport(View convertView) {
        super.startReport(convertView);

        editStartTime = (TimeEdit) convertView.findViewById(R.id.editStartTime);
        editStartTime.execute(this);
        // 00:00 here and 23:59 for the end time make the default range cover whole days.
        editStartTime.setTime(0, 0);

        editEndTime = (TimeEdit) convertView.findViewById(R.id.editEndTime);
        editEndTime.execute(this);
        editEndTime.setTime(23, 59);

        editBillNum = (ArbDBEditText) convertView.findViewById(R.id.editBillNum);

        editTables = (TablesEdit) convertView.findViewById(R.id.editTables);
        editTables.execute(this);

        editCustomers = (CustomersEdit) convertView.findViewById(R.id.editCustomers);
        editCustomers.execute(this);

        editWaiters = (WaitersEdit) convertView.findViewById(R.id.editWaiters);
        editWaiters.execute(this);

        editGroups = (GroupsEdit) convertView.findViewById(R.id.editGroups);
        editGroups.execute(this);

        editMaterials = (MaterialsEdit) convertView.findViewById(R.id.editMaterials);
        editMaterials.execute(this);

        editParts = (PartsEdit) convertView.findViewById(R.id.editParts);
        editParts.execute(this);


        spinnerState = (StateBillSpinner) convertView.findViewById(R.id.spinnerState);
        spinnerState.execute(this, true);

        checkShowIntegratedBills = (CheckBox) convertView.findViewById(R.id.checkShowIntegratedBills);
        checkShowDaily = (CheckBox) convertView.findViewById(R.id.checkShowDaily);
        checkShowCanceledMaterial = (CheckBox) convertView.findViewById(R.id.checkShowCanceledMaterial);
        checkDetailsBill = (CheckBox) convertView.findViewById(R.id.checkDetailsBill);
        checkDetailsBill.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDetailsBill();
            }
        });

        // Only groups with IsView = 1 are offered, ordered by Ord and then by display name;
        // clickOK later reads the picked ones through getOption.
        String strSQL = " select GUID, " + Global.getFieldName() + " as Name" +
                " from Groups " +
                " where IsView = 1 " +
                " order by Ord, " + Global.getFieldName();
        startOption(Global.conSync(), strSQL, R.string.groups);


        // The keys are the title, an underscore and the check box's visible text, with the
        // layout's current state as fallback. clickOK writes the same keys, so changing a label's
        // text orphans its saved state.
        checkDetailsBill.setChecked(Setting.getBool(title + "_" + checkDetailsBill.getText().toString(), checkDetailsBill.isChecked()));
        checkShowDaily.setChecked(Setting.getBool(title + "_" + checkShowDaily.getText().toString(), checkShowDaily.isChecked()));
        changeDetailsBill();
    }

    private void changeDetailsBill() {
    }


    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // 15 matches the number of columns added below.
        startColumn(15);

        addColumnStr(1, "Number", R.string.bill_number);
        addColumnStr(1, "NumberDay", R.string.no_daily);
        addColumnDate(2, "Date", R.string.acc_date);
        addColumnStr(2, "CustomerName", R.string.customer);
        addColumnStr(1, "TableName", R.string.table);
        addColumnStr(1, "HostName", R.string.waiter);

        // Every column name here must equal an alias or field selected in clickOK, because rows
        // are mapped by name.
        addColumnGuid("Code");
        addColumnStr(2, "Name", R.string.material);
        addColumnQty(1, "Qty", R.string.qty);
        addColumnPrice(1, "Price", R.string.price);
        addColumnPrice(1, "Total", R.string.total);
        // With showUnityCount below 2 the unit name goes in as a guid column; otherwise it is a
        // string column that starts hidden.
        if (Setting.showUnityCount < 2)
            addColumnGuid("Unity");
        else addColumnStr(1, "Unity", R.string.unity).isView = false;
        addColumnStr(1, "UserName", R.string.user).isView = false;

        addColumnGuid("MaterialGUID");
        addColumnGuid("PosGUID");
    }


    @Override
    public void clickOK(boolean isLatin) {
        super.clickOK(isLatin);

        try {
            boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();
            boolean isShowDaily = checkShowDaily.isChecked();
            boolean isDetails = checkDetailsBill.isChecked();
            boolean isCanceledMaterial = checkShowCanceledMaterial.isChecked();
            // Users are shown by default and only a part check box labelled with the user string
            // can switch them off; this decides both the Users join and its group-by column.
            boolean isShowUsers = true;
            CheckBox checkBox = getCheckBoxPart(Global.getLang(R.string.user));
            if (checkBox != null) isShowUsers = checkBox.isChecked();

            // Hides the six bill-level columns and hands the changed list to ReportPreview before
            // the preview starts.
            if(!isDetails) {
                getColumn("Number").isView = false;
                getColumn("NumberDay").isView = false;
                getColumn("Date").isView = false;
                getColumn("CustomerName").isView = false;
                getColumn("TableName").isView = false;
                getColumn("HostName").isView = false;

                ReportPreview.setColumn(colReport);
            }

            // The chosen name field is used for every name column, the group by and the order by,
            // so they stay consistent.
            String sFiledName = Global.getFieldName();
            if (isLatin) sFiledName = Global.getFieldLatinName();

            int BillNum = ArbConvert.StrToInt(editBillNum.getText().toString());
            // The end time is joined to getDateEnd rather than getDate, giving the upper bound of
            // the range.
            String StartTime = editStartTime.getDateTime(editStartDate.getDate());
            String EndTime = editEndTime.getDateTime(editEndDate.getDateEnd());

            String TableGUID = editTables.getGUID();
            String CustomerGUID = editCustomers.getGUID();
            String GroupGUID = editGroups.getGUID();
            String MaterialGUID = editMaterials.getGUID();
            String PartGUID = editParts.getGUID();
            String UserGUID = editUsers.getGUID();
            // Index 0 adds no state filter; any higher index filters on index minus one, e.g.
            // index 2 gives Pos.StateBill = 1.
            int StateBill = spinnerState.getIndex();
            String HostGUID = editWaiters.getGUID();

            String SheetName = "";
            // The title suffix comes from the customer if chosen, else the group, else the
            // material; with none of them it stays empty and no ": " is added.
            if (!CustomerGUID.equals("00000000-0000-0000-0000-000000000000"))
                SheetName = editCustomers.getName();
            else if (!GroupGUID.equals("00000000-0000-0000-0000-000000000000"))
                SheetName = editGroups.getName();
            else if (!MaterialGUID.equals("00000000-0000-0000-0000-000000000000"))
                SheetName = editMaterials.getName();
            if (!SheetName.equals("")) SheetName = ": " + SheetName;

            String strSQL = " select ";

            // Pos
            if (isDetails) {
                // Detailed rows carry the bill's number, date and Coalesce'd names, so a bill
                // without customer, table or host shows '' instead of null.
                strSQL += " Pos.Number, Pos.NumberDay, Pos.Date, Coalesce(Customers." + sFiledName + ", '') as CustomerName" + ", Coalesce(Tables." + sFiledName + ", '') as TableName, Coalesce(Hosts." + sFiledName + ", '') as HostName" + ", ";
            } else {
                // Empty literals keep the same column set as the detailed branch, so the column
                // mapping still finds every name.
                if (isShowDaily)
                    strSQL += " '' as Number, '' as NumberDay, Pos.Date, '' as CustomerName" + ", '' as TableName" + ", '' as HostName, ";
                else
                    strSQL += " '' as Number, '' as NumberDay, '' as Date, '' as CustomerName" + ", '' as TableName" + ", '' as HostName, ";
            }

            //Materials
            strSQL += " Materials.Code, Materials." + sFiledName + " as Name ";

            //PosItems
            strSQL += " , sum( ";
            // Stored quantity is divided by the factor of the unit it was sold in; unit codes 1 to
            // 4 use Unit2Fact to Unit5Fact and anything else divides by 1. Example: Qty 12 with
            // Unity 1 and Unit2Fact 6 gives 2.
            strSQL += "  PosItems.Qty / ";
            strSQL += "   Case PosItems.Unity ";
            strSQL += "     When 4 then Materials.Unit5Fact ";
            strSQL += "     When 3 then Materials.Unit4Fact ";
            strSQL += "     When 2 then Materials.Unit3Fact ";
            strSQL += "     When 1 then Materials.Unit2Fact ";
            strSQL += "     else 1 ";
            strSQL += "   end) as Qty ";

            // Price is always 0 in the query; only Total carries money.
            strSQL += " , 0 as Price ";
            // Sums quantity over factor times price, evaluated left to right: Qty 12, Unit2Fact 6,
            // Price 5 gives 12 / 6 * 5 = 10.
            strSQL += " , sum( ";
            strSQL += "  PosItems.Qty / ";
            strSQL += "   Case PosItems.Unity ";
            strSQL += "     When 4 then Materials.Unit5Fact ";
            strSQL += "     When 3 then Materials.Unit4Fact ";
            strSQL += "     When 2 then Materials.Unit3Fact ";
            strSQL += "     When 1 then Materials.Unit2Fact ";
            strSQL += "     else 1 ";
            strSQL += "   end * PosItems.Price) as Total ";
            // Picks the unit name with the same codes as the factor; the identical CASE is
            // repeated in the group by.
            strSQL += " , Case PosItems.Unity ";
            strSQL += "     When 4 then Materials.Unit5 ";
            strSQL += "     When 3 then Materials.Unit4 ";
            strSQL += "     When 2 then Materials.Unit3 ";
            strSQL += "     When 1 then Materials.Unit2 ";
            strSQL += "     else Materials.Unity ";
            strSQL += "   end as Unity ";

            //Users
            if (isShowUsers) strSQL += " , Coalesce(Users." + sFiledName + ", '') as UserName ";
            else strSQL += " , '' as UserName ";

            strSQL += " , Materials.GUID as MaterialGUID ";
            // Without details every row gets the same constant PosGUID, so rows no longer point at
            // one bill.
            if (isDetails) strSQL += " , Pos.GUID as PosGUID ";
            else strSQL += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";

            // FROM
            strSQL += " from PosItems ";

            // JOIN
            strSQL += " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
            // Inner joins drop items whose bill or material is not found; the left joins below
            // keep bills without customer, table or host.
            strSQL += " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
            strSQL += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
            strSQL += " left join Tables on Tables.Guid = Pos.TableGUID ";
            strSQL += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
            // Joined only when users are shown, matching the Users column added to the group by.
            if (isShowUsers) strSQL += " left join Users on Users.Guid = PosItems.UserGUID ";

            // WHERE
            String where = " where Pos.DateTime >= '" + StartTime + "'";
            where += " and Pos.DateTime <= '" + EndTime + "'";
            // Each GUID filter is appended only when its picker returns a GUID other than the
            // constant compared against.
            if (!TableGUID.equals("00000000-0000-0000-0000-000000000000")) where += " and Pos.TableGUID = '" + TableGUID + "'";
            if (!CustomerGUID.equals("00000000-0000-0000-0000-000000000000")) where += " and Pos.CustomerGUID = '" + CustomerGUID + "'";
            // The group filter matches the list from Global.getParentGroup in an IN clause rather
            // than the single chosen GUID.
            if (!GroupGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and (Materials.GroupGUID in (" + Global.getParentGroup(GroupGUID) + ")) ";
            if (!PartGUID.equals("00000000-0000-0000-0000-000000000000")) where += " and Materials.PartGUID = '" + PartGUID + "' ";
            if (!MaterialGUID.equals("00000000-0000-0000-0000-000000000000")) where += " and PosItems.MaterialGUID = '" + MaterialGUID + "'";
            if (!UserGUID.equals("00000000-0000-0000-0000-000000000000")) where += " and Pos.UserGUID = '" + UserGUID + "'";
            if (!HostGUID.equals("00000000-0000-0000-0000-000000000000")) where += " and Pos.HostGUID = '" + HostGUID + "' ";
            if (StateBill > 0)
                where += " and Pos.StateBill = " + Integer.toString(StateBill - 1);
            if (BillNum != 0)
                where += " and Pos.Number = " + Integer.toString(BillNum);
            if (!isShowIntegratedBills) where += " and Pos.IsExport = 0 ";
            if (isCanceledMaterial) where += " and (PosItems.Qty < 0) ";


            // getOption returns the groups picked in the option list as an IN list body; an empty
            // string means no extra group filter.
            String groupWehere = getOption();
            if (!groupWehere.equals("")) {
                groupWehere = " and Materials.GroupGUID in (" + groupWehere + ")";
                where += groupWehere;
            }
            strSQL += where;

            //GROUP BY
            strSQL += " group by Materials.Code, PosItems.Unity, Materials.";
            // The group by has to list every non-aggregated select expression: code, unit, name,
            // GUID and the unit-name CASE.
            strSQL += sFiledName;
            strSQL += ", Materials.GUID ";
            strSQL += " , Case PosItems.Unity ";
            strSQL += "     When 4 then Materials.Unit5 ";
            strSQL += "     When 3 then Materials.Unit4 ";
            strSQL += "     When 2 then Materials.Unit3 ";
            strSQL += "     When 1 then Materials.Unit2 ";
            strSQL += "     else Materials.Unity ";
            strSQL += "   end  ";


            if (isShowUsers) strSQL += " , Users." + sFiledName;
            // Details add the bill fields, giving one row per bill, material and unit; daily adds
            // only Pos.Date; otherwise one row per material and unit, and per user when shown.
            if (isDetails)
                strSQL += ", Pos.GUID, Pos.Number, Pos.NumberDay, Pos.Date, Customers." + sFiledName + ", Tables." + sFiledName + ", Hosts." + sFiledName + " ";
            else if (isShowDaily) strSQL += ", Pos.Date ";

            // Rows are ordered by material name in the same language field as the select.
            strSQL += " order by Materials." + sFiledName + "";

            Intent newActivity = new Intent(this, MaterialsPreview.class);
            // The title carries the sheet name suffix; the date text is built from the same start
            // and end values used in the where clause.
            newActivity.putExtra("title", Global.getLang(R.string.materials_preview) + SheetName);
            newActivity.putExtra("date", Global.getDateReport(StartTime, EndTime));
            newActivity.putExtra("sql", strSQL);

            startActivity(newActivity);

            // Saved only after the preview has been started, so a failure earlier in clickOK
            // leaves the stored states unchanged.
            Setting.setBool(title + "_" + checkDetailsBill.getText().toString(), checkDetailsBill.isChecked());
            Setting.setBool(title + "_" + checkShowDaily.getText().toString(), checkShowDaily.isChecked());

        } catch (Exception e) {
            // Any exception while building or launching is passed to Global.addError with this
            // code, and no preview is opened if it happens before startActivity.
            Global.addError("289", e);
        }
    }
}
