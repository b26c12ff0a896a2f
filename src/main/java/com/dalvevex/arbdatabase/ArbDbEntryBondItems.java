/*
 * Turns a stored bill into the ledger lines of its accounting entry, or rewrites an entry's lines
 * from a supplied list. The public execute(billGUID) reads the bill header from Bills into the
 * instance fields. It then pulls account defaults and the line direction from the bill's
 * BillsPatterns row through setBillsPatterns, and loads the bill's items into an array. That array
 * goes to the private execute, which deletes the entry's old EntryBondsItems rows and inserts new
 * ones. The instance fields carry state between these steps, so they must run in that order. The
 * three-argument execute writes caller-provided lines and reads none of that state.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ArbDbEntryBondItems {
    /**
     * Static, so each constructor call replaces the connection used by every instance and by every
     * query in this class.
     */
    public static ArbDbSQL con;

    public ArbDbEntryBondItems(ArbDbSQL con){
        this.con = con;
    }

    /**
     * Parent entry whose lines are rewritten; while it holds the all-zero GUID the private execute
     * writes nothing.
     */
    public String entryGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Customer account from the bill; for cash bills the private execute overwrites it with
     * defCashAccGUID, and that change stays in the field.
     */
    public String accGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Notes put on the customer line, for cash bills only; callers can set it before execute.
     */
    public String notesCust = "";
    public boolean isCash = true;
    /**
     * Bill header amounts; each of discount, extra, tax and payment produces a pair of lines only
     * when non-zero, and tax is later overwritten with the getTaxIn sum.
     */
    public double total = 0, discount = 0, extra = 0, tax = 0, payment = 0;
    /**
     * Number of item rows loaded; it bounds the loops in getTaxIn and in the private execute.
     */
    public int rowCount = 0;
    //BillsPatterns
    public boolean isAutoBonds = true, isInput = true;
    /**
     * Pattern accounts; an all-zero GUID in defDiscAccGUID, defExtraAccGUID, defTaxAccGUID or
     * defCashAccGUID2 suppresses the matching pair of lines.
     */
    public String defCashAccGUID = "00000000-0000-0000-0000-000000000000", defCashAccGUID2 = "00000000-0000-0000-0000-000000000000",
            defBillAccGUID = "00000000-0000-0000-0000-000000000000", defDiscAccGUID = "00000000-0000-0000-0000-000000000000", defExtraAccGUID = "00000000-0000-0000-0000-000000000000",
            defStoreGUID = "00000000-0000-0000-0000-000000000000", defTaxAccGUID = "00000000-0000-0000-0000-000000000000";
    public int billType = 0;

    /**
     * Builds a SQL string literal by doubling each single quote and wrapping the result in quotes,
     * e.g. a'b becomes 'a''b'; a null value becomes the literal 'null' through String.valueOf.
     */
    private static String quoteStr(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Copies the first BillsPatterns row with the given GUID into the pattern fields; when none
     * matches, the fields keep their previous values. Any exception is logged with code "0145" and
     * swallowed, so execute continues with whatever defaults are already set.
     */
    private void setBillsPatterns(String billsPatternsGUID) {
        try {
            String sql = " select IsInput, IsAutoEntry," +
                    " DefPrice, DefCashAccGUID, DefStoreGUID, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, DefTaxAccGUID," +
                    " Type from BillsPatterns  where GUID = " + quoteStr(billsPatternsGUID) + "  order by Ord ";
            ArbDbCursor c = null;

            try {
                c = con.rawQuery(sql);
                c.moveToFirst();
                if (c.isAfterLast() == false) {
                    c.getInt("DefPrice");
                    isInput = c.getBool("IsInput");
                    isAutoBonds = c.getBool("IsAutoEntry");

                    // A cash account already set by the caller is kept; only the all-zero default
                    // is replaced.
                    if (defCashAccGUID.equals("00000000-0000-0000-0000-000000000000"))
                        defCashAccGUID = c.getGuid("DefCashAccGUID");

                    // The second cash account always takes the pattern's value and is the one used
                    // for first-payment lines.
                    defCashAccGUID2 = c.getGuid("DefCashAccGUID");
                    defBillAccGUID = c.getGuid("DefBillAccGUID");
                    defDiscAccGUID = c.getGuid("DefDiscAccGUID");
                    defExtraAccGUID = c.getGuid("DefExtraAccGUID");
                    defTaxAccGUID = c.getGuid("DefTaxAccGUID");
                    defStoreGUID = c.getGuid("DefStoreGUID");
                    billType = c.getInt("Type");
                }
            } finally {
                // The cursor is closed even when a read fails, before the outer catch logs the
                // error.
                if (c != null)
                    c.close();
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("0145", ex);
        }

    }

    // sum of the negative VAT values of the rows, as a positive amount
    private double getTaxIn(ArbDbClass.MaterialItems[] row) {
        double tax = 0;
        try {
            // Loops to rowCount rather than row.length; e.g. VAT values -5, 2 and -3 give 8. An
            // exception is logged as "0119" and the partial sum so far is returned.
            for (int i = 0; i < rowCount; i++)  {
                if (row[i].vat < 0)
                    tax += (row[i].vat * -1);
            }
        } catch(Exception ex) {
            ArbDbGlobal.addError("0119", ex);
        }
        return tax;
    }

    /**
     * Exceptions from the header and item queries and from the inserts propagate to the caller;
     * only those inside setBillsPatterns and getTaxIn are logged and swallowed.
     */
    public void execute(String billGUID)  throws Exception  {
        ArbDbCursor c = null;
        String billsPatternsGUID = "00000000-0000-0000-0000-000000000000";
        String sql = " select Number, EntryGUID, BillsPatternsGUID, CustAccGUID, PayType, Total, Disc, Extra, Tax, Payment" +
                " from Bills" +
                " where GUID = " + quoteStr(billGUID) + " ";
        try {
            c = con.rawQuery(sql);
            c.moveToFirst();
            // With no matching bill, the header fields keep their earlier values and
            // billsPatternsGUID stays the all-zero GUID.
            if (c.isAfterLast() == false) {
                entryGUID = c.getGuid("EntryGUID");
                accGUID = c.getGuid("CustAccGUID");
                billsPatternsGUID = c.getGuid("BillsPatternsGUID");
                // PayType 0 marks a cash bill; any other value is treated as credit.
                isCash = (c.getInt("PayType") == 0);
                total = c.getDouble("Total");
                discount = c.getDouble("Disc");
                extra = c.getDouble("Extra");
                tax = c.getDouble("Tax");
                payment = c.getDouble("Payment");
            }

        } finally {
            if (c != null)
                c.close();
        }

        try {
            setBillsPatterns(billsPatternsGUID);

            int index = -1;
            // Unity 1 to 4 picks Unit2 to Unit5 and its factor; any other value uses the base unit
            // with factor 1. Taxes are left-joined, so an item without a tax gets an empty name,
            // price 0 and type 0. Ordering by Number fixes the order of the generated item lines.
            sql = " select it.Number as Number, it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials." + ArbDbGlobal.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.VAT, it.Notes as Notes" +
                    "  ,it.Unity as UnityID" +
                    "  ,case it.Unity" +
                    "    When 1 then Materials.Unit2" +
                    "    When 2 then Materials.Unit3" +
                    "    When 3 then Materials.Unit4" +
                    "    When 4 then Materials.Unit5" +
                    "    else Materials.Unity" +
                    "  end as UnityName" +
                    "  ,case it.Unity" +
                    "    When 1 then Materials.Unit2Fact" +
                    "    When 2 then Materials.Unit3Fact" +
                    "    When 3 then Materials.Unit4Fact" +
                    "    When 4 then Materials.Unit5Fact" +
                    "    else 1" +
                    "  end as Fact" +
                    "  , Coalesce(Taxes." + ArbDbGlobal.getFieldName() + ", '') as TaxName" +
                    "  , Coalesce(Taxes.Price, 0) as TaxPrice" +
                    "  , Coalesce(Taxes.Type, 0) as TaxType" +
                    "  from BillItems as it" +
                    "  inner join Materials on Materials.GUID = MaterialGUID" +
                    "  left join Taxes on Taxes.GUID = TaxGUID" +
                    "  where it.ParentGUID = " + quoteStr(billGUID) +
                    "  order by it.Number ";

            c = con.rawQuery(sql);
            // The array is sized from the row count before reading, and index advances once per
            // row read, so each row[index] lands in its own slot.
            rowCount = c.getCountRow();
            ArbDbClass.MaterialItems[] row = new ArbDbClass.MaterialItems[rowCount];

            c.moveToFirst();
            while (c.isAfterLast() == false) {
                index++;
                row[index] = new ArbDbClass.MaterialItems();
                row[index].fact = c.getDouble("Fact");
                row[index].qty = c.getDouble("Qty");
                row[index].price = c.getDouble("Price");
                // Expresses quantity in the chosen unit: qty 12 with Fact 6 becomes 2, and a zero
                // factor leaves qty unchanged.
                if (row[index].fact != 0)
                    row[index].qty = row[index].qty / row[index].fact;

                row[index].matName = c.getStr("MaterialName");

                row[index].taxName = c.getStr("TaxName");
                row[index].taxPrice = c.getDouble("TaxPrice");
                row[index].taxType = c.getInt("TaxType");
                row[index].vat = c.getDouble("VAT");

                c.moveToNext();
            }

            // The private execute reads the header and pattern fields set above, so it must run
            // after both.
            execute(row);

        } finally {
            // Closes the items cursor; the header cursor was already closed in the first finally.
            if (c != null)
                c.close();
        }
    }

    /**
     * Writes all lines of the entry with a running Number starting at 1; each line compiles a
     * fresh statement and stamps the current time and the global user.
     */
    private void execute(ArbDbClass.MaterialItems[] row)  throws Exception  {
        if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // Old lines are removed first, so rerunning for the same bill replaces lines rather
            // than adding to them.
            String sql = "delete from EntryBondsItems where ParentGUID = " + quoteStr(entryGUID);
            con.execute(sql);

            sql = " insert into EntryBondsItems ";
            sql += " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID)";
            sql += " values";
            sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            int num = 0;

            // customer
            if (isCash)
                accGUID = defCashAccGUID;

            // The customer line pairs accGUID with the bill account for the whole total: credit
            // when isInput, debit otherwise.
            num++;
            ArbDbStatement insert = con.compileStatement(sql);
            insert.bindInt(1, num);
            insert.bindGuid(2, ArbDbGlobal.newGuid());
            insert.bindGuid(3, accGUID);
            insert.bindGuid(4, defBillAccGUID);
            if (isInput) {
                insert.bindDouble(5, 0);
                insert.bindDouble(6, total);
            } else {
                insert.bindDouble(5, total);
                insert.bindDouble(6, 0);
            }
            if (isCash)
                insert.bindStr(7, notesCust);
            else
                insert.bindStr(7, "");

            insert.bindStr(8, entryGUID);
            insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
            insert.bindGuid(10, ArbDbGlobal.userGUID);
            insert.executeInsert();


            // bills
            for (int i = 0; i < rowCount; i++) {
                // One line per item on the bill account, for qty (already divided by Fact) times
                // price, e.g. qty 2 at price 5 gives 10, on the debit side when isInput; the
                // material name goes in Notes.
                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, defBillAccGUID);
                insert.bindGuid(4, accGUID);
                if (isInput) {
                    insert.bindDouble(5, row[i].qty * row[i].price);
                    insert.bindDouble(6, 0);
                } else {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, row[i].qty * row[i].price);
                }
                insert.bindStr(7, row[i].matName);
                insert.bindGuid(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();
            }

            // discount
            if ((discount != 0) && (!defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                // This and each later pair write two mirrored lines, with account and contra
                // swapped and sides flipped; for isInput the customer side is debited with the
                // discount and the discount account credited.
                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, accGUID);
                insert.bindGuid(4, defDiscAccGUID);
                if (isInput) {
                    insert.bindDouble(5, discount);
                    insert.bindDouble(6, 0);
                } else {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, discount);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();

                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, defDiscAccGUID);
                insert.bindGuid(4, accGUID);
                if (isInput) {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, discount);
                } else {
                    insert.bindDouble(5, discount);
                    insert.bindDouble(6, 0);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();
            }

            // extra
            if ((extra != 0) && (!defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                // Extra runs opposite to discount: for isInput the customer side is credited and
                // the extra account debited.
                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, accGUID);
                insert.bindGuid(4, defExtraAccGUID);
                if (isInput) {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, extra);
                } else {
                    insert.bindDouble(5, extra);
                    insert.bindDouble(6, 0);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();

                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, defExtraAccGUID);
                insert.bindGuid(4, accGUID);
                if (isInput) {
                    insert.bindDouble(5, extra);
                    insert.bindDouble(6, 0);
                } else {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, extra);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();
            }

            // vat
            if ((tax != 0) && (!defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                // The tax pair uses the same sides as extra, with the header's tax total.
                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, accGUID);
                insert.bindGuid(4, defTaxAccGUID);
                if (isInput) {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, tax);
                } else {
                    insert.bindDouble(5, tax);
                    insert.bindDouble(6, 0);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();

                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, defTaxAccGUID);
                insert.bindGuid(4, accGUID);
                if (isInput) {
                    insert.bindDouble(5, tax);
                    insert.bindDouble(6, 0);
                } else {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, tax);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();
            }

            // first payment
            if ((payment != 0) && (!defCashAccGUID2.equals("00000000-0000-0000-0000-000000000000"))) {
                // Written only when the pattern gives a second cash account; both lines carry the
                // localized first-payment text as notes, and for isInput the customer side is
                // debited.
                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, accGUID);
                insert.bindGuid(4, defCashAccGUID2);
                if (isInput) {
                    insert.bindDouble(5, payment);
                    insert.bindDouble(6, 0);
                } else {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, payment);
                }
                insert.bindStr(7, ArbDbGlobal.getLang(R.string.first_payment));
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();

                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, defCashAccGUID2);
                insert.bindGuid(4, accGUID);
                if (isInput) {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, payment);
                } else {
                    insert.bindDouble(5, payment);
                    insert.bindDouble(6, 0);
                }
                insert.bindStr(7, ArbDbGlobal.getLang(R.string.first_payment));
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();
            }

            // vatIn
            tax = getTaxIn(row);
            // tax now holds the getTaxIn sum, replacing the header value in the field; for isInput
            // the tax account line is credited and the customer line debited.
            if ((tax != 0) && (!defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, defTaxAccGUID);
                insert.bindGuid(4, accGUID);
                if (isInput) {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, tax);
                } else {
                    insert.bindDouble(5, tax);
                    insert.bindDouble(6, 0);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();

                num++;
                insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, accGUID);
                insert.bindGuid(4, defTaxAccGUID);
                if (isInput) {
                    insert.bindDouble(5, tax);
                    insert.bindDouble(6, 0);
                } else {
                    insert.bindDouble(5, 0);
                    insert.bindDouble(6, tax);
                }
                insert.bindStr(7, "");
                insert.bindStr(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();
            }
        }
    }

    /**
     * Rewrites the lines of the given entry from caller-supplied items, using the rowCount
     * argument instead of the field; the parameter shadows the entryGUID field, which is left
     * unchanged.
     */
    public void execute(String entryGUID, ArbDbClass.BondItems[] bondItems, int rowCount)  throws Exception  {
        String sql = "delete from EntryBondsItems where ParentGUID = " + quoteStr(entryGUID);
        con.execute(sql);

        sql = " insert into EntryBondsItems ";
        sql += " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID)";
        sql += " values";
        sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        int i, num = 0;
        // add debit
        for (i = 0; i < rowCount; i++) {
            // Items with a non-zero debit are written first, then items with a non-zero credit, so
            // for A debit 100 and B credit 100, A gets Number 1 and B Number 2; an item with both
            // amounts zero is skipped.
            if (bondItems[i].debit != 0) {
                num++;
                ArbDbStatement insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, bondItems[i].accGUID);
                insert.bindGuid(4, bondItems[i].contraGUID);
                insert.bindDouble(5, bondItems[i].debit);
                insert.bindDouble(6, bondItems[i].credit);
                insert.bindStr(7, bondItems[i].notes);
                insert.bindGuid(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();
            }
        }

        // add credit
        for (i = 0; i < rowCount; i++) {
            // An item with both debit and credit non-zero is written again here, and each copy
            // carries both amounts.
            if (bondItems[i].credit != 0) {
                num++;
                ArbDbStatement insert = con.compileStatement(sql);
                insert.bindInt(1, num);
                insert.bindGuid(2, ArbDbGlobal.newGuid());
                insert.bindGuid(3, bondItems[i].accGUID);
                insert.bindGuid(4, bondItems[i].contraGUID);
                insert.bindDouble(5, bondItems[i].debit);
                insert.bindDouble(6, bondItems[i].credit);
                insert.bindStr(7, bondItems[i].notes);
                insert.bindGuid(8, entryGUID);
                insert.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
                insert.bindGuid(10, ArbDbGlobal.userGUID);
                insert.executeInsert();
            }
        }
    }
}
