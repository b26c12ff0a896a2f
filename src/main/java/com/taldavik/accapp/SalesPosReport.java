/*
 * Builds a point-of-sale sales report screen: startReport binds the filter widgets from the
 * layout, reloadColumn defines the result columns, and clickOK turns the widget values into one
 * SQL query that it sends to SalesPosPreview in an Intent. startReport has to run before clickOK,
 * because clickOK reads every widget field it assigns. The daily option switches the query from
 * one row per bill to one summed row per Pos.Date and hides the per-bill columns. The date bounds,
 * GUID pickers, spinners, bill number, radio buttons and check boxes each add a condition to a
 * single where clause.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;

// تقرير مبيعات نقاط البيع
public class SalesPosReport extends GeneralReport {

  /**
   * These widget fields are assigned only in startReport and stay null until it runs.
   */
  private ArbDBEditText editBillNum;
  private CustomersEdit editCustomers;
  private WaitersEdit editWaiters;
  private TablesEdit editTables;
  private StateBillSpinner spinnerState;
  private TypeBillSpinner spinnerTypeBill;
  private RadioButton radioNone, radioUser, radioWaiter;
  private CheckBox checkShowDaily, checkShowVAT, checkShowIntegratedBills;
  private TimeEdit editStartTime, editEndTime;

  // رقم عنوان الواجهة
  public int getTitleID() {
    return R.string.sales_report;
  }

  // معرف نموذج العرض
  public int getLayoutID() {
    // This also sets the key under which report options are saved, so any call to getLayoutID
    // assigns optionSaveGUID as a side effect.
    optionSaveGUID = "sales_report";
    return R.layout.sales_pos_report;
  }

  // عند بدء التقرير
  public void startReport(View view) {
    super.startReport(view);

    editStartTime = view.findViewById(R.id.editStartTime);
    editStartTime.execute(this);
    // The defaults of 00:00 and 23:59 make an unchanged range cover whole days, from the start
    // date to the end date.
    editStartTime.setTime(0, 0);
    editEndTime = view.findViewById(R.id.editEndTime);
    editEndTime.execute(this);
    editEndTime.setTime(23, 59);

    editBillNum = view.findViewById(R.id.editBillNum);
    editTables = view.findViewById(R.id.editTables);
    editTables.execute(this);
    editCustomers = view.findViewById(R.id.editCustomers);
    editCustomers.execute(this);
    editWaiters = view.findViewById(R.id.editWaiters);
    editWaiters.execute(this);
    spinnerState = view.findViewById(R.id.spinnerState);
    spinnerState.execute(this, true);
    spinnerTypeBill = view.findViewById(R.id.spinnerTypeBill);
    spinnerTypeBill.execute(this, true);

    radioNone = view.findViewById(R.id.radioNone);
    radioUser = view.findViewById(R.id.radioUser);
    radioWaiter = view.findViewById(R.id.radioWaiter);

    checkShowDaily = view.findViewById(R.id.checkShowDaily);
    checkShowIntegratedBills = view.findViewById(R.id.checkShowIntegratedBills);
    checkShowVAT = view.findViewById(R.id.checkShowVAT);
  }

  // عند إعادة تحميل الأعمدة
  public void reloadColumn() {
    super.reloadColumn();
    // The count 22 equals the number of columns added below, so adding or removing a column means
    // changing it as well.
    startColumn(22);

    // Each column name matches an alias in the select built by clickOK, and clickOK looks columns
    // up by these names through getColumn.
    addColumnStr(1, "Number", R.string.number);
    addColumnStr(1, "NumberDay", R.string.no_daily);
    addColumnDate(2, "Date", R.string.acc_date);
    // Columns marked isView = false are defined but hidden at first, and they remain available to
    // be shown.
    addColumnTime(2, "DateTime", R.string.time).isView = false;
    addColumnStr(2, "CustomerName", R.string.customer);
    addColumnStr(1, "TableName", R.string.table);
    addColumnStr(1, "HostName", R.string.waiter);
    addColumnStr(1, "Total", R.string.total).isView = false;
    addColumnPrice(1, "Disc", R.string.discount).isView = false;
    addColumnStr(1, "Extra", Global.getNameExtra()).isView = false;
    addColumnPrice(1, "Tax", R.string.tax).isView = false;
    addColumnPrice(1, "VAT", R.string.vat).isView = false;
    addColumnPrice(1, "Payment", R.string.first_payment).isView = false;
    addColumnStr(1, "TotalNet", R.string.net);
    addColumnStr(1, "Notes", R.string.notes).isView = false;
    addColumnStr(1, "StateBill", R.string.state);
    addColumnStr(1, "PayType", R.string.payment);
    addColumnStr(1.5, "TypeBill", R.string.type_bill);
    addColumnStr(1.5, "TypePos", R.string.type_pos).isView = false;
    addColumnStr(1, "CloseType", R.string.closing_bill).isView = false;
    addColumnStr(1, "UserName", R.string.user).isView = false;
    // The daily query fills PosGUID with the all-zero GUID, because a grouped row does not belong
    // to one bill.
    addColumnGuid("PosGUID");
  }

  // عند الضغط على زر "تطبيق" من نموذج المعلومات
  public void clickOK(boolean latin) {
    // The base clickOK runs before any of the report-specific reading of widgets.
    super.clickOK(latin);
    try {
      boolean isShowDaily = checkShowDaily.isChecked();
      boolean isShowVAT = checkShowVAT.isChecked();
      boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();
      // In daily mode the 13 columns that the grouped query fills with empty text are hidden, and
      // the changed column list is passed to ReportPreview.
      if (isShowDaily) {
        getColumn("Number").isView = false;
        getColumn("NumberDay").isView = false;
        getColumn("DateTime").isView = false;
        getColumn("CustomerName").isView = false;
        getColumn("TableName").isView = false;
        getColumn("HostName").isView = false;
        getColumn("Notes").isView = false;
        getColumn("StateBill").isView = false;
        getColumn("PayType").isView = false;
        getColumn("TypeBill").isView = false;
        getColumn("TypePos").isView = false;
        getColumn("CloseType").isView = false;
        getColumn("UserName").isView = false;

        ReportPreview.setColumn(colReport);
      }
      String fieldName = Global.getFieldName();
      // fieldName selects the name column read from Customers, Tables, Hosts, Users and
      // PosPatterns, and latin switches it to the Latin name column.
      if (latin) fieldName = Global.getFieldLatinName();

      int billNum = editBillNum.getInt();
      String start = editStartTime.getDateTime(editStartDate.getDate());
      String end = editEndTime.getDateTime(editEndDate.getDateEnd());
      String tableGuid = editTables.getGUID();
      String customerGuid = editCustomers.getGUID();
      String userGuid = editUsers.getGUID();
      String hostGuid = editWaiters.getGUID();
      boolean isUser = radioUser.isChecked();
      boolean isWaiter = radioWaiter.isChecked();

      String title = "";
      // A title suffix is added only when a customer is chosen, so the preview title reads as the
      // sales preview text followed by ": " and the customer's name.
      if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")) title = editCustomers.getName();
      if (!title.equals("")) title = ": " + title;

      // Spinner index 0 means no filter, and index n selects the stored code n-1 further down.
      int indexState = spinnerState.getIndex();
      int indexTypeBill = spinnerTypeBill.getIndex();

      String sql;

      if (isShowDaily) {
        // The daily select uses empty literals for the text columns and sums for the amounts, so
        // that with group by Pos.Date each date gives one row.
        sql = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as TableName, '' as HostName " +
            ", sum(Coalesce(Pos.Total, 0)) as Total, sum(Coalesce(Pos.Disc, 0)) as Disc " +
            ", sum(Coalesce(Pos.Extra, 0)) as Extra " +
            ", sum(Coalesce(Pos.Tax, 0)) as Tax " +
            ", sum(Coalesce(Pos.Payment, 0)) as Payment " +
            ", sum(Coalesce(Pos.TotalNet, 0)) as TotalNet " +
            ", '' as Notes " +
            ", '' as StateBill " +
            ", '' as PayType " +
            ", '' as TypeBill " +
            ", '' as TypePos " +
            ", '' as CloseType " +
            ", '' as UserName " +
            ", '00000000-0000-0000-0000-000000000000' as PosGUID ";
        // In daily mode VAT is always 0, whatever checkShowVAT is set to.
        sql += ", 0 as VAT ";
        sql += " from Pos ";
        sql += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
        sql += " left join Tables on Tables.Guid = Pos.TableGUID ";
        sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
        sql += " left join Users on Users.Guid = Pos.UserGUID ";
      } else {
        // The per-bill select turns the stored StateBill, PayType and TypeBill codes into
        // localized labels: codes 1 to 3 (1 to 2 for PayType) map to matching entries, and any
        // other code maps to entry 0.
        sql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime" +
            ", Coalesce(Customers." + fieldName + ", '') as CustomerName" +
            ", Coalesce(Tables." + fieldName + ", '') as TableName" +
            ", Coalesce(Hosts." + fieldName + ", '') as HostName " +
            ", Coalesce(Pos.Total, 0) as Total, Coalesce(Pos.Disc, 0) as Disc " +
            ", Coalesce(Pos.Extra, 0) as Extra " +
            ", Coalesce(Pos.Tax, 0) as Tax " +
            ", Coalesce(Pos.Payment, 0) as Payment " +
            ", Coalesce(Pos.TotalNet, 0) as TotalNet " +
            ", Pos.Notes " +
            ", Case Pos.StateBill " +
            "    When 1 then '" + Global.getLang(Const.itemsState[1]) + "'" +
            "    When 2 then '" + Global.getLang(Const.itemsState[2]) + "'" +
            "    When 3 then '" + Global.getLang(Const.itemsState[3]) + "'" +
            "    else '" + Global.getLang(Const.itemsState[0]) + "'" +
            "  end as StateBill " +
            ", Case Pos.PayType " +
            "    When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "'" +
            "    When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "'" +
            "    else '" + Global.getLang(Const.itemsPayment[0]) + "'" +
            "  end as PayType " +
            ", Case Pos.TypeBill " +
            "    When 1 then '" + Global.getLang(Const.itemsTypeBill[1]) + "'" +
            "    When 2 then '" + Global.getLang(Const.itemsTypeBill[2]) + "'" +
            "    When 3 then '" + Global.getLang(Const.itemsTypeBill[3]) + "'" +
            "    else '" + Global.getLang(Const.itemsTypeBill[0]) + "'" +
            "  end as TypeBill " +
            ", PosPatterns." + fieldName + " as TypePos " +
            ", Pos.CloseType " +
            ", Coalesce(Users." + fieldName + ", '') as UserName " +
            ", Pos.GUID as PosGUID ";
        // With VAT shown, each bill's VAT is the sum of its PosItems rows; a bill with no items
        // gets null here, because SQL sum over no rows is null.
        if (isShowVAT)
          sql += ", (select sum(VAT) from PosItems where ParentGUID = Pos.GUID) as VAT ";
        else
          sql += ", 0 as VAT ";
        sql += " from Pos ";
        // The inner join drops bills with no matching PosPatterns row, while the left joins keep
        // bills without a customer, table, host or user and give them empty names through
        // Coalesce.
        sql += " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
        sql += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
        sql += " left join Tables on Tables.Guid = Pos.TableGUID ";
        sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
        sql += " left join Users on Users.Guid = Pos.UserGUID ";
      }

      // Both the lower and the upper bound are tested on Pos.DateTime. Start is the
      // start date joined with the start time (00:00 by default), and end is the end date joined
      // with the end time (23:59 by default).
      String where = " where Pos.DateTime >= '" + start + "' ";
      where += " and Pos.DateTime <= '" + end + "'";
      // Each picker adds an equality filter only when its GUID differs from the all-zero constant.
      if (!tableGuid.equals("00000000-0000-0000-0000-000000000000"))
        where += " and Pos.TableGUID = '" + tableGuid + "' ";
      if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
        where += " and Pos.CustomerGUID = '" + customerGuid + "' ";
      if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
        where += " and Pos.UserGUID = '" + userGuid + "' ";
      if (!hostGuid.equals("00000000-0000-0000-0000-000000000000"))
        where += " and Pos.HostGUID = '" + hostGuid + "' ";
      // For example, state index 2 adds "Pos.StateBill = 1", and type index 1 adds "Pos.TypeBill =
      // 0".
      if (indexState > 0) where += " and Pos.StateBill = " + Integer.toString(indexState - 1);
      if (indexTypeBill > 0)
        where += " and Pos.TypeBill = " + Integer.toString(indexTypeBill - 1);
      // A bill number of 0 adds no filter.
      if (billNum != 0) where += " and Pos.Number = " + Integer.toString(billNum);

      // When radioNone is checked, neither branch matches, so bills are kept whatever their
      // CloseType is.
      if (isUser) where += " and Pos.CloseType = 0";
      else if (isWaiter) where += " and Pos.CloseType = 1";

      // Unless integrated bills are requested, only bills with IsExport = 0 are included.
      if (!isShowIntegratedBills) where += " and Pos.IsExport = 0 ";

      sql += where;

      // The group by must match the aggregated daily select; in per-bill mode, rows are ordered by
      // bill number first.
      if (isShowDaily) {
        sql += " group by Pos.Date ";
        sql += " order by Pos.Date ";
      } else
        sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";

      // The preview receives the title, the formatted date range, the VAT flag and the finished
      // SQL text.
      Intent intent = new Intent(this, SalesPosPreview.class);
      intent.putExtra("title", Global.getLang(R.string.sales_preview) + title);
      intent.putExtra("date", Global.getDateReport(start, end));
      intent.putExtra("isShowVAT", isShowVAT);
      intent.putExtra("sql", sql);
      startActivity(intent);
    } catch (Exception e) {
      // Any exception is logged under code 307, and in that case no preview is started.
      Global.addError("307", e);
    }
  }
}
