package com.taldavik.accapp;

import android.content.Context;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAccounts;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's static helpers. Connections, language, messages and the general helpers come from
 * ArbDbGlobal; this class adds the screens currently open and the app's own lookups.
 */
public class Global extends ArbDbGlobal {
    /**
     * The main screen, set by MainApp when it is created.
     */
    public static MainApp act;
    public static ArbDbPrinterGlobal printerGlobal;
    /**
     * The POS screen currently open, or null.
     */
    public static PosBase posBase;

    /**
     * The period caption a report passes to its preview as the "date" extra.
     */
    public static String getDateReport(String startDate, String endDate) {
        return getLang(R.string.acc_date) + ": " + ArbDbFormat.date(startDate) + " - " + ArbDbFormat.date(endDate);
    }

    /**
     * Copies a file picked through a content chooser to the cache under name, because a content Uri
     * is no file path, and returns the copy's path.
     */
    public static String copyToCache(Context context, Uri uri, String name) throws IOException {
        File copy = new File(context.getCacheDir(), name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy.getAbsolutePath();
    }

    // ---------------------------Trees---------------------------
    /**
     * The group and all groups below it, as quoted GUIDs for an "in (...)" list.
     */
    public static String getParentGroup(String groupGUID) {
        return getParentTable("Groups", groupGUID);
    }

    public static String getParentPart(String partGUID) {
        return getParentTable("Parts", partGUID);
    }

    /**
     * The account and all accounts below it, read through ArbDbAccounts, as quoted GUIDs for an
     * "in (...)" list. It is "" when the account is not found.
     */
    public static String getParentAcccount(String accountGUID) {
        String result = "";
        try {
            ArbDbAccounts accounts = new ArbDbAccounts();
            accounts.getTreeAcccountMaster(accountGUID, 0);
            for (int i = 0; i < accounts.accTree.length; i++) {
                if (accounts.accTree[i] != null) {
                    if (!result.equals(""))
                        result += ", ";
                    result += "'" + accounts.accTree[i].guid + "'";
                }
            }
        } catch (Exception e) {
            addError("690", e);
        }
        return result;
    }

    private static String getParentTable(String table, String guid) {
        String result = "'" + guid.replace("'", "''") + "'";
        try {
            result += getChildTable(table, guid);
        } catch (Exception e) {
            addError("691", e);
        }
        return result;
    }

    /**
     * ", 'GUID'" for every row below parentGUID, each followed by its own children.
     */
    private static String getChildTable(String table, String parentGUID) throws Exception {
        String result = "";
        ArbDbCursor c = null;
        try {
            c = conSync().rawQuery(" select GUID from " + table + " where ParentGUID = '" + parentGUID.replace("'", "''") + "' ");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String guid = c.getGuid("GUID");
                result += ", '" + guid + "'" + getChildTable(table, guid);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    // ---------------------------Names---------------------------
    public static String getNameExtra() {
        String result = "";
        try {
            if (!Setting.nameExtra.equals(""))
                result = Setting.nameExtra;
            else
                result = getLang(R.string.acc_extra);
        } catch (Exception e) {
            addError("692", e);
        }
        return result;
    }

    /**
     * Printed on the bill, so the default label is in the printer language.
     */
    public static String getNameGift() {
        String result = "";
        try {
            if (!Setting.nameGift.equals(""))
                result = Setting.nameGift;
            else
                result = getLangPrinter(R.string.acc_gift);
        } catch (Exception e) {
            addError("693", e);
        }
        return result;
    }

    public static String getPriceField(int defPrice) {
        return Const.itemsPriceField[defPrice];
    }

    // ---------------------------POS---------------------------
    public static int getNumberDay(String date, String posPatternsGUID) throws Exception {
        return ArbDbSyncOffline.getNumberDay(date, posPatternsGUID);
    }

    public static String converNumberDay(int numberDay) {
        return Integer.toString(numberDay);
    }

    /**
     * The Type of the POS pattern the Pos row was saved with (Const.typePosQuick, typePosSales or
     * typePosTouch2).
     */
    public static int getTypePos(String posGUID) {
        String sql = " select PosPatterns.Type as Type from Pos "
                + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                + " where Pos.GUID = '" + posGUID.replace("'", "''") + "' ";
        return con().getIntSQL(sql, "Type", Const.typePosQuick);
    }

    /**
     * Counts one more print of the Pos bill, and closes it (state 2) when isClose is set. It runs
     * inside the caller's transaction.
     */
    public static void setPrintPos(String posGUID, boolean isClose) throws Exception {
        String sql = " update Pos set Printer = Printer + 1 ";
        if (isClose)
            sql += ", StateBill = ? ";
        sql += " where GUID = ? ";
        ArbDbStatement update = con().compileStatement(sql);
        int index = 1;
        if (isClose)
            update.bindInt(index++, 2);
        update.bindGuid(index, posGUID);
        update.executeUpdate();
    }

    /**
     * Bills and orders go to the server's printers only on a client of the server.
     */
    public static boolean isPrintOrdersServer() {
        return Setting.isPrintOrdersServer && con().typeSQL == ArbSQLClass.TypeSQL.ClientSQL;
    }

    /**
     * Pos bills not yet exported whose customer is no longer in Customers get the default
     * customer of their POS pattern, before they are merged or copied.
     */
    public static void updateCustomerPos() throws Exception {
        String sql = " update Pos set CustomerGUID = "
                + " (select DefCustGUID from PosPatterns where PosPatterns.GUID = Pos.PosPatternsGUID) "
                + " where (IsExport = 0) and (CustomerGUID not in (select GUID from Customers)) "
                + " and (PosPatternsGUID in (select GUID from PosPatterns)) ";
        con().execSQL(sql);
    }

    // ---------------------------Views---------------------------
    /**
     * Translates the text the view holds, as setLayoutLang does for a whole layout.
     */
    public static void setLangTextView(TextView view) {
        try {
            if (lang != null)
                view.setText(lang.langToLang(view.getText().toString()));
        } catch (Exception e) {
            addError("694", e);
        }
    }

    public static String getTimeShow(String dateTime) {
        return ArbDbFormat.time(dateTime);
    }

    public static String getStateAppointments(int state) {
        return Const.itemsAppointments[state];
    }

    /**
     * The position is the State stored for the appointment.
     */
    public static void reloadAppointments(ArbDbStyleActivity styleActivity, Spinner spinner) {
        setSpinnerItems(styleActivity, spinner, Const.itemsAppointments);
    }

    public static int indexAppointments(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * The only caller passes false for flag, and nothing in the code shows what true would change,
     * so the list is always Const.itemsTypeAccount.
     */
    public static void reloadTypeAccount(ArbDbStyleActivity styleActivity, Spinner spinner, boolean flag) {
        setSpinnerItems(styleActivity, spinner, Const.itemsTypeAccount);
    }

    /**
     * Account Type starts at 1, so the first position gives 1.
     */
    public static int indexTypeAccount(Spinner spinner) {
        return spinner.getSelectedItemPosition() + 1;
    }

    private static void setSpinnerItems(ArbDbStyleActivity styleActivity, Spinner spinner, String[] items) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(styleActivity, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            addError("695", e);
        }
    }
}
