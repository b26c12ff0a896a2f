/*
 * Renders a printable bitmap of either an entry bond or a bond, which is a Bonds row tied to an
 * entry bond and an account. Excute stores the print options and calls startSetting, which fills
 * isEntryBond, entryGUID and accountGUID. drawBond, drawDetails and drawTotal read those fields,
 * so startSetting must run before them. Each draw step takes the current vertical offset and
 * returns the offset below what it drew. The tall page bitmap is finally cropped to the last
 * offset.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BondPrint extends PaperBillPrint {

    /**
     * True when the printed GUID is itself an entry bond. False when it is a bond, whose own
     * account line is then left out of the item list and the total.
     */
    private boolean isEntryBond = true;
    private String entryGUID = "00000000-0000-0000-0000-000000000000";
    private String accountGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal. A null passes
     * through, and string concatenation then writes the text null into the query.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns null after logging code 562 if any step throws, including the final crop.
     */
    public Bitmap Excute(String Guid, int PreviewSize, boolean IsBold, boolean IsLatinName, int IsBigSize, int FooterPrint) {
        try {
            setBigSize(IsBigSize);
            isBold = IsBold;
            previewSize = PreviewSize;
            isLatinName = IsLatinName;
            footerPrint = FooterPrint;
    
            startSetting(Guid);

            // pageWidth and pageHeight are read right below, so they must be set by this point.
            setPageHeight("EntryBondsItems", Guid);

            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            int top = 0;
            top = drawLogo(canvas, top);
            top = drawInformationTop(canvas, top);
            top = drawBond(Guid, canvas, top);
            top = drawDetails(canvas, top);
            top = drawTotal(canvas, top);
            top = drawUser(canvas, top);    
            top = drawInformationBottom(canvas, top);    
            top = drawSpace(canvas, top, IsBigSize);

            // Crops to the height actually drawn. Bitmap.createBitmap throws if top is 0 or
            // exceeds the page height, and the method then returns null.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), top);
        } catch (Exception ex){
            Global.addError("562", ex);
            return null;
        }
    }

    /**
     * If Guid matches a Bonds row, its EntryGUID and AccountGUID drive the rest of the print.
     * Otherwise Guid itself is taken as the entry bond. On a query error the fields keep their
     * earlier values and code 047 is logged.
     */
    public void startSetting(String Guid) {
        String sql = " select AccountGUID, EntryGUID from Bonds where GUID = '" + escapeSql(Guid) + "' ";    
        ArbDbCursor c = null;
        
        try {
            c = Global.con().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                isEntryBond = false;
                entryGUID = c.getGuid("EntryGUID");
                accountGUID = c.getGuid("AccountGUID");
            } else {
                entryGUID = Guid;
                isEntryBond = true;
            }   
        } catch (Exception ex) {
            Global.addError("047", ex);
        } finally {
            if (c != null) {
                // A failure while closing is ignored so it cannot hide the outcome of the lookup.
                try { c.close(); } catch (Exception ex) { }
            }             
        }    
    }

    public int drawBond(String Guid, Canvas canvas, int top) {
        try {
            boolean IsBorder = false;
            String bond = "";
            String number = "";
            String date = "";
            String account = "";
            String notes = "";

            String sql = "";  
            // For an entry bond the title comes from a localized string and the account name is
            // empty, so the account cell is never drawn. The bond branch filters on the Guid
            // argument, while this branch filters on entryGUID.
            if (isEntryBond) {
                sql = " select Number, '" + getLangName(R.string.entry_bonds) + "' as BondName, '' as AccountName, Date, Notes from EntryBonds ";
                sql += " where GUID = '" + escapeSql(entryGUID) + "'";
            } else {
                // getFieldName picks the name column used for both the pattern and the account.
                sql = " select Bonds.Number, BondsPatterns." + getFieldName() + " as BondName, Accounts." + getFieldName() + " as AccountName, Bonds.Date, Bonds.Notes from Bonds ";
                sql += " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID ";
                sql += " inner join Accounts on Accounts.GUID = Bonds.AccountGUID ";
                sql += " where Bonds.GUID = '" + escapeSql(Guid) + "' ";
            }
            ArbDbCursor c = null;
                        
            try {
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                // With no matching row all values stay empty, and the title prints as ": ".
                if (!c.isAfterLast()) {
                    bond = c.getStr("BondName");
                    number = c.getStr("Number");
                    // Keeps the first ten characters, the date part when a time follows. A shorter
                    // value throws here, nothing is drawn and top comes back unchanged.
                    date = c.getDate("Date").substring(0, 10);
                    account = c.getStr("AccountName");
                    notes = c.getStr("Notes");
                }

                // In right-to-left layout the account takes the left half and the date the right
                // half, both right-aligned. The else branch mirrors this with left alignment.
                // Either way top grows by one big row, one normal row, and one more row only when
                // notes exist.
                if (isUseRightLang()) {
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                    rectTextCenter(canvas, rect, bond + ": " + number, IsBorder, 2);
                    top += getPageRowHeightBig();

                    if (!account.equals("")) {
                        rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                        rectTextRight(canvas, rect, getLangName(R.string.account) + ": " + account, IsBorder);
                    }

                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.acc_date) + ": " + date, IsBorder);
                    top += pageRowHeight;

                    if (!notes.equals("")) {
                        rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                        rectTextRight(canvas, rect, getLangName(R.string.notes) + ": " + notes, IsBorder);
                        top += pageRowHeight;
                    }
                } else {
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                    rectTextCenter(canvas, rect, bond + ": " + number, IsBorder, 2);
                    top += getPageRowHeightBig();

                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.acc_date) + ": " + date, IsBorder);

                    if (!account.equals("")) {
                        rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                        rectTextLeft(canvas, rect, getLangName(R.string.account) + ": " + account, IsBorder);
                    }
                    top += pageRowHeight;

                    if (!notes.equals("")) {
                        rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                        rectTextLeft(canvas, rect, getLangName(R.string.notes) + ": " + notes, IsBorder);
                        top += pageRowHeight;
                    }
                }                

            } finally {
                // Closing here runs even when drawing throws; the outer catch then logs 049 and
                // returns the offset reached so far.
                if (c != null) c.close();
            }

        } catch (Exception ex){
            Global.addError("049", ex);
        }
        return top;
    }

    /**
     * Sums debit and credit of the entry's items. For a bond it excludes the bond's own account
     * line, so the total matches the rows drawDetails lists.
     */
    public int drawTotal(Canvas canvas, int top) {
        try {
            double debit = 0;
            double credit = 0;

            String sql = " select sum(Debit) as Debit, sum(Credit) as Credit from EntryBondsItems ";
            sql += " where ParentGUID = '" + escapeSql(entryGUID) + "' ";
            if (!isEntryBond) {
                sql += " and AccountGUID <> '" + escapeSql(accountGUID) + "'";
            }

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    debit = c.getDouble("Debit");
                    credit = c.getDouble("Credit");
                }
                
                // An entry bond shows both sums side by side in bordered halves.
                if (isEntryBond) {
                    Rect rect = new Rect(0, top, canvas.getWidth() / 2, top + getPageRowHeightBig());
                    rectTextCenter(canvas, rect, getLangName(R.string.debit) + ": " + ArbDbFormat.price(debit), true, 1.5f, false, false);
                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + getPageRowHeightBig());
                    rectTextCenter(canvas, rect, getLangName(R.string.credit) + ": " + ArbDbFormat.price(credit), true, 1.5f, false, false);
                    // Advances by two normal rows, not by the big row height used for the boxes.
                    top += pageRowHeight * 2;
                } else {
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig());
                    // A bond shows only the net side. For example, debit 500 and credit 200 print
                    // as debit 300, and equal sums print as debit 0.
                    if (debit >= credit) {
                        rectTextCenter(canvas, rect, getLangName(R.string.debit) + ": " + ArbDbFormat.price(debit - credit), true, 1.5f, false, false);
                    } else {
                         rectTextCenter(canvas, rect, getLangName(R.string.credit) + ": " + ArbDbFormat.price(credit - debit), true, 1.5f, false, false);
                    }
                    top += pageRowHeight * 2;
                }
            } finally {
                if (c != null) c.close();
            }
        } catch (Exception ex){
            Global.addError("410", ex);
        }
        return top;
    }

    /**
     * Lists one bordered row per entry item with account name, debit, credit and notes. The same
     * bond-account exclusion as in drawTotal applies.
     */
    public int drawDetails(Canvas canvas, int top) {
        try {
            boolean IsBorder = true;
            
            String where = " where EntryBondsItems.ParentGUID = '" + escapeSql(entryGUID) + "'";
            if (!isEntryBond) {
                where += " and EntryBondsItems.AccountGUID <> '" + escapeSql(accountGUID) + "'";
            }

            String sql = " select Accounts." + getFieldName() + " as AccountName, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes  from EntryBondsItems ";
            sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
            sql += where;

            ArbDbCursor c = null;

            try {
                c = Global.con().rawQuery(sql);
                String account = "";
                double debit = 0;
                double credit = 0;
                String notes = "";
                boolean isEnableNotes = false;
                c.moveToFirst();
                // The first pass only checks whether any item has notes. That decides whether the
                // notes column appears in the header and in every row, so that all rows line up.
                while (!c.isAfterLast()) {
                    notes = c.getStr("Notes");
                    if (!notes.equals("")) isEnableNotes = true;
                    c.moveToNext();
                }
                // Header row with label strings; the row overload below takes debit and credit as
                // numbers.
                drawDetails(canvas, top, IsBorder, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), isEnableNotes);
                top += pageRowHeight;
                // Rewinds the cursor for the second pass, which draws the rows.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    account = c.getStr("AccountName");
                    debit = c.getDouble("Debit");
                    credit = c.getDouble("Credit");
                    notes = c.getStr("Notes");
                    drawDetails(canvas, top, IsBorder, account, debit, credit, notes, isEnableNotes);
                    top += pageRowHeight;
                    c.moveToNext();
                }                
            } finally {
                if (c != null) c.close();
            }
        } catch (Exception ex){
            Global.addError("412", ex);
            // On failure one row of space is still reserved so the following sections do not
            // overlap whatever was drawn.
            top += pageRowHeight;
        }
        return top;
    }

}
