/*
 * Builds a per-user summary of unexported point-of-sale totals and of box and bank account
 * balances. The users are loaded first into a fixed-size array. Each later query result is matched
 * to an array entry by comparing GUIDs in a nested loop, so every later step depends on that
 * array. Sale totals are split by payment type, bond totals are summed per user, and box and bank
 * balances come from queries run for each user.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class BalanceAll {
    /**
     * Returns one AdminUsers entry per user row, or null when any query or conversion throws, so
     * callers must check for null before reading the array.
     */
    public ArbDbClass.AdminUsers[] getBalanceAll() {

        ArbDbClass.AdminUsers[] users = null;

        try {
            String sqlUsers = " select GUID, " + Global.getFieldName() + " as Name from Users ";
            sqlUsers += " where IsView = 1 ";

            // The list is limited to the signed-in user unless the mode is Admin1. In any other
            // mode, all visible users are kept only when the user has the
            // merger_and_send_user_billing view right and the mode is not Distribution. For
            // example, in Distribution mode even a user with that right sees only their own row.
            if ((TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1) && ((!User.isView("merger_and_send_user_billing")) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution))) {
                sqlUsers += " and GUID = '" + Global.userGUID + "'";
            }

            ArbDbCursor cursor = null;

            // ************* بيانات البائعين
            try {
                cursor = Global.con().rawQuery(sqlUsers);

                // The array is sized from the row count before reading, and the later matching
                // loops assume every slot was filled.
                users = new ArbDbClass.AdminUsers[cursor.getCountRow()];

                int lastIndex = -1;

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    lastIndex++;
                    users[lastIndex] = new ArbDbClass.AdminUsers();
                    users[lastIndex].guid = cursor.getGuid("GUID");
                    users[lastIndex].name = cursor.getStr("Name");

                    // Totals start at zero, so users without matching sale rows or configured
                    // accounts report 0.
                    users[lastIndex].boxPOS = 0;
                    users[lastIndex].bankPOS = 0;
                    users[lastIndex].futuresPOS = 0;
                    users[lastIndex].box = 0;
                    users[lastIndex].bank = 0;

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // ################# بيانات البائعين

            // ************ حساب النقد الآجل للبائعين
            String sql = " select UserGUID, sum(TotalNet) as Total, PayType from Pos ";
            sql += " where ";
            sql += " (StateBill = " + Integer.toString(2) + ") ";
            sql += " and (IsExport = 0) ";
            // Grouping by user and payment type gives at most one row per pair, which is why the
            // loop assigns instead of adding. Rows whose StateBill is not 2, or that are already
            // exported, are left out.
            sql += " group by UserGUID, PayType ";

            try {
                cursor = Global.con().rawQuery(sql);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    for (int i = 0; i < users.length; i++) {
                        if (users[i].guid.equals(cursor.getGuid("UserGUID"))) {
                            int payType = cursor.getInt("PayType");
                            // Rows with a payment type other than cash, futures or bank match a
                            // user but change nothing.
                            if (payType == Const.paymentCashID) users[i].boxPOS = cursor.getDouble("Total");
                            else if (Const.paymentFuturesID == payType) users[i].futuresPOS = cursor.getDouble("Total");
                            else if (Const.paymentBankID == payType) users[i].bankPOS = cursor.getDouble("Total");
                        }
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // ################# حساب النقد الآجل للبائعين

            // ************** حساب سندات العملاء
            sql = " select sum(Debit-Credit) as Total, UserGUID from PosBonds ";
            sql += " where (IsExport = 0) ";
            // Sums Debit minus Credit per user, so debits of 100 and credits of 30 give a bondPOS
            // of 70. Only users with at least one row get bondPOS set here.
            sql += " group by UserGUID ";

            cursor = null;

            try {

                cursor = Global.con().rawQuery(sql);

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    for (int i = 0; i < users.length; i++) {
                        if (users[i].guid.equals(cursor.getGuid("UserGUID"))) {
                            users[i].bondPOS = cursor.getDouble("Total");
                        }
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // ############## حساب سندات العملاء

            // ************ حساب صندوق وبنك البائعين
            for (int i = 0; i < users.length; i++) {
                // ************ حساب صندوق البائعين
                String accountBox = Global.con().getValueStr("Options", "Name",
                        " KeyName = 'accountBox' and UserGUID = '" + users[i].guid + "' ",
                        "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C");
                // The box account comes from Options, with a fixed default GUID. The balance query
                // runs only when that value is not the all-zero GUID; otherwise box stays 0.
                if (!accountBox.equals("00000000-0000-0000-0000-000000000000")) {
                    sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                    sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID";
                    // The string from Global.getParentAcccount becomes the IN list, so the sum
                    // covers every account GUID it lists.
                    sql += " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(accountBox) + ") ";

                    // getValueSQL falls back to "0" when no total comes back, which converts to
                    // 0.0.
                    users[i].box = ArbConvert.StrToDouble(Global.con().getValueSQL(sql, "Total", "0"));
                }
                // ################ حساب صندوق البائعين

                // ************ حساب بنك البائعين
                String accountBank = Global.con().getValueStr("Options", "Name",
                        " KeyName = 'accountBank' and UserGUID = '" + users[i].guid + "' ",
                        "35FEBB40-3C8C-4128-B25F-57DA55DB125A");
                // Same steps as the box balance, using the accountBank option and its own default
                // GUID.
                if (!accountBank.equals("00000000-0000-0000-0000-000000000000")) {
                    sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                    sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID";
                    sql += " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(accountBank) + ") ";

                    users[i].bank = ArbConvert.StrToDouble(Global.con().getValueSQL(sql, "Total", "0"));
                }
                // ################ حساب بنك البائعين
            }
            // ################# حساب صندوق وبنك البائعين
        } catch (Exception e) {
            Global.addError("333", e);
            return null;
        }

        return users;
    }
}
