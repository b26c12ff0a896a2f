/*
 * Renders a point-of-sale bill, identified by its GUID, into an ARGB bitmap. The page is sized
 * first, then fixed sections are stacked from the top down: logo, company block, bill header, item
 * lines with a tax summary, totals, balance, optional customer and barcode blocks, user, bottom
 * company block and spacing. Every draw method takes the current vertical offset and returns the
 * offset below what it drew; that returned value is the only thing passed between sections. The
 * bitmap is finally cropped to the last offset. Layout and tax state come from fields inherited
 * from PaperBillPrint and are set at the start of Excute.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Bill-specific subclass that supplies the header, totals and item queries for the Pos and
 * PosItems tables, on top of the shared drawing helpers of PaperBillPrint.
 */
public class PosPrint extends PaperBillPrint {

    /**
     * Builds the whole bill image. The inherited fields (bold, preview size, Latin names, footer
     * mode, big size) must be set before any drawing, because the draw helpers read them. The
     * canvas is allocated at pageWidth by pageHeight, which setPageHeight computes from the
     * PosItems rows of this bill; the image is then trimmed to the height actually used.
     */
    public Bitmap Excute(String guid, int size, boolean isBold, boolean isLatinName, int sizePage, int footerPrint) {

        Bitmap original;
        try {

            //set global variable
            this.isBold = isBold;
            previewSize = size;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;
            setBigSize(sizePage);

            //set page height
            String tabelName = "PosItems";
            // Must run before the bitmap is created, since pageWidth and pageHeight size the
            // canvas allocated on the next lines.
            setPageHeight(tabelName, guid);

            //create pageWidth and pageHeight
            original = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(original);

            //clean canvas
            canvas.drawColor(Color.WHITE);

            //set start Top point
            int top = 0;

            // A4 output starts one row lower so the first section is not drawn against the top
            // edge.
            if (isPrintBillA4)
                top += pageRowHeight;

            //draw logo
            top = drawLogo(canvas, top);

            //draw information company
            top = drawInformationTop(canvas, top);

            //draw header bill
            top = drawBill(guid, canvas, top);

            //draw bill details
            top = drawDetails(guid, canvas, top);

            // Totals come after the detail lines so that they start below the tax summary that
            // drawDetails appends.
            top = drawTotal(guid, canvas, top);

            top = drawBalance(canvas, top);

            //draw customer information
            if (Setting.isPrintCustInfo || Setting.isPrintCustInfoQr) {
                // The customer is looked up again by bill GUID here, rather than through the
                // customerGUID field that drawBill fills.
                String customerGUID = Global.con().getValueGuid("Pos", "CustomerGUID", "GUID = '" + guid + "'");
                top = drawCustInfo(canvas, customerGUID, top);
            }

            if (Setting.isPrintBarcodeInvoice)
                top = drawBarcode(canvas, guid, top);

            //draw user
            top = drawUser(canvas, top);

            //draw information company
            top = drawInformationBottom(canvas, top);

            // Adds the trailing space for the chosen page size; the dotted tear line below is
            // drawn only when sizePage is not 0.
            top = drawSpace(canvas, top, sizePage);

            //draw line dot
            if (sizePage != 0)
                drawLine(canvas, 0, top);

            //cut bottom
            original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), top);
        } catch (Exception e) {
            // Any exception, including the final crop when top is 0 or taller than the canvas
            // (Bitmap.createBitmap rejects both), is logged under code 606 and yields null instead
            // of a partial image.
            Global.addError("606", e);
            return null;
        }

        return original;
    }

    /**
     * Draws the bill title and the header grid: numbers, date, table or time, waiter or time,
     * customer, then notes. It returns the offset below the last drawn row. On error it logs code
     * 065 and returns however far top had advanced.
     */
    public int drawBill(String guid, Canvas canvas, int top) {
        try {
            boolean isBorder = false;

            String number = "";
            String no_daily = "";
            String date = "";
            String time = "";
            String table = "";
            String customer = "";
            String host = "";
            String notes = "";

            // Every header value defaults to an empty string, so a missing bill row leaves only
            // the title and the always-advanced grid rows on the page.
            String where = " where Pos.GUID = '" + guid + "'";

            // Left joins with coalesce turn a missing customer, table or waiter into an empty
            // string, so the bill still prints and the equals("") checks below simply skip those
            // cells.
            String sql =
                " select Pos.Number, Pos.NumberDay" +
                ", coalesce(Customers." + getFieldName() + ", '') as CustomerName" +
                ", coalesce(Tables." + getFieldName() + ", '') as TableName" +
                ", coalesce(Hosts." + getFieldName() + ", '') as HostName" +
                ", Pos.Date, Pos.DateTime, Pos.Notes" +
                ", coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID" +
                " from Pos " +
                " left join Customers on Customers.GUID = Pos.CustomerGUID " +
                " left join Tables on Tables.GUID = Pos.TableGUID " +
                " left join Hosts on Hosts.GUID = Pos.HostGUID ";

            sql += where;

            ArbDbCursor c = null;
            try {
                // Only the first row is read; at most one Pos row can match the GUID filter.
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    number = c.getStr("Number");
                    no_daily = Global.converNumberDay(c.getInt("NumberDay"));
                    date = ArbDbFormat.date(c.getDate("Date"));
                    time = ArbDbFormat.time(c.getDateTime("DateTime"));
                    customer = c.getStr("CustomerName");
                    table = c.getStr("TableName");
                    host = c.getStr("HostName");
                    notes = c.getStr("Notes");
                    // Stores the bill's customer in the inherited field for later sections.
                    customerGUID = c.getGuid("CustomerGUID");

                    // "Address2" inside the notes acts as a print flag. When the notes consist of
                    // that word alone, they are blanked so no notes row is drawn; other notes
                    // containing it are printed unchanged.
                    isPrintAddress2 = notes.indexOf("Address2") >= 0;
                    if (notes.equals("Address2"))
                        notes = "";
                }
            } finally {
                if (c != null) c.close();
            }

            // Offline bills get an F prefix on both numbers, e.g. daily number 12 prints as F12.
            if (Global.isConOffline) {
                number = "F" + number;
                no_daily = "F" + no_daily;
            }

            // The two branches draw the same cells mirrored: right-aligned text for the
            // right-to-left language, left-aligned text otherwise, with the halves swapped. isTime
            // records whether the time has been placed yet, so it appears once at most.
            if (isUseRightLang()) {

                boolean isTime = true;

                Rect title = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                // With bill numbers shown, the title is just the word and the numbers get their
                // own row; otherwise the daily number joins the title and row 1 is skipped.
                if (Setting.isShowBillNumber)
                    rectTextCenter(canvas, title, getLangName(R.string.bill), isBorder, 2f, false, false);
                else
                    rectTextCenter(canvas, title, getLangName(R.string.bill) + ": " + no_daily, isBorder, 2f, false, false);

                top += getPageRowHeightBig();

                // 1 ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                if (Setting.isShowBillNumber) {

                    // In this layout the daily number takes the left half and the full number the
                    // right half, the mirror of the other branch.
                    Rect noDaily = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, noDaily, getLangName(R.string.no_daily) + ": " + no_daily, isBorder, false);

                    Rect number2 = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, number2, getLangName(R.string.number) + ": " + number, isBorder);
                    top += pageRowHeight;
                }

                // 2 ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                if (!table.equals("")) {
                    // Time falls back into the table's cell when there is no table. For example,
                    // no table with time 10:30 puts the time here, clears isTime and skips the
                    // time-only row below.
                    Rect tableName = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, tableName, getLangName(R.string.table) + ": " + table, isBorder);
                } else if (!time.equals("")) {
                    Rect t = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, t, getLangName(R.string.time) + ": " + time, isBorder);
                    isTime = false;
                }

                if (!date.equals("")) {
                    Rect dateTxt = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, dateTxt, getLangName(R.string.acc_date) + ": " + date, isBorder);
                }

                // Rows 2 and 3 always advance top, even when all their cells were empty, so the
                // grid keeps a fixed height.
                top += pageRowHeight;

                // 3 ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                if (!host.equals("")) {
                    // The waiter's cell is the second fallback slot for the time, used only if row
                    // 2 did not already take it.
                    Rect hostName = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, hostName, getLangName(R.string.waiter) + ": " + host, isBorder);
                } else if (!time.equals("") && isTime) {
                    Rect t = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, t, getLangName(R.string.time) + ": " + time, isBorder);
                    isTime = false;
                }

                if (!customer.equals("")) {
                    Rect customerName = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, customerName, getLangName(R.string.customer) + ": " + customer, isBorder);
                }

                top += pageRowHeight;

                // If time is not empty and not yet printed
                if (!time.equals("") && isTime) {
                    // Reached only when both a table and a waiter occupy the fallback cells; the
                    // time then gets its own full-width row.
                    Rect t = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, t, getLangName(R.string.time) + ": " + time, isBorder);
                    top += pageRowHeight;
                }

                if (!notes.equals("")) {
                    Rect billNotes = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, billNotes, getLangName(R.string.notes) + ": " + notes, isBorder, true);
                    top += pageRowHeight;
                }
            }
            else {
                // Left-to-right layout: number, date, customer on the left half; daily number,
                // table or time, waiter or time on the right.
                boolean isTime = true;

                Rect title = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                if (Setting.isShowBillNumber)
                    rectTextCenter(canvas, title, getLangName(R.string.bill), isBorder, 2);
                else
                    rectTextCenter(canvas, title, getLangName(R.string.bill) + ": " + no_daily, isBorder, 2);

                top += getPageRowHeightBig();

                // 1 ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                if (Setting.isShowBillNumber) {
                    Rect number2 = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, number2, getLangName(R.string.number) + ": " + number, isBorder);

                    Rect noDaily = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, noDaily, getLangName(R.string.no_daily) + ": " + no_daily, isBorder);

                    top += pageRowHeight;
                }

                // 2 ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                if (!date.equals("")) {
                    Rect dateTxt = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, dateTxt, getLangName(R.string.acc_date) + ": " + date, isBorder);
                }

                if (!table.equals("")) {
                    Rect tableName = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, tableName, getLangName(R.string.table) + ": " + table, isBorder);
                } else if (!time.equals("")) {
                    Rect t = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, t, getLangName(R.string.time) + ": " + time, isBorder);
                    isTime = false;
                }

                top += pageRowHeight;

                // 3 ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                if (!customer.equals("")) {
                    Rect customerName = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, customerName, getLangName(R.string.customer) + ": " + customer, isBorder);
                }

                if (!host.equals("")) {
                    Rect hostName = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, hostName, getLangName(R.string.waiter) + ": " + host, isBorder);
                } else if (!time.equals("") && isTime) {
                    Rect t = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, t, getLangName(R.string.time) + ": " + time, isBorder);
                    isTime = false;
                }

                top += pageRowHeight;

                // Same rule as the other branch: a separate time row only when table and waiter
                // both filled the slots the time could use.
                if (!time.equals("") && isTime) {
                    Rect t = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, t, getLangName(R.string.time) + ": " + time, isBorder);
                    top += pageRowHeight;
                }

                if (!notes.equals("")) {
                    title = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, title, getLangName(R.string.notes) + ": " + notes, isBorder, true);
                    top += pageRowHeight;
                }
            }
        } catch (Exception e) {
            Global.addError("065", e);
        }

        // Also returned after a caught exception, so later sections continue below whatever part
        // of the header was drawn.
        return top;
    }

    /**
     * Reads the bill's summary amounts and hands them to the inherited drawTotal overload, which
     * does the drawing and returns the new offset.
     */
    public int drawTotal(String guid, Canvas canvas, int top) {
        // Declared outside the try so that the catch block can log the failing query text.
        String sql = "";
        try
        {
            // Discount and tax are read as strings because SQL formats them. They stay "0" and the
            // amounts stay 0.0 when no bill row matches.
            String disc = "0";
            String tax = "0";
            double extra = 0.0;
            double total = 0.0;
            double totalNet = 0.0;
            double payment = 0.0;

            String where = " where Pos.GUID = '" + guid + "'";
            // When a percentage (the Celsius column) is 0, the plain amount is printed. Otherwise
            // the percentage goes to sumFieldString with a "%" literal, and for tax with the tax
            // amount as a third part.
            sql =
                " select Extra, Payment, Total, TotalNet " +
                ", Case Coalesce(Pos.DiscCelsius, 0) " +
                "   When 0 then " + Global.con().convertToStr("Coalesce(Pos.Disc, 0)") +
                "   else " +
                    Global.con().sumFieldString(Global.con().convertToStr("Coalesce(Pos.DiscCelsius, 0)"), "'" + "%" + "'") +
                " end as Disc " +
                ", Case Coalesce(Pos.TaxCelsius, 0) " +
                "   When 0 then " + Global.con().convertToStr("Coalesce(Pos.Tax, 0)") +
                "   else " +
                    Global.con().sumFieldString(Global.con().convertToStr("Coalesce(Pos.TaxCelsius, 0)"), "'" + "%   '", Global.con().convertToStr("Coalesce(Pos.Tax, 0)")) +
                " end as Tax ";

            sql += " from Pos ";
            sql += where;

            ArbDbCursor c = null;
            try
            {
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    disc = c.getStr("Disc");
                    tax = c.getStr("Tax");
                    extra = c.getDouble("Extra");
                    payment = c.getDouble("Payment");
                    total = c.getDouble("Total");
                    totalNet = c.getDouble("TotalNet");
                }
            }
            finally
            {
                if (c != null) c.close();
            }

            // Delegates to the overload that takes the already-formatted values.
            top = drawTotal(canvas, top, disc, tax, extra, payment, total, totalNet);
        }
        catch (Exception ex)
        {
            // The SQL is logged beside error 096 because it is built from settings-dependent
            // connection helpers; top comes back unchanged.
            Global.addError("096", ex);
            Global.addMes(sql);
        }

        return top;
    }

    /**
     * Draws the column header, one line per item and then the tax summary. Calls must go in this
     * order: startTax resets the tax accumulation, addTax is called once per printed line, and
     * drawTax draws the result. On error it logs 067 and advances one row.
     */
    public int drawDetails(String guid, Canvas canvas, int top) {
        try {
            startTax();
            String sql;
            boolean isBorder = true;

            String where = " where PosItems.ParentGUID = '" + guid + "'";
            // Accumulation merges identical lines: same material name, unit, price and tax. Qty,
            // VAT and line total are summed. PosItems.Price is in the grouping, so the same
            // material sold at two prices stays on two lines.
            if (Setting.isAccumulationMaterialInPrinter)
            {
                // Unity 1 to 4 select Unit2 to Unit5 and their factors; any other value gives an
                // empty unit name and factor 1, meaning the base unit.
                sql =
                    " select Materials." + getFieldName() + " as MaterialName" +
                    ", sum(PosItems.Qty) as Qty, sum(PosItems.VAT) as VAT" +
                    ", sum(PosItems.Qty * PosItems.Price) as Total" +
                    "  ,PosItems.Unity as UnityID" +
                    "  ,case PosItems.Unity " +
                    "    When 1 then Materials.Unit2 " +
                    "    When 2 then Materials.Unit3 " +
                    "    When 3 then Materials.Unit4 " +
                    "    When 4 then Materials.Unit5 " +
                    "    else ''" +
                    "  end as UnityName" +
                    "  ,Materials.Unity as UnitName1" +
                    "  ,case PosItems.Unity " +
                    "    When 1 then Materials.Unit2Fact " +
                    "    When 2 then Materials.Unit3Fact " +
                    "    When 3 then Materials.Unit4Fact " +
                    "    When 4 then Materials.Unit5Fact " +
                    "    else 1" +
                    "  end as Fact " +
                    "  , Coalesce(Taxes." + getFieldName() + ", '') as TaxName" +
                    "  , Coalesce(Taxes.Price, 0) as TaxPrice" +
                    "  , Taxes.GUID as TaxGUID ";

                // Notes are selected, and grouped on, only when printing them is enabled;
                // otherwise a constant '' lets lines that differ only in notes merge.
                if (Setting.isPrintNotesBill)
                    sql += ", PosItems.Notes as Notes";
                else
                    sql += ", '' as Notes";

                sql +=
                    " from PosItems as PosItems " +
                    " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
                    " left join Taxes as Taxes on Taxes.GUID = TaxGUID ";

                sql += where;

                sql += " group by Materials." + getFieldName() + ", PosItems.Unity, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, PosItems.Price, Coalesce(Taxes." + getFieldName() + ", ''), Taxes.Price, Taxes.GUID  ";
                if (Setting.isPrintNotesBill)
                    sql += ", PosItems.Notes";
            }
            else
            {
                // Without accumulation each PosItems row becomes its own line, and notes are
                // always selected.
                sql =
                    " select Materials." + getFieldName() + " as MaterialName" +
                    ", PosItems.Qty, PosItems.VAT, (PosItems.Qty * PosItems.Price) as Total, PosItems.Notes" +
                    "  ,PosItems.Unity as UnityID" +
                    "  ,case PosItems.Unity " +
                    "    When 1 then Materials.Unit2 " +
                    "    When 2 then Materials.Unit3 " +
                    "    When 3 then Materials.Unit4 " +
                    "    When 4 then Materials.Unit5 " +
                    "    else ''" +
                    "  end as UnityName" +
                    "  ,Materials.Unity as UnitName1" +
                    "  ,case PosItems.Unity " +
                    "    When 1 then Materials.Unit2Fact " +
                    "    When 2 then Materials.Unit3Fact " +
                    "    When 3 then Materials.Unit4Fact " +
                    "    When 4 then Materials.Unit5Fact " +
                    "    else 1" +
                    "  end as Fact " +
                    "  , Coalesce(Taxes." + getFieldName() + ", '') as TaxName" +
                    "  , Coalesce(Taxes.Price, 0) as TaxPrice" +
                    "  , Taxes.GUID as TaxGUID " +
                    " from PosItems as PosItems " +
                    " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
                    " left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
                sql += where;
            }

            ArbDbCursor c = null;
            try {

                // The cursor is read twice: first to decide which optional columns exist, then to
                // draw the lines.
                c = Global.con().rawQuery(sql);
                boolean isEnableNotes = false;
                boolean isEnableUnity = false;
                boolean isEnableTax = false;

                c.moveToFirst();
                // A column is enabled if any line needs it: notes when a line has notes or a
                // non-base unit, units when any unit name is non-empty, tax when any VAT is not 0.
                while (!c.isAfterLast()) {
                    if (!c.getStr("Notes").equals("") || !c.getStr("UnityName").equals(""))
                        isEnableNotes = true;

                    if (!c.getStr("UnityName").equals(""))
                        isEnableUnity = true;

                    if (c.getDouble("VAT") != 0)
                        isEnableTax = true;

                    c.moveToNext();
                }

                // Header row, using localized captions and the same column flags as the item lines
                // so the columns line up.
                drawDetails(canvas, top, isBorder
                        , getLangName(R.string.acc_name)
                        , getLangName(R.string.qty)
                        , getLangName(R.string.price)
                        , getLangName(R.string.total)
                        , getLangName(R.string.tax)
                        , getLangName(R.string.notes)
                        , isEnableNotes
                        , isEnableTax, false, false, false);

                top += pageRowHeight;

                // Rewinds for the drawing pass.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String material = c.getStr("MaterialName");
                    double fact = c.getDouble("Fact");
                    double vat = c.getDouble("VAT");
                    // A factor of 0 is treated as 1 so the division below keeps the quantity
                    // instead of producing Infinity or NaN.
                    if (fact == 0)
                        fact = 1;

                    double price;
                    double qty = c.getDouble("Qty");
                    // The price is derived from the total over the raw quantity, with 0 when the
                    // quantity is 0. For example, Qty 6 with Total 30 gives price 5; with Fact 2
                    // the quantity then becomes 3.
                    if (qty != 0)
                        price = c.getDouble("Total") / qty;
                    else
                        price = 0;

                    qty = qty / fact;
                    String notes = c.getStr("Notes");
                    String unityName = c.getStr("UnityName");

                    // Once any line uses a non-base unit, lines without one show the base unit
                    // name so that every line states its unit.
                    if (isEnableUnity && unityName.equals("")) {
                        unityName = c.getStr("UnitName1");
                    }

                    // The unit is put into the notes text: "unity: name" when there are no notes,
                    // otherwise "name / notes".
                    if (!unityName.equals("")) {
                        if (notes.equals(""))
                            notes = getLangName(R.string.unity) + ": " + unityName;
                        else
                            notes = unityName + " / " + notes;
                    }

                    // Lines whose quantity is 0 are neither drawn nor added to the tax summary.
                    if (qty != 0) {
                        double total = qty * price;
                        String taxName = c.getStr("TaxName");
                        String taxGUID = c.getGuid("TaxGUID");
                        double taxPrice = c.getDouble("TaxPrice");

                        // Adds this line's amount (qty times price) and its VAT to the running tax
                        // summary under its tax GUID and name.
                        addTax(taxGUID, taxName, taxPrice, total, vat);

                        drawDetails(canvas, top, isBorder, material, qty, price, qty * price, taxName, notes, isEnableNotes, isEnableTax, false, false, false);
                        top += pageRowHeight;
                    }
                    c.moveToNext();
                }

                // Drawn while the cursor is still open, right after the last item line, and
                // returns the offset below the summary.
                top = drawTax(canvas, top);
            } finally {
                if (c != null) c.close();
            }
        } catch (Exception e) {
            // One row is added even on failure, so the totals that follow do not overlap what was
            // drawn.
            Global.addError("067", e);
            top += pageRowHeight;
        }

        return top;
    }
}
