/*
 * Shows a received web order as a card: the customer, date, time, notes, payment type and line
 * items, with totals recalculated from the discount, extra and tax fields. Saving copies the order
 * either into the Pos tables or into an accounting bill through AppBills, depending on
 * Setting.isBillAccWeb. It then sets the remote order state to received, deletes the local
 * OrdersWeb header and items, and starts a new row. The line items live in an OrderWebAdapter that
 * reloadDetails rebuilds. reloadTotal and both save paths read the adapter, so it must exist
 * before totals are computed. The record list is built by getSqlAdapter, and getRecord fills the
 * controls for the selected GUID.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Card activity built on POS that reuses the base record navigation, search and delete for the
 * OrdersWeb table, and adds its own save and print paths.
 */
public class OrderWeb extends POS {
    /**
     * Passed to every new OrderWebAdapter. It stays the empty string unless another class assigns
     * it before reloadDetails runs.
     */
    public String priceField = "";
    private ArbDBEditTotal editTotal;
    private ArbDBEditTotal editDiscount;
    private ArbDBEditTotal editExtra;
    private ArbDBEditTotal editTax;
    private ArbDBEditTotal editNet;
    private PaymentSpinner spinnerPayment;
    private Button butTax;
    private Button butDiscount;
    private CalendarEdit editDate;
    private TimeEdit editTime;
    private CustomersEdit editCustomers;
    private OrderWebAdapter orderAdapter;

    /**
     * GUID of the bill this web order came from. getRecord overwrites it from the BillGUID column.
     * Both save paths and deleteRow pass it to setStateBill, and saveOrderPos stores it in
     * Pos.WebGUID.
     */
    private String billWebGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Replaced with a fresh GUID at the start of each save, so after a successful save it holds
     * the id of the record just written. clickPrint and clickPrintOrders rely on that. clearRow
     * does not reset it.
     */
    private String orderGUID = Global.newGuid();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_order_web);

        try {
            // The web POS pattern is chosen before reloadSettingPos and startSetting run, so both
            // see the web pattern.
            titleText = Global.getLang(R.string.record_web_bills);

            posPatternsGUID = Setting.posPatternsWeb;

            reloadSettingPos(false);

            startSetting();

            // Only logs the barcode flag. The flag itself is passed on to the adapter and to the
            // layout visibility checks.
            if (isBarcode) {
                Global.addMes("isBarcode: OK");
            } else {
                Global.addMes("isBarcode: NO");
            }

        } catch (Exception e) {
            Global.addError("284", e);
        }
    }

    /**
     * Builds a new adapter for currentGuid with the current unity, barcode and notes flags. The
     * adapter is attached on the UI thread, followed by reloadTotal, so the totals always match
     * the items just attached.
     */
    public void reloadDetails() {
        try {

            // A new adapter is created on every call, even for the same record, so any unsaved
            // edits held in the old adapter are dropped.
            orderAdapter = new OrderWebAdapter(this, listDetails, currentGuid, priceField, isUnity, isBarcode, isNotes);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listDetails.setAdapter(orderAdapter);
                        reloadTotal();
                    } catch (Exception ex) {
                        Global.addError("050", ex);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("154", e);
        }
    }

    @Override
    public void startSetting() {
        try {
            // Number is the code field and DateTime the name field. Adding and new records are
            // turned off because orders only arrive from the web; the card only edits, saves or
            // deletes them.
            tableName = "OrdersWeb";
            codeField = "Number";
            nameField = "DateTime";
            latinNameField = "DateTime";
            isAdd = false;
            isNew = false;
            isModified = false;
            isSearchButton = true;

            // get control-----------------------------------------------------
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);

            editTime = (TimeEdit) findViewById(R.id.editTime);
            editTime.execute(this);

            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.textViewID = R.id.textCustomers;
            editCustomers.execute(this);

            spinnerPayment = (PaymentSpinner) findViewById(R.id.spinnerPayment);
            spinnerPayment.execute(this);

            editTotal = (ArbDBEditTotal) findViewById(R.id.editTotal);
            editNet = (ArbDBEditTotal) findViewById(R.id.editNet);
            editDiscount = (ArbDBEditTotal) findViewById(R.id.editDiscount);
            editExtra = (ArbDBEditTotal) findViewById(R.id.editExtra);
            editTax = (ArbDBEditTotal) findViewById(R.id.editTax);

            butTax = (Button) findViewById(R.id.butTax);
            butDiscount = (Button) findViewById(R.id.butDiscount);

            // Made visible first and hidden again just below when isUnity is false, so the final
            // state follows the flag.
            findViewById(R.id.layoutUnity).setVisibility(View.VISIBLE);

            ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
            butPrint.setImage(this, R.drawable.but_print);
            butPrint.setOnClickListener(new print_clicker());

            ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
            butSave.setImage(this, R.drawable.but_save);
            butSave.setOnClickListener(new save_clicker());

            ArbDbButton butPrintOrders = (ArbDbButton) findViewById(R.id.butPrintOrders);
            butPrintOrders.setOnClickListener(new print_orders_clicker());

            if (!isUnity)
                findViewById(R.id.layoutUnity).setVisibility(View.GONE);

            if (!isBarcode)
                findViewById(R.id.layoutBarcode).setVisibility(View.GONE);

            if (!isNotes)
                findViewById(R.id.layoutNotes).setVisibility(View.GONE);

            if (!Setting.isShowTax)
                findViewById(R.id.layoutTax).setVisibility(View.GONE);

            if (!Setting.isShowDisc)
                findViewById(R.id.layoutDiscount).setVisibility(View.GONE);

            if (!Setting.isShowExtra)
                findViewById(R.id.layoutExtra).setVisibility(View.GONE);

            // Net is hidden only when discount, tax and extra are all hidden, because then net
            // would equal total.
            if (!Setting.isShowTax && !Setting.isShowDisc && !Setting.isShowExtra)
                findViewById(R.id.layoutNet).setVisibility(View.GONE);

            // Printing kitchen orders is shown only for a restaurant with isShowOrder set and the
            // POS save path, since clickPrintOrders always saves through saveOrderPos.
            if (!isShowOrder || !Setting.isRestaurant() || Setting.isBillAccWeb)
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);

            // The table and field settings above are assigned before super.startSetting is called.
            // reloadDetails then creates orderAdapter before first() loads a record.
            super.startSetting();
            reloadDetails();
            first();
            startChangeCard();

        } catch (Exception e) {
            Global.addError("471", e);
        }
    }

    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);
        try {
            String where = " where GUID = '" + guid + "'";

            String sql = " select Number, Date, DateTime, PayType, BillGUID, Notes, CustomerGUID from " + tableName;
            sql += where;

            ArbDbCursor c = Global.con().rawQuery(sql);
            c.moveToFirst();
            // When a row exists the cursor is closed in the runnable's finally block, after its
            // values are read. When no row exists it is closed right away, so each branch closes
            // it once.
            if (!c.isAfterLast()) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            editDate.setDate(c.getDateTime("DateTime"));
                            editTime.setTime(c.getDateTime("DateTime"));
                            editNotes.setText(c.getStr("Notes"));
                            editCustomers.setGUID(c.getGuid("CustomerGUID"));
                            spinnerPayment.setSelection(c.getInt("PayType"));
                            billWebGUID = c.getGuid("BillGUID");

                            // A nonzero default tax fills the field and removes its key listener,
                            // so the user cannot type over it. A zero default leaves the field
                            // editable.
                            if (Setting.taxDef != 0) {
                                editTax.setText(ArbDbFormat.price(Setting.taxDef));
                                editTax.setKeyListener(null);
                            }

                            if (Setting.discDef != 0) {
                                editDiscount.setText(ArbDbFormat.price(Setting.discDef));
                                editDiscount.setKeyListener(null);
                            }

                            if (Setting.isRateTax) {
                                butTax.setText("%");
                            } else {
                                butTax.setText("$");
                            }

                            if (Setting.isRateDisc) {
                                butDiscount.setText("%");
                            } else {
                                butDiscount.setText("$");
                            }

                        } catch (Exception exRead) {
                            Global.addError("050", exRead);
                        } finally {
                            try {
                                if (c != null) {
                                    c.close();
                                }
                            } catch (Exception exClose) {
                                Global.addError("050", exClose);
                            }
                        }
                    }
                });
            } else {
                c.close();
            }
            reloadDetails();
        } catch (Exception e) {
            Global.addError("404", e);
        }
    }

    @Override
    public void reloadTotal() {
        try {
            if (Setting.isRateTax) {
                butTax.setText("%");
            } else {
                butTax.setText("$");
            }

            if (Setting.isRateDisc) {
                butDiscount.setText("%");
            } else {
                butDiscount.setText("$");
            }

            // Throws if orderAdapter is still null. The catch below only logs it, so both boxes
            // keep their old text.
            double total = orderAdapter.getTotal();

            double discount = editDiscount.getDouble();
            double extra = editExtra.getDouble();
            double tax = editTax.getDouble();

            editTotal.setText(ArbDbFormat.priceNone(total));

            // A zero item total clears net instead of showing the extra or tax amount on an empty
            // order.
            if (total != 0) {

                if (Setting.isRateDisc) {
                    total = total - ((total * discount) / 100);
                } else {
                    total = total - discount;
                }

                total = total + extra;

                if (Setting.isRateTax) {
                    total = total + ((total * tax) / 100);
                } else {
                    total = total + tax;
                }
                editNet.setText(ArbDbFormat.priceNone(total));

            } else {
                editNet.setText("");
            }

        } catch (Exception e) {
            Global.addError("608", e);
        }
    }

    /**
     * Discount and tax buttons only recalculate. The rate or amount mode comes from Setting, not
     * from the button.
     */
    public void clickDiscount(View v) {
        reloadTotal();
    }

    public void clickTax(View v) {
        reloadTotal();
    }

    @Override
    public void clickSave(View v) {

        if (Setting.isBillAccWeb)
            saveOrderAcc();
        else
            saveOrderPos();
    }

    /**
     * Prints only after a successful save, using orderGUID, which the save has just set to the new
     * record's id. The POS path first marks the record for printing with setPrintPos.
     */
    public void clickPrint(View v) {
        try {

            if (Setting.isBillAccWeb) {

                if (saveOrderAcc())
                    printBill(orderGUID, false, Global.userGUID);
            } else {
                if (saveOrderPos()) {
                    Global.setPrintPos(orderGUID, true);
                    printPOS(orderGUID, true, false, Global.userGUID);
                }
            }
        } catch (Exception e) {
            Global.addError("560", e);
        }
    }

    /**
     * Always saves through the POS path, whatever isBillAccWeb says. The button is hidden in
     * startSetting when accounting bills are in use.
     */
    public void clickPrintOrders(View v) {
        try {
            if (saveOrderPos()) {
                Global.printerGlobal.printOrder(this, orderGUID, null, false);
            }
        } catch (Exception e) {
            Global.addError("560", e);
        }
    }

    private class print_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    private class print_orders_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrintOrders(v);
        }
    }

    private class save_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
        }
    }

    /**
     * Copies the current web order into a new Pos row and its details, returns true on success,
     * and false when a check fails or an exception is logged. Exit order matters: the pattern
     * check returns with no message, while an empty item list or no customer shows a message
     * first.
     */
    private boolean saveOrderPos() {

        boolean isSave = false;

        try {

            if (Setting.posPatternsWeb.equals("00000000-0000-0000-0000-000000000000"))
                return false;

            if (orderAdapter.getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }

            String custGUID = editCustomers.getGUID();

            if (custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_customer);
                return false;
            }

            String tableGuid = "00000000-0000-0000-0000-000000000000";
            String customerGuid = editCustomers.getGUID();

            String notes = editNotes.getStr();
            int payType = spinnerPayment.getIndex();

            // A new id is made per save attempt, so a failed attempt leaves orderGUID pointing at
            // a record that may not exist.
            orderGUID = Global.newGuid();

            double total = orderAdapter.getTotal();
            double disc = 0, discPercent = 0, extra = 0, extraPercent = 0, tax = 0, taxPercent = 0;
            // In rate mode the stored Disc is an amount derived from the percent and DiscCelsius
            // holds the percent. In amount mode the percent stays 0. Example: total 200 at 10
            // percent gives disc 20, discPercent 10.
            if (Setting.isRateDisc) {
                discPercent = editDiscount.getDouble();
                disc = (total * discPercent) / 100;
            } else {
                disc = editDiscount.getDouble();
            }

            extra = editExtra.getDouble();

            // Only in rate-tax mode is total reduced to the amount after discount and extra before
            // tax is taken from it. Example: 200 - 20 + 5 = 185, tax at 15 percent = 27.75, and
            // the stored Total is then 185. In amount mode Total stays the raw item total.
            if (Setting.isRateTax) {
                taxPercent = editTax.getDouble();
                total = total - disc + extra;
                tax = (total * taxPercent) / 100;
            } else {
                tax = editTax.getDouble();
            }

            // Net is read from the displayed field rather than recomputed, so it reflects the last
            // reloadTotal run.
            double totalNet = editNet.getDouble();

            String date = Global.getDateNow();
            String dateTime = Global.getDateTimeNow();
            int number = getNewNumber();
            int numberDay = Global.getNumberDay(date, posPatternsGUID);
            int typeBill = 1;

            // Twenty-nine columns and twenty-nine placeholders. The binds below must follow the
            // column order exactly, since index advances by one per bind.
            String sql = " insert into Pos " +
                    " (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, " +
                    " Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, " +
                    " Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, CloseType, ModifiedDate, UserGUID) " +
                    " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            ArbDbStatement insert = Global.con().compileStatement(sql);
            int index = 1;
            insert.bindInt(index++, number);
            insert.bindInt(index++, numberDay);
            insert.bindGuid(index++, orderGUID);
            insert.bindGuid(index++, customerGuid);
            insert.bindInt(index++, 0);
            insert.bindGuid(index++, "00000000-0000-0000-0000-000000000000");
            insert.bindGuid(index++, tableGuid);
            insert.bindDate(index++, date);
            insert.bindDateTime(index++, dateTime);
            // DeliveryDate gets the current date through the date-time binder.
            insert.bindDateTime(index++, Global.getDateNow());
            insert.bindDouble(index++, total);
            insert.bindDouble(index++, totalNet);
            insert.bindDouble(index++, disc);
            insert.bindDouble(index++, discPercent);
            insert.bindDouble(index++, extra);
            insert.bindDouble(index++, extraPercent);
            insert.bindDouble(index++, tax);
            insert.bindDouble(index++, taxPercent);
            insert.bindInt(index++, 0);
            insert.bindInt(index++, typeBill);
            insert.bindInt(index++, payType);
            insert.bindStr(index++, notes);
            insert.bindGuid(index++, Setting.posPatternsWeb);
            insert.bindInt(index++, 0);
            insert.bindGuid(index++, "00000000-0000-0000-0000-000000000000");
            insert.bindGuid(index++, billWebGUID);
            insert.bindInt(index++, 0);
            insert.bindDateTime(index++, Global.getDateTimeNow());
            insert.bindGuid(index++, Global.userGUID);
            insert.executeInsert();

            // Details are written under the new orderGUID after the header exists.
            orderAdapter.saveDetails(orderGUID);

            // تغيير حالة الطلب
            setStateBill(billWebGUID, 2, R.string.mes_order_status_received);

            // The received order is removed locally only after the new record, its details and the
            // state change succeed. An exception in any earlier step skips it.
            deleteOrder();


            newRow();
            isSave = true;

        } catch (Exception ex) {
            Global.addError("560", ex);
            isSave = false;
        }
        return isSave;
    }

    /**
     * Same checks and amount rules as saveOrderPos, but creates an accounting bill under the web
     * bill pattern through AppBills instead of a Pos row.
     */
    private boolean saveOrderAcc() {
        boolean isSave = false;

        try {

            if (Setting.billPatternsWeb.equals("00000000-0000-0000-0000-000000000000"))
                return false;

            if (orderAdapter.getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }

            String customerGuid = editCustomers.getGUID();

            if (customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_customer);
                return false;
            }

            String notes = editNotes.getStr();
            int payType = spinnerPayment.getIndex();

            orderGUID = Global.newGuid();

            double total = orderAdapter.getTotal();
            double disc = 0, discPercent = 0, extra = 0, extraPercent = 0, tax = 0, taxPercent = 0;
            if (Setting.isRateDisc) {
                discPercent = editDiscount.getDouble();
                disc = (total * discPercent) / 100;
            } else {
                disc = editDiscount.getDouble();
            }

            extra = editExtra.getDouble();

            if (Setting.isRateTax) {
                taxPercent = editTax.getDouble();
                total = total - disc + extra;
                tax = (total * taxPercent) / 100;
            } else {
                tax = editTax.getDouble();
            }

            double totalNet = editNet.getDouble();

            // خيارات الدفع - Payment option
            int payment = spinnerPayment.getIndex();
            // Counter account by payment index: cash and bank read the pattern's default cash or
            // bank account, and any other index uses the customer's own account, read through
            // conSync instead of con.
            String accGUID;

            if (payment == Const.paymentCashID) {
                accGUID = Global.con().getValueGuid("BillsPatterns", "DefCashAccGUID", "GUID = '" + Setting.billPatternsWeb + "'");
            } else if (payment == Const.paymentBankID) {
                accGUID = Global.con().getValueGuid("BillsPatterns", "DefBankAccGUID", "GUID = '" + Setting.billPatternsWeb + "'");
            } else {
                accGUID = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGuid + "'");
            }

            // Whether the bill pattern posts an entry automatically. Defaults to false when the
            // value cannot be read.
            boolean isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.billPatternsWeb + "'", false);

            // Item lines are taken from the adapter in the shape createBill expects.
            ArbDbClass.BillItems[] billItems = orderAdapter.getDetails();

            // --------------------------------------------------------------------------------
            AppBills bills = new AppBills();
            bills.createBill(orderGUID, isAutoEntry, false, Setting.billPatternsWeb, Global.getDateNow(), notes, payType, customerGuid, accGUID, "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2", total, totalNet, disc, discPercent, extra, extraPercent, tax, taxPercent, 0, false, Global.userGUID, billItems, true);

            // تغيير حالة الطلب
            setStateBill(billWebGUID, 2, R.string.mes_order_status_received);

            deleteOrder();

            newRow();
            isSave = true;

        } catch (Exception ex) {
            Global.addError("560", ex);
            isSave = false;
        }
        return isSave;
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {

            editCustomers.clear();
            editDate.dateNow();
            editTime.timeNow();
            editNotes.setText("");
            reloadDetails();

            reloadTotal();

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    /**
     * Deletes the header and the items of currentGuid, the record on the card, not the new
     * orderGUID. It throws on failure so the save path reports the save as failed.
     */
    private void deleteOrder() throws Exception {
        // حذف الطلب المستقبل
        Global.con().execute("delete from OrdersWeb where GUID = '" + currentGuid + "'");
        Global.con().execute("delete from OrdersItemsWeb where ParentGUID = '" + currentGuid + "'");
    }

    @Override
    public void deleteRow() throws Exception {
        // تغيير حالة الطلب
        setStateBill(billWebGUID, -1, R.string.mes_order_status_canceled);

        Global.con().execute("delete from OrdersItemsWeb where ParentGUID = '" + currentGuid + "'");
        super.deleteRow();
    }

    @Override
    public String getSqlAdapter(String find) {
        super.getSqlAdapter(find);

        String sql = "";
        try {

            String where = "";

            // With search text, rows match on a partial customer name in the language field from
            // Global.getFieldName, or on an exact order number.
            if (!find.equals("")) {
                // escape quotes so the search text stays a literal
                String findSafe = find.replace("'", "''");

                where = " ((Customers." + Global.getFieldName() + " LIKE '%" + findSafe + "%') ";
                where += " or (OrdersWeb.Number = '" + findSafe + "') ";
                where += " ) ";
            }

            sql = " select ";
            // MSSQL limits rows with TOP here. Other engines get LIMIT at the end.
            if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += " top " + Integer.toString(Setting.showMaxSearch);
            }
            sql += " OrdersWeb.Number as Number, OrdersWeb.GUID as GUID, '' as Code,  ";

            // MSSQL and MySQL1 join the text with CONCAT. Other engines use the || operator.
            // coalesce keeps an order with no customer from giving a null Name.
            if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += " CONCAT(  OrdersWeb.Number , '/n' , substr(OrdersWeb.Date, 1, 10) ";
                sql += " , '/n' , coalesce(Customers." + Global.getFieldName() + ", '') ";
                sql += " ) ";
            } else if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MySQL1) {
                sql += " CONCAT(  OrdersWeb.Number , '/n' , substr(OrdersWeb.Date, 1, 10) ";
                sql += " , '/n' , coalesce(Customers." + Global.getFieldName() + ", '') ";
                sql += " ) ";
            } else {
                sql += "(  OrdersWeb.Number || '/n' || substr(OrdersWeb.Date, 1, 10) ";
                sql += " || '/n' || coalesce(Customers." + Global.getFieldName() + ", '') ";
                sql += " )";
            }

            sql += "  as Name ";

            sql += " from OrdersWeb ";
            sql += " left join Customers on Customers.GUID = OrdersWeb.CustomerGUID";
            if (!where.equals("")) {
                sql += " where " + where;
            }

            sql += " order by OrdersWeb.Date DESC, OrdersWeb.Number DESC ";

            if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
            }

        } catch (Exception ex) {
            Global.addError("259", ex);
        }

        return sql;
    }

    @Override
    public void clickDeleteCheck() {
        try {
            Global.addMes("clickDeleteRow");

            super.clickDeleteRow();

        } catch (Exception e) {
            Global.addError("273", e);
        }
    }

}
