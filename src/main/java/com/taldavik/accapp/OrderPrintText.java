/*
 * Builds the same order printout as a list of ArbPrinterClass.PrintText entries for text printers.
 * Excute passes a 1000-slot buffer and a last-used index through drawBill and then drawDetails,
 * and each call appends entries and returns the new index. Excute then copies exactly the filled
 * slots into the result. drawDetails also records printed item GUIDs in printOrderGUID[0], and
 * when a POS screen is given it marks each item and then refreshes that screen.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprint.ArbPrinterClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPrintText extends PaperBillPrintText {


    /**
     * Returns the trimmed entry array, or null when an exception reaches this catch.
     */
    public ArbPrinterClass.PrintText[] Excute(String guid, String guidParts, String partName, POS posRest, String[] printOrderGUID) {

        ArbPrinterClass.PrintText[] PrintTexts = null;
        try {

            ArbPrinterClass.PrintText[] billText = new ArbPrinterClass.PrintText[1000];

            // num is the index of the last filled slot, so -1 means nothing is written yet, and
            // every append increments num before assigning.
            int num = -1;

            num = drawBill(billText, guid, partName, num);
            num = drawDetails(billText, guid, guidParts, num, posRest, printOrderGUID);

            // Copies slots 0 to num. For example, a final num of 7 yields an array of 8 entries.
            PrintTexts = new ArbPrinterClass.PrintText[num + 1];
            for (int i = 0; i < PrintTexts.length; i++) {
                PrintTexts[i] = billText[i];
            }
        } catch (Exception ex) {
            Global.addError("604", ex);
        }
        return PrintTexts;
    }

    /**
     * Appends header lines after slot num and returns the new last index. On failure it returns the
     * last index reached, so detail lines follow the header lines already written.
     */
    public int drawBill(ArbPrinterClass.PrintText[] billText, String guid, String partName, int num) {

        try {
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

            // As in the bitmap header, coalesce maps missing joined names to empty strings, so the
            // optional lines below can be skipped.
            String sql = " select Pos.NumberDay, Pos.DateTime, coalesce(Customers." + Global.getFieldName() + ", '') as CustomerName" +
                    ", coalesce(Tables." + Global.getFieldName() + ", '') as TableName, coalesce(Hosts." + Global.getFieldName() + ", '') as HostName" +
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
                if (!c.isAfterLast()) {

                    numberDay = c.getStr(c.getColumnIndex("NumberDay"));
                    dateNow = ArbDbFormat.date(Global.getDateNow());
                    timeNow = ArbDbFormat.time(Global.getDateTimeNow());
                    customerName = c.getStr("CustomerName");
                    tableName = c.getStr(c.getColumnIndex("TableName"));
                    hostName = c.getStr("HostName");
                    typeBill = getLangName(Const.itemsTypeBill[c.getInt("TypeBill")]);
                    notes = c.getStr("Notes");

                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            num += 1;
            billText[num] = new ArbPrinterClass.PrintText();
            // In right-to-left mode the title and name are swapped, so the bill type and the part
            // name print in mirrored order.
            if (Setting.isUseRightLang) {
                billText[num].title = typeBill;
                billText[num].name = partName;
            } else {
                billText[num].title = partName;
                billText[num].name = typeBill;
            }
            // The title line is centred, large, and carries isEnter, unlike the aligned
            // label/value lines that follow.
            billText[num].type = ArbPrinterClass.TypePrintText.Center;
            billText[num].isBig = true;
            billText[num].isEnter = true;

            num += 1;
            billText[num] = new ArbPrinterClass.PrintText();
            billText[num].title = Global.getLang(R.string.no_daily);
            billText[num].name = numberDay;
            billText[num].type = alignment();

            num += 1;
            billText[num] = new ArbPrinterClass.PrintText();
            billText[num].title = Global.getLang(R.string.acc_date);
            billText[num].name = dateNow;
            billText[num].type = alignment();

            num += 1;
            billText[num] = new ArbPrinterClass.PrintText();
            billText[num].title = Global.getLang(R.string.time);
            billText[num].name = timeNow;
            billText[num].type = alignment();

            // Unlike the bitmap header, customer and table can both appear here, in the order
            // customer, table, waiter, notes.
            if (!customerName.equals("")) {
                num += 1;
                billText[num] = new ArbPrinterClass.PrintText();
                billText[num].title = Global.getLang(R.string.customer);
                billText[num].name = customerName;
                billText[num].type = alignment();
            }

            if (!tableName.equals("")) {
                num += 1;
                billText[num] = new ArbPrinterClass.PrintText();
                billText[num].title = Global.getLang(R.string.table);
                billText[num].name = tableName;
                billText[num].type = alignment();
            }

            if (!hostName.equals("")) {
                num += 1;
                billText[num] = new ArbPrinterClass.PrintText();
                billText[num].title = Global.getLang(R.string.waiter);
                billText[num].name = hostName;
                billText[num].type = alignment();
            }

            if (!notes.equals("")) {
                num += 1;
                billText[num] = new ArbPrinterClass.PrintText();
                billText[num].title = Global.getLang(R.string.notes);
                billText[num].name = notes;
                billText[num].type = alignment();
            }
        } catch (Exception e) {
            Global.addError("063", e);
            return num;
        }
        return num;
    }

    /**
     * Appends a two-entry column header and then the entries for each selected item, and returns
     * the last index written.
     */
    public int drawDetails(ArbPrinterClass.PrintText[] billText, String guid, String guidParts, int num, POS posRest, String[] printOrderGUID) {
        try {

            String nameItems = "";
            String guidItems = "";

            double qtyItems = 0;
            double priceItems = 0;
            String notesItems = "";
            String unityName = "";

            num += 1;
            billText[num] = new ArbPrinterClass.PrintText();
            billText[num].title = Global.getLang(R.string.acc_name);
            billText[num].name = Global.getLang(R.string.total);
            billText[num].type = alignmentMat();
            billText[num].isLine = true;

            num += 1;
            // This entry has no text and only isLine set, to separate the header from the items.
            billText[num] = new ArbPrinterClass.PrintText();
            billText[num].isLine = true;

            String sql = " select PosItems.GUID as GUID, Materials." + Global.getFieldName() + " as MaterialName, PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes " +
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
                    " from PosItems " +
                    " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";

            sql += " where PosItems.ParentGUID = '" + guid + "'";
            // The part filter follows the same condition as the bitmap version, but department
            // mode has no sort order here.
            if (!guidParts.equals("00000000-0000-0000-0000-000000000000") && !Setting.isPrintOrdersDepartments) {
                sql += " and Materials.PartGUID = '" + guidParts + "' ";
            }
            sql += " and PosItems.Printer = 0 ";

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);

                double unityFact = 0;

                c.moveToFirst();
                while (!c.isAfterLast()) {

                    guidItems = c.getGuid(c.getColumnIndex("GUID"));
                    nameItems = c.getStr(c.getColumnIndex("MaterialName"));

                    unityFact = c.getDouble(c.getColumnIndex("Fact"));
                    if (unityFact == 0) {
                        unityFact = 1;
                    }

                    // Quantity is divided by the unit factor, with zero treated as 1. Qty 12 with
                    // Fact 6 and Price 3 gives an entry "2 X 3" with total 6, formatted by
                    // ArbDbFormat.
                    qtyItems = c.getDouble(c.getColumnIndex("Qty")) / unityFact;
                    priceItems = c.getDouble(c.getColumnIndex("Price"));
                    notesItems = c.getStr(c.getColumnIndex("Notes"));
                    unityName = c.getStr(c.getColumnIndex("UnityName"));

                    if (!unityName.equals("")) {
                        if (notesItems.equals("")) {
                            notesItems = Global.getLang(R.string.unity) + ": " + unityName;
                        } else {
                            notesItems = unityName + " / " + notesItems;
                        }
                    }

                    // Each item produces two entries, name with total and then quantity times
                    // price, plus a third when notes exist.
                    num += 1;
                    billText[num] = new ArbPrinterClass.PrintText();
                    billText[num].title = nameItems;
                    billText[num].name = ArbDbFormat.price(qtyItems * priceItems);
                    billText[num].type = alignmentMat();

                    num += 1;
                    billText[num] = new ArbPrinterClass.PrintText();
                    billText[num].title = ArbDbFormat.qty(qtyItems) + " X " + ArbDbFormat.price(priceItems);
                    billText[num].type = alignmentMat();
                    if (!notesItems.equals("")) {
                        num += 1;
                        // The notes entry sets only a title and keeps the default type of a new
                        // PrintText.
                        billText[num] = new ArbPrinterClass.PrintText();
                        billText[num].title = notesItems;
                    }
                    c.moveToNext();

                    // Collect the printed item GUIDs as an SQL value list
                    if (printOrderGUID[0].equals("")) {
                        // This uses the same comma-separated accumulation as the bitmap version,
                        // and guidItems still holds the row read before moveToNext.
                        printOrderGUID[0] += " '" + guidItems + "' ";
                    } else {
                        printOrderGUID[0] += ", '" + guidItems + "' ";
                    }
                    if (posRest != null) {
                        // Each printed item is marked on the POS screen one at a time, inside the
                        // loop.
                        posRest.setOrderPrinter(guidItems);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // The POS screen is refreshed once after the cursor is closed. If the loop throws,
            // this step is skipped.
            if (posRest != null) {
                posRest.refreshDetails();
                posRest.startChangeCard();
            }
        } catch (Exception e) {
            // The index reached is still returned, so entries written before the failure are kept
            // by Excute.
            Global.addError("064", e);
        }
        return num;
    }
}
