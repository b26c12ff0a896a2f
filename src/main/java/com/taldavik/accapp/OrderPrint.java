/*
 * Renders an order printout for one Pos record into an Android bitmap. Excute sizes a white
 * canvas, drawBill writes the header from the Pos row and its joined customer, table and waiter,
 * and drawDetails writes one row per PosItems entry whose Printer is 0. The canvas is then cropped
 * to the y position those calls return. Each drawing method takes the current y and returns the
 * next one, so they must run in that order. drawDetails also appends each printed item GUID to
 * printOrderGUID[0] for the caller, and every failure is logged through Global.addError and
 * swallowed.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPrint extends PaperBillPrint {


    /**
     * Returns the cropped bitmap, or null when any step throws, because the catch only logs and
     * bitmap keeps its initial null.
     */
    public Bitmap Excute(String guid, String partGUID, String partName, int size, boolean isBold, boolean isLatinName, int sizePage, int footerPrint, String[] printOrderGUID) {

        Bitmap bitmap = null;
        try {
            // The options are stored in inherited fields before setBigSize, setPageHeight and the
            // drawing calls run, so those calls see this print's settings.
            this.isBold = isBold;
            previewSize = size;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;

            setBigSize(sizePage);

            setPageHeight("PosItems", guid);

            // The canvas uses pageWidth and pageHeight as they stand after setBigSize and
            // setPageHeight; the rows drawn below must fit inside that height.
            Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);

            int top = drawBill(canvas, guid, partName);
            top = drawDetails(canvas, guid, partGUID, top, printOrderGUID);
            top = drawSpace(canvas, top, sizePage);

            // Cropping to the last y drops the unused white space. Bitmap.createBitmap throws if
            // top exceeds the allocated height or is 0, which ends in the catch and a null result.
            bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);
        } catch (Exception ex) {
            Global.addError("603", ex);
        }
        return bitmap;
    }

    /**
     * Draws the header rows and returns the y position below them. On failure it returns the
     * position reached.
     */
    public int drawBill(Canvas canvas, String guid, String partName) {

        // The y position starts at the canvas top, and each drawn row adds its height to it.
        int top = 0;
        try {

            boolean isBorder = false;

            String numberDay = "";
            String dateNow = "";
            String timeNow = "";
            String tableName = "";
            String customerName = "";
            String hostName = "";
            String typeBill = "";
            String notes = "";

            String where;

            where = " where Pos.GUID = '" + guid + "' ";

            // The left joins with coalesce turn a missing customer, table or waiter into an empty
            // string. The equals("") checks below rely on that to skip those rows.
            String sql = " select Pos.NumberDay, Pos.DateTime, coalesce(Customers." + getFieldName() + ", '') as CustomerName" +
                    ", coalesce(Tables." + getFieldName() + ", '') as TableName, coalesce(Hosts." + getFieldName() + ", '') as HostName" +
                    ", TypeBill, Pos.Notes " +
                    "from Pos " +
                    " left join Customers on Customers.GUID = Pos.CustomerGUID " +
                    " left join Tables on Tables.GUID = Pos.TableGUID " +
                    " left join Hosts on Hosts.GUID = Pos.HostGUID ";

            sql += where;

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);

                c.moveToFirst();
                // With no matching Pos row every value stays empty, and the header is still drawn
                // with blank fields.
                if (!c.isAfterLast()) {

                    numberDay = Global.converNumberDay(c.getInt("NumberDay"));
                    // The printed date and time come from the current clock at print time, not
                    // from the stored Pos.DateTime.
                    dateNow = ArbDbFormat.date(Global.getDateNow());
                    timeNow = ArbDbFormat.time(Global.getDateTimeNow());
                    customerName = c.getStr("CustomerName");
                    tableName = c.getStr("TableName");
                    hostName = c.getStr("HostName");
                    // TypeBill indexes Const.itemsTypeBill, so it must lie within that array.
                    // Otherwise the exception skips the whole header and drawBill returns 0.
                    typeBill = getLangName(Const.itemsTypeBill[c.getInt("TypeBill")]);
                    notes = c.getStr("Notes");

                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // On an offline connection the daily number gets an F prefix, so a converted "12"
            // prints as "F12".
            if (Global.isConOffline) {
                numberDay = "F" + numberDay;
            }

            // Both branches draw the same rows. The right-to-left branch mirrors the two-column
            // layout: table or customer and the time go in the half starting at x = 0, and the
            // daily number and date go in the other half.
            if (isUseRightLang()) {
                Rect rectTitle = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                rectTextCenter(canvas, rectTitle, partName + ": " + typeBill, isBorder, 2);
                top += getPageRowHeightBig();

                // Table takes precedence over customer. Only one of them is shown, and the
                // customer appears only when the table name is empty.
                if (!tableName.equals("")) {
                    Rect RightTop = new Rect(0, top, (canvas.getWidth() / 2), top + pageRowHeight);
                    rectTextRight(canvas, RightTop, getLangName(R.string.table) + ": " + tableName, isBorder, true);
                } else if (!customerName.equals("")) {
                    Rect RightTop = new Rect(0, top, (canvas.getWidth() / 2), top + pageRowHeight);
                    rectTextRight(canvas, RightTop, getLangName(R.string.customer) + ": " + customerName, isBorder, true);
                }

                Rect LeftTop = new Rect((canvas.getWidth() / 2), top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, LeftTop, getLangName(R.string.no_daily) + ": " + numberDay, isBorder);
                // Only rows that are drawn advance top, so optional rows leave no gap. With a
                // waiter and no notes, top ends at one big row plus three normal rows.
                top += pageRowHeight;

                Rect RightBottom = new Rect(0, top, (canvas.getWidth() / 2), top + pageRowHeight);
                rectTextRight(canvas, RightBottom, getLangName(R.string.time) + ": " + timeNow, isBorder);

                Rect LeftBottom = new Rect((canvas.getWidth() / 2), top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, LeftBottom, getLangName(R.string.acc_date) + ": " + dateNow, isBorder);
                top += pageRowHeight;

                if (!hostName.equals("")) {
                    Rect Bottom = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, Bottom, getLangName(R.string.waiter) + ": " + hostName, isBorder);
                    top += pageRowHeight;
                }

                // Notes get a bordered box of big-row height, unlike the borderless header rows.
                if (!notes.equals("")) {
                    Rect Bottom = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                    rectTextRight(canvas, Bottom, notes, true, true);
                    top += getPageRowHeightBig();
                }
            } else {
                Rect rectTitle = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                rectTextCenter(canvas, rectTitle, partName + ": " + typeBill, isBorder, 2);
                top += getPageRowHeightBig();

                Rect RightTop = new Rect(0, top, (canvas.getWidth() / 2), top + pageRowHeight);
                rectTextLeft(canvas, RightTop, getLangName(R.string.no_daily) + ": " + numberDay, isBorder);

                if (!tableName.equals("")) {
                    Rect LeftTop = new Rect((canvas.getWidth() / 2), top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, LeftTop, getLangName(R.string.table) + ": " + tableName, isBorder, true);
                } else if (!customerName.equals("")) {
                    Rect LeftTop = new Rect((canvas.getWidth() / 2), top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, LeftTop, getLangName(R.string.customer) + ": " + customerName, isBorder, true);
                }
                top += pageRowHeight;

                Rect RightBottom = new Rect(0, top, (canvas.getWidth() / 2), top + pageRowHeight);
                rectTextLeft(canvas, RightBottom, getLangName(R.string.acc_date) + ": " + dateNow, isBorder);

                Rect LeftBottom = new Rect((canvas.getWidth() / 2), top, canvas.getWidth(), top + pageRowHeight);
                rectTextLeft(canvas, LeftBottom, getLangName(R.string.time) + ": " + timeNow, isBorder);
                top += pageRowHeight;

                if (!hostName.equals("")) {
                    Rect Bottom = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, Bottom, getLangName(R.string.waiter) + ": " + hostName, isBorder);
                    top += pageRowHeight;
                }

                if (!notes.equals("")) {
                    Rect Bottom = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                    rectTextLeft(canvas, Bottom, notes, true, true);
                    top += getPageRowHeightBig();
                }
            }
        } catch (Exception e) {
            Global.addError("060", e);
        }
        return top;
    }

    /**
     * Draws a column header and then one row per selected item, and returns the y below the last
     * row. It also extends printOrderGUID[0] with each item drawn.
     */
    public int drawDetails(Canvas canvas, String guid, String guidParts, int top, String[] printOrderGUID) {
        try {
            boolean isBorder = true;

            String nameItems = "";

            String taxName = "";
            double qtyItems = 0;
            double priceItems = 0;
            String notesItems = "";

            String guidItems = "";

            String sql = " select PosItems.GUID as GUID, Materials." + getFieldName() + " as MaterialName, PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes " +
                    " ,PosItems.Unity as UnityID " +
                    " ,case PosItems.Unity " +
                    "    When 1 then Materials.Unit2 " +
                    "    When 2 then Materials.Unit3 " +
                    "    When 3 then Materials.Unit4 " +
                    "    When 4 then Materials.Unit5 " +
                    "    else '' " +
                    " end as UnityName " +
                    " ,case PosItems.Unity " +
                    "    When 1 then Materials.Unit2Fact " +
                    "    When 2 then Materials.Unit3Fact " +
                    "    When 3 then Materials.Unit4Fact " +
                    "    When 4 then Materials.Unit5Fact " +
                    "    else 1 " +
                    " end as Fact " +
                    " , Materials.PartGUID as PartGUID " +
                    " from PosItems " +
                    " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";

            sql += " where PosItems.ParentGUID = '" + guid + "'";
            // A filter on the material's part is added only when guidParts is not the all-zero
            // GUID and department mode is off.
            if (!guidParts.equals("00000000-0000-0000-0000-000000000000") && !Setting.isPrintOrdersDepartments) {
                sql += " and Materials.PartGUID = '" + guidParts + "' ";
            }
            sql += " and PosItems.Printer = 0 ";

            if (Setting.isPrintOrdersDepartments) {
                // In department mode every part is kept. Sorting on the comparison DESC puts items
                // whose PartGUID equals guidParts first, then orders by PosItems.Number.
                sql += " order by Materials.PartGUID = '" + guidParts + "' DESC" + ", PosItems.Number ";
            }

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);

                String guidParts_Item;

                boolean isEnableNotes = false;
                boolean isEnableTax = false;

                double unityFact = 0;

                c.moveToFirst();
                // This first pass only checks whether any row has notes or a unit name, so the
                // header and every item row share the same notes-column setting.
                while (!c.isAfterLast()) {
                    if (!c.getStr("Notes").equals("") || !c.getStr("UnityName").equals("")) {
                        isEnableNotes = true;
                    }
                    c.moveToNext();
                }

                drawDetails(canvas, top, isBorder, getLangName(R.string.acc_name), getLangName(R.string.qty), getLangName(R.string.price), getLangName(R.string.total), getLangName(R.string.tax), getLangName(R.string.notes), isEnableNotes, isEnableTax, true, Setting.isPriceOrder, false);
                top += pageRowHeight;

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    guidParts_Item = c.getGuid("PartGUID");
                    guidItems = c.getGuid("GUID");
                    nameItems = c.getStr("MaterialName");

                    boolean isLine = false;
                    // In department mode, items from other parts are flagged with isLine. Because
                    // of the sort, those items follow the rows of guidParts.
                    if (!guidParts.equals("00000000-0000-0000-0000-000000000000") && Setting.isPrintOrdersDepartments) {
                        if (!guidParts_Item.equals(guidParts)) {
                            isLine = true;
                        } else {
                            isLine = false;
                        }
                    }

                    unityFact = c.getDouble("Fact");
                    // A zero factor is replaced by 1 to avoid dividing by zero.
                    if (unityFact == 0) {
                        unityFact = 1;
                    }

                    // The stored quantity is divided by the unit factor, and the price is used
                    // unchanged. For example, Qty 12 with Fact 6 and Price 3 prints quantity 2 and
                    // total 6.
                    qtyItems = c.getDouble("Qty")/ unityFact;
                    priceItems = c.getDouble("Price");
                    notesItems = c.getStr("Notes");
                    String unityName = c.getStr("UnityName");

                    // A unit name alone becomes a labelled "unit: box" note. With existing notes
                    // it becomes a prefix, as in "box / no sugar".
                    if (!unityName.equals("")) {
                        if (notesItems.equals("")) {
                            notesItems = getLangName(R.string.unity) + ": " + unityName;
                        } else {
                            notesItems = unityName + " / " + notesItems;
                        }
                    }

                    drawDetails(canvas, top, isBorder, nameItems, qtyItems, priceItems, qtyItems * priceItems, taxName, notesItems, isEnableNotes, isEnableTax, true, Setting.isPriceOrder, isLine);
                    top += pageRowHeight;
                    // The cursor advances before the append, but guidItems was read earlier, so
                    // the current item's GUID is the one added.
                    c.moveToNext();

                    // Collect the printed item GUIDs as an SQL value list
                    if (printOrderGUID[0].equals("")) {
                        // The string is never reset here, so entries from earlier calls remain,
                        // and a non-empty start gives the first item a leading comma. A null
                        // printOrderGUID[0] makes equals throw and sends control to the catch.
                        printOrderGUID[0] += " '" + guidItems + "' ";
                    } else {
                        printOrderGUID[0] += ", '" + guidItems + "' ";
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            Global.addError("061", e);
            // On failure the method advances one row, so the space drawn after this section does
            // not overlap partial rows.
            top += pageRowHeight;
        }
        return top;
    }
}
