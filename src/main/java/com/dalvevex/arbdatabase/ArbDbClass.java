/*
 * Plain data holders passed between the database screens and their queries. Every field is public
 * and starts at the Java default (0, false or null), except BillItems.notes, which starts as an
 * empty string. Only ArRow and MaterialItems have methods, and each of those sets fields on its
 * own instance.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;

public class ArbDbClass {

    public static class AccTree {
        public String guid, code, name, latin;
        public int levelParent;
        public boolean isParent;
    }

    public static class AdminUsers {
        public String guid, name;
        public double box, bank, boxPOS, bankPOS, futuresPOS, bondPOS;
    }

    public static class ArRow {
        public int number, color;
        public String code, name, guid, hold, notes, price, date, time, addition;
        public Bitmap bmp;

        /**
         * Sets the four identifying fields in one call and leaves the others as they were, so a
         * reused row keeps its earlier notes, price, color or bitmap.
         */
        public void setRow(int number, String code, String name, String guid) {
            this.number = number;
            this.code = code;
            this.name = name;
            this.guid = guid;
        }
    }

    public static class BillItems {
        // createBill binds notes for every line, and most callers leave it unset.
        public String matGUID, notes = "";
        public double qty, price, fact, vat;
        public int unity, printer;
    }

    public static class BondItems {
        public String accGUID, contraGUID, notes;
        public double debit, credit;
    }

    public static class BuyApp {
        public boolean isFull, year2018, year2019;
        public int billCount;
    }

    public static class MaterialItems {
        public String guid, matGUID, matName, barcode, notes, unityName, taxName;
        public double qty, price, fact, vat, taxPrice;
        public int number, numberOrder, printer, unityID, taxType;
        public boolean isNew, isModify;

        /**
         * qty and price are per the row's unit, so the taxed value is price * qty; a tax included
         * in the price comes back negative (ArbDbGlobal.getTax1). No tax gives 0.
         */
        public void udateVAT(boolean isEnableTax) {
            // Example: price 5 and qty 3 pass 15 as the base, together with this row's taxPrice
            // and taxType; with tax turned off, vat is set to 0 whatever those fields hold.
            if (isEnableTax) {
                vat = ArbDbGlobal.getTax1(price * qty, taxPrice, taxType);
            } else {
                vat = 0;
            }
        }
    }

    public static class OrderRow {
        public String guid, date, time, table, notes;
        public int numberDay;
        public boolean isNew;
    }

    public static class TaxField {
        public String guid, name;
        public double ratio, price, vat;
    }
}
