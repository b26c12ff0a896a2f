/*
 * Renders a stored bill as a receipt bitmap, using the drawing helpers inherited from
 * PaperBillPrint. Excute sets the style fields, sizes a white canvas and calls the section
 * painters in order. Each painter takes the current vertical offset and returns the offset below
 * what it drew, and the final offset crops the image. drawBill must run before drawDetails because
 * it sets isTax, which drawDetails reads. The isMarge flag switches to a margin layout, with items
 * grouped under part subtotals and balance lines added after the totals.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Arrays;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BillPrint extends PaperBillPrint {

    /**
     * Returns the cropped receipt image, or null when a step throws here. drawBill, drawDetails
     * and drawTotal catch their own errors and return the offset they reached, so a failure inside
     * them is logged while the rest of the page is still drawn.
     */
    public Bitmap Excute(String GUID, int size, boolean isBold, boolean isLatinName, int sizePage, int footerPrint, boolean isMarge) {

        try {
            setBigSize(sizePage);

            this.isBold = isBold;
            previewSize = size;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;

            // The bitmap is allocated at the height computed here from the bill's BillItems rows,
            // and everything drawn has to fit within it.
            setPageHeight("BillItems", GUID);

            Bitmap bmOverlay = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawColor(Color.WHITE);

            int top = 0;

            top = drawLogo(canvas, top);

            top = drawInformationTop(canvas, top);

            top = drawBill(GUID, canvas, top, isMarge);

            top = drawDetails(GUID, canvas, top, isMarge);

            top = drawTotal(GUID, canvas, top, isMarge);

            top = drawBalance(canvas, top);

            // Customer information is printed when either the plain or the QR customer setting is
            // on. The customer GUID is read from the bill row.
            if (Setting.isPrintCustInfo || Setting.isPrintCustInfoQr) {
                String custGUID = Global.con().getValueGuid("Bills", "CustGUID", "GUID = '" + GUID + "'");
                top = drawCustInfo(canvas, custGUID, top);
            }

            if (Setting.isPrintBarcodeInvoice) {
                top = drawBarcode(canvas, GUID, top);
            }

            top = drawUser(canvas, top);

            top = drawInformationBottom(canvas, top);

            top = drawSpace(canvas, top, sizePage);

            // Cropping to the final offset removes unused space at the bottom. Bitmap.createBitmap
            // throws if that offset is zero or exceeds the page height, which lands in the catch
            // and returns null.
            return Bitmap.createBitmap(bmOverlay, 0, 0, bmOverlay.getWidth(), top);
        } catch (Exception e) {
            Global.addError("144", e);
            return null;
        }
    }

    /**
     * Draws the bill header: title, number, payment type, date, customer or account, and notes. It
     * also stores isTax, customerGUID and isPrintAddress2 on the instance. Returns the offset
     * below the last row, or the offset reached when an error is logged.
     */
    public int drawBill(String GUID, Canvas canvas, int top, boolean isMarge) {
        try {

            boolean isBorder = false;

            String billName = "";
            String number = "";
            String payment = "";
            String date = "";
            String customerName = "";
            String accountName = "";
            String notes = "";

            // Only the first row for this GUID is read. When none is found, the header still
            // prints its labels with empty values.
            String fromDate = " where Bills.GUID = '" + GUID + "'";

            String sql = " select Bills.Number, Bills.PayType, BillsPatterns.IsInput, BillsPatterns." + getFieldName() + " as BillName ";
            sql += ", coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Accounts." + getFieldName() + ", '') as AccountName ";
            // The left joins with coalesce give an empty customer or account name, and the
            // all-zero customer GUID, when the bill has none.
            sql += ", Bills.Date, Bills.Notes, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, DefTaxAccGUID ";
            sql += " from Bills ";

            sql += " inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID ";
            sql += " left join Customers on Customers.GUID = Bills.CustGUID ";
            sql += " left join Accounts on Accounts.GUID = Bills.CustAccGUID ";

            sql += fromDate;

            ArbDbCursor cursor = null;

            try {
                cursor = Global.con().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // The bill counts as taxed when DefTaxAccGUID is anything other than the
                    // all-zero GUID.
                    isTax = !cursor.getGuid("DefTaxAccGUID").equals("00000000-0000-0000-0000-000000000000");

                    billName = cursor.getStr("BillName");
                    if (isMarge) billName = getLangName(R.string.bill_margins);

                    number = cursor.getStr("Number");

                    int payType = cursor.getInt("PayType");
                    // PayType is used as an index into Const.itemsPayment. A value outside that
                    // array throws, and the header is skipped with error 048.
                    payment = Global.getLang(Const.itemsPayment[payType]);
                    // Keeps the first ten characters of the date text.
                    date = cursor.getDate("Date").substring(0, 10);
                    customerName = cursor.getStr("CustomerName");
                    accountName = cursor.getStr("AccountName");
                    notes = cursor.getStr("Notes");
                    customerGUID = cursor.getGuid("CustomerGUID");

                    // Address2 anywhere in the notes turns on isPrintAddress2. When the notes are
                    // exactly Address2, they are cleared so the marker itself is not printed.
                    isPrintAddress2 = notes.indexOf("Address2") >= 0;
                    if (notes.equals("Address2")) notes = "";
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The right-to-left layout puts payment and customer on the left half and number and
            // date on the right half, with right-aligned text. The other branch swaps the halves
            // and left-aligns. Rows use pageRowHeight, except the title, which uses the larger row
            // height.
            if (isUseRightLang()) {
                Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                rectTextCenter(canvas, rect, billName, isBorder, 2);
                top += getPageRowHeightBig();

                rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextRight(canvas, rect, getLangName(R.string.payment) + ": " + payment, isBorder);
                rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, rect, getLangName(R.string.number) + ": " + number, isBorder);
                top += pageRowHeight;

                rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                // An empty customer name, as the coalesce gives when no customer is linked, shows
                // the account name instead.
                if (customerName.equals("")) {
                    rectTextRight(canvas, rect, getLangName(R.string.account) + ": " + accountName, isBorder);
                } else {
                    rectTextRight(canvas, rect, getLangName(R.string.customer) + ": " + customerName, isBorder);
                }
                rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, rect, getLangName(R.string.acc_date) + ": " + date, isBorder);
                top += pageRowHeight;

                // The notes row is added only for non-empty notes, so without notes top advances
                // by one row less.
                if (!notes.equals("")) {
                    rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder);
                    top += pageRowHeight;
                }
            } else {
                Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                rectTextCenter(canvas, rect, billName, isBorder, 2);
                top += getPageRowHeightBig();

                rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextLeft(canvas, rect, getLangName(R.string.number) + ": " + number, isBorder);
                rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextLeft(canvas, rect, getLangName(R.string.payment) + ": " + payment, isBorder);
                top += pageRowHeight;

                rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextLeft(canvas, rect, getLangName(R.string.acc_date) + ": " + date, isBorder);
                rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                if (customerName.equals("")) {
                    rectTextLeft(canvas, rect, getLangName(R.string.account) + ": " + accountName, isBorder);
                } else {
                    rectTextLeft(canvas, rect, getLangName(R.string.customer) + ": " + customerName, isBorder);
                }
                top += pageRowHeight;

                if (!notes.equals("")) {
                    rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder);
                    top += pageRowHeight;
                }
            }
        } catch (Exception e) {
            Global.addError("048", e);
        }

        return top;
    }

    /**
     * Draws the item table in two passes over one cursor. The first pass decides whether the notes
     * and tax columns are shown and, in margin mode, totals quantity and value per part. The
     * second pass draws a subtotal row before each part and one row per item, and feeds each line
     * to addTax before the optional tax table.
     */
    public int drawDetails(String GUID, Canvas canvas, int top, boolean isMarge) {
        try {

            startTax();

            boolean isBorder = true;

            startTax();

            String fromDate = " where BillItems.ParentGUID = '" + GUID + "'";

            String sql = " select Materials." + getFieldName() + " as MaterialName ";
            sql += ", BillItems.Qty, BillItems.VAT, BillItems.Price, BillItems.Notes  ";
            sql += ",BillItems.Unity as UnityID  ";
            // Unity values 1 to 4 select Unit2 to Unit5 and their factors. Any other value,
            // including 0, gives an empty unit name and a factor of 1.
            sql += ",case BillItems.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else ''  end as UnityName  ";
            sql += ",case BillItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact  ";
            sql += ", Coalesce(Taxes." + getFieldName() + ", '') as TaxName ";
            sql += " , Coalesce(Taxes.Price, 0) as TaxPrice  ";
            sql += " , Taxes.GUID as TaxGUID  ";
            sql += " , Coalesce(Parts." + getFieldName() + ", '') as PartName ";
            sql += " from BillItems ";

            sql += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";
            sql += " left join Taxes on Taxes.GUID = TaxGUID ";
            sql += " left join Parts on Parts.GUID = Materials.PartGUID ";

            sql += fromDate;

            sql = "" + sql;

            // Margin mode orders by part name first so that rows of the same part are adjacent,
            // which the part grouping below depends on.
            if (isMarge) {
                sql += " order by Parts." + getFieldName() + ", BillItems.Number";
            } else {
                sql += " order by BillItems.Number";
            }

            ArbDbCursor cursor = null;

            try {
                cursor = Global.con().rawQuery(sql);

                boolean isEnableNotes = false;
                boolean isEnableTax = false;

                String holdPart = "-";
                int indexPart = -1;
                double[] qtyParts = new double[100];
                double[] totalParts = new double[100];

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The notes column is enabled when any item has notes or a unit name, and the
                    // tax column when any item has nonzero VAT.
                    if (!cursor.getStr("Notes").equals("") || !cursor.getStr("UnityName").equals("")) {
                        isEnableNotes = true;
                    }

                    if (cursor.getDouble("VAT") != 0) {
                        isEnableTax = true;
                    }

                    if (isMarge) {
                        double fact = cursor.getDouble("Fact");
                        // A zero factor is treated as 1 to avoid dividing by zero. Quantities are
                        // shown in the chosen unit: Qty 24 with Fact 12 becomes 2, and at price 5
                        // adds 10 to the part total.
                        if (fact == 0) fact = 1;
                        double qty = cursor.getDouble("Qty") / fact;
                        double price = cursor.getDouble("Price");

                        // holdPart starts as "-", so the first row opens a group. Each change of
                        // part name opens the next slot and resets it.
                        if (!holdPart.equals(cursor.getStr("PartName"))) {
                            holdPart = cursor.getStr("PartName");
                            indexPart++;
                            // The per-part arrays start with 100 slots and double when a bill has
                            // more parts.
                            if (indexPart >= qtyParts.length) {
                                qtyParts = Arrays.copyOf(qtyParts, qtyParts.length * 2);
                                totalParts = Arrays.copyOf(totalParts, totalParts.length * 2);
                            }
                            qtyParts[indexPart] = 0;
                            totalParts[indexPart] = 0;
                        }

                        qtyParts[indexPart] += qty;
                        totalParts[indexPart] += qty * price;
                    }

                    cursor.moveToNext();
                }

                // The header row is drawn only after the first pass, because it needs the final
                // column flags.
                drawDetails(canvas, top, isBorder, getLangName(R.string.acc_name)
                        , getLangName(R.string.qty), getLangName(R.string.price), getLangName(R.string.total)
                        , getLangName(R.string.tax), getLangName(R.string.notes)
                        , isEnableNotes, isEnableTax, false, false, false);
                top += pageRowHeight;

                String holdPart1 = "-";
                int indexPart1 = -1;
                // Rewinds the cursor for the drawing pass.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (isMarge) {
                        // indexPart1 follows the same part changes, in the same order, as the
                        // first pass, so it selects the totals computed there. Each part gets a
                        // half-row gap and an unbordered summary row with its quantity and total.
                        if (!holdPart1.equals(cursor.getStr("PartName"))) {
                            holdPart1 = cursor.getStr("PartName");
                            indexPart1++;

                            top += pageRowHeight / 2;

                            drawDetails(canvas, top, false, holdPart1
                                    , ArbDbFormat.qty(qtyParts[indexPart1]), "", ArbDbFormat.qty(totalParts[indexPart1])
                                    , "", "", isEnableNotes, isEnableTax, false, false, false);
                            top += pageRowHeight;
                        }
                    }

                    String material = cursor.getStr("MaterialName");
                    double fact = cursor.getDouble("Fact");
                    if (fact == 0) fact = 1;

                    double vat = cursor.getDouble("VAT");
                    double qty = cursor.getDouble("Qty") / fact;
                    double price = cursor.getDouble("Price");
                    String notes = cursor.getStr("Notes");
                    String unityName = cursor.getStr("UnityName");

                    String taxName = cursor.getStr("TaxName");
                    double taxPrice = cursor.getDouble("TaxPrice");
                    String taxGUID = cursor.getGuid("TaxGUID");

                    double total = qty * price;

                    // Each item's line value and VAT go to addTax, and drawTax draws the result
                    // after the last row when the bill is taxed.
                    addTax(taxGUID, taxName, taxPrice, total, vat);

                    // The unit name is merged into the notes. With no notes it becomes the unity
                    // label plus the name; otherwise it is the name, a slash and the notes.
                    if (!unityName.equals("")) {
                        if (notes.equals("")) {
                            notes = getLangName(R.string.unity) + ": " + unityName;
                        } else {
                            notes = unityName + " / " + notes;
                        }
                    }

                    drawDetails(canvas, top, isBorder
                            , material, qty, price, qty * price, taxName
                            , notes, isEnableNotes, isEnableTax, false, false, false);
                    top += pageRowHeight;

                    cursor.moveToNext();
                }

                if (isTax) {
                    top = drawTax(canvas, top);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Global.addError("412", e);
        }

        return top;
    }

    /**
     * Reads the bill's discount, tax, extra, payment, total and net total and draws them through
     * the inherited drawTotal overload. In margin mode it then adds box, bank and bond balance
     * lines. Returns the offset after the last line, or the offset reached when an error is logged
     * under 413.
     */
    public int drawTotal(String GUID, Canvas canvas, int top, boolean isMarge) {
        try {

            String Discount = "0";
            String tax = "0";
            double extra = 0;
            double total = 0;
            double totalNet = 0;
            double cash = 0;

            String fromDate = " where Bills.GUID = '" + GUID + "'";

            String sql = " select Extra, Total, TotalNet, Payment ";

            // The discount comes back as text. It is the plain Disc amount when DiscCelsius is 0
            // or null; otherwise it is DiscCelsius combined with a '%' literal through
            // sumFieldString. Tax follows the same rule and adds the Tax amount after the
            // percentage.
            sql += ", Case Coalesce(Bills.DiscCelsius, 0) ";
            sql += "   When 0 then " + Global.con().convertToStr("Coalesce(Bills.Disc, 0)");
            sql += "   else " +
                    Global.con().sumFieldString(Global.con().convertToStr("Coalesce(Bills.DiscCelsius, 0)"), "'%'");

            sql += " end as Disc ";

            sql += ", Case Coalesce(Bills.TaxCelsius, 0) ";
            sql += "   When 0 then " + Global.con().convertToStr("Coalesce(Bills.Tax, 0)");
            sql += "   else " +
                    Global.con().sumFieldString(Global.con().convertToStr("Coalesce(Bills.TaxCelsius, 0)"), "'%   '", Global.con().convertToStr("Coalesce(Bills.Tax, 0)"));
            sql += " end as Tax ";

            sql += " from Bills ";

            sql += fromDate;

            ArbDbCursor cursor = null;

            try {
                cursor = Global.con().rawQuery(sql);

                cursor.moveToFirst();
                // When no bill row is found, the defaults stay: "0" for discount and tax, and 0
                // for the amounts.
                if (!cursor.isAfterLast()) {
                    Discount = cursor.getStr("Disc");
                    tax = cursor.getStr("Tax");

                    extra = cursor.getDouble("Extra");
                    cash = cursor.getDouble("Payment");
                    total = cursor.getDouble("Total");
                    totalNet = cursor.getDouble("TotalNet");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            top = drawTotal(canvas, top, Discount, tax, extra, cash, total, totalNet);

            if (isMarge) {

                boolean isBorder = false;

                // These balances come from Global.act, not from this bill. Each line appears only
                // when its balance is nonzero, and an account missing from Accounts prints with an
                // empty name.
                double balanceBox = Global.act.getBalanceBox();
                double balanceBank = Global.act.getBalanceBank();
                double balancePOS = Global.act.getBalanceBondsPOS();

                if (balanceBox != 0) {
                    String name = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Setting.accountBox + "'", "");
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                    rectTextCenter(canvas, rect, name + ": " + ArbDbFormat.price(balanceBox), isBorder, 2f, false, false);
                    top += getPageRowHeightBig();
                }

                if (balanceBank != 0) {
                    String name = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Setting.accountBank + "'", "");
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                    rectTextCenter(canvas, rect, name + ": " + ArbDbFormat.price(balanceBank), isBorder, 2f, false, false);
                    top += getPageRowHeightBig();
                }

                if (balancePOS != 0) {
                    // The bonds line uses a translated label instead of an account name.
                    String name = Global.getLang(R.string.bonds);
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                    rectTextCenter(canvas, rect, name + ": " + ArbDbFormat.price(balancePOS), isBorder, 2f, false, false);
                    top += getPageRowHeightBig();
                }
            }
        } catch (Exception e) {
            Global.addError("413", e);
        }
        return top;
    }
}
