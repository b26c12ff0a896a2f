/*
 * Tests the app's reports end to end under Robolectric. Data goes in through the same cards, bill,
 * bond and POS screens a user taps. Each report is then opened, its options are set and OK is
 * pressed, and the preview adapter's rows and footer totals are compared with figures worked out
 * by hand from that data. The helpers share the running MainApp and the database behind
 * ArbDbGlobal.con(), and they wait on row counts or views through AppRun instead of fixed sleeps.
 * The report checks hold only for exactly the data entered earlier in the same test. A second test
 * takes one daily movement preview through Excel, CSV, a PrinterStub on port 9100, PDF and an A4
 * printer.
 */
package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.TaxesEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.stubs.PrinterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The reports from the main menu on data entered through the app, and their outputs. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Fixed GUIDs of rows the app's default data is expected to hold; the test uses them as the
     * cash, revenues, expenses and employees accounts and as the sales and store input bill
     * patterns.
     */
    static final String CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String REVENUES = "DC001509-FFD1-41BA-B9CF-8491B711FD3F";
    static final String EXPENSES = "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3";
    static final String EMPLOYEES = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
    static final String SALES = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    static final String STORE_INPUT = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
    /**
     * Byte sequences searched for in what the PrinterStub received during the thermal print step;
     * they are compared as given and are not built by the test.
     */
    static final byte[] CUT = {0x1D, 0x56, 0x42, 0x00};
    static final byte[] RASTER = {0x1D, 0x76, 0x30, 0x00};

    // ---------------------------------------------------------------- helpers

    static View findText(View v, String text) {
        // Depth-first, pre-order search: the first TextView whose whole text equals the string
        // wins, so when two views show the same text the one met first in the tree is returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // A non-null result from a child ends the walk at once; a null result lets the
                // loop try the next sibling.
                View r = findText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        // Also reached for a leaf view that is neither a matching TextView nor a ViewGroup.
        return null;
    }

    /** Clicks the view holding the text, or its nearest clickable parent. */
    static void click(View root, String text) {
        // The failure message carries the app log so a missing label shows what the app reported.
        View v = findText(root, text);
        if (v == null) throw new AssertionError("no view " + text + "\n" + ArbGlobal.messageMain);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // If no ancestor has a listener, the loop stops at the topmost View ancestor and that view
        // is clicked, which may do nothing.
        v.performClick();
        // The idle lets the click's posted work, such as starting an activity, run before the
        // caller looks for its result.
        AppRun.idle(200);
    }

    static <T extends Activity> T menu(MainApp app, String name) {
        // The label is looked up only inside the main menu's parts layout, so the name must be the
        // button's exact shown text.
        click(app.findViewById(R.id.layout_parts), name);
        // AppRun.next returns the activity started by the click; the caller picks its type through
        // the generic return.
        return AppRun.next(app);
    }

    static int count(String t, String w) {
        // Any database error gives -1, so until() conditions such as count == n + 1 stay false and
        // time out instead of throwing inside the poll.
        try { return ArbDbGlobal.con().getCount(t, w); } catch (Exception e) { return -1; }
    }

    static String guid(String t, String where) {
        // Looks up the GUID column of the first matching row; the where clause is pasted into SQL
        // as is, so names with quotes would break it.
        return ArbDbGlobal.con().getValueGuid(t, "GUID", where);
    }

    static boolean until(java.util.function.BooleanSupplier c) {
        // Eight seconds is the common wait for database rows and views in this class; it returns
        // false on timeout, so callers wrap it in assertTrue.
        return AppRun.waitFor(c, 8000);
    }

    static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String p(double v) {
        // Money is written with the app's price format, so 30.125 and 44.125 compare in whatever
        // precision ArbDbFormat.price uses.
        return ArbDbFormat.price(v);
    }

    /** Starts the app; the first-start question answered with Cancel gives the default accounts. */
    static MainApp startApp() {
        // AppRun.start launches MainApp; the first-start question shows as an AlertDialog.
        MainApp app = AppRun.start();
        // Every shown AlertDialog with a neutral button gets that button clicked; the class
        // comment calls this answering Cancel, which leaves the default accounts.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL) != null)
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle(200);
        // Later steps need the default accounts, so an empty Accounts table fails here with the
        // app log as the message.
        assertTrue(ArbGlobal.messageMain, count("Accounts", "") > 0);
        return app;
    }

    /** A card of the main menu: fill, press add, wait for the row. */
    static <T extends Activity> void card(MainApp app, String name, String table, Consumer<T> fill) {
        // The row count is read before filling, so the wait below looks for exactly one new row;
        // count is -1 on error and the wait then times out.
        T c = menu(app, name);
        int n = count(table, "");
        fill.accept(c);
        c.findViewById(R.id.imageAdd).performClick();
        assertTrue(name + "\n" + ArbGlobal.messageMain, until(() -> count(table, "") == n + 1));
        AppRun.idle(300);
        // Each card is closed so the next menu() call starts from the main screen again.
        c.finish();
    }

    /** Loads a bills pattern on its card (opened as the patterns dialog does), changes it, presses modify. */
    static void pattern(MainApp app, int type, String guid, Consumer<CardBillsPatterns> change) {
        // The Type parameter is passed the way the patterns dialog passes it; 1 is used with SALES
        // and 2 with STORE_INPUT in this class.
        app.showActivityReconnect(CardBillsPatterns.class, app.getParameterInt("Type", type));
        CardBillsPatterns c = AppRun.next(app);
        c.getRecord(guid);
        // getRecord loads asynchronously, so the change waits until currentGuid shows the pattern
        // is in the fields; the idle gives the fields time to fill.
        assertTrue(until(() -> c.currentGuid.equals(guid)));
        AppRun.idle(300);
        change.accept(c);
        c.findViewById(R.id.imageModified).performClick();
        // The longer idle leaves time for the modify to reach the database before finish; the
        // callers check the saved flags with count().
        AppRun.idle(1000);
        c.finish();
    }

    /** A bill through the bill screen of the main menu: lines of {item, qty, price}. */
    static void bill(MainApp app, String pattern, String customer, String[][] lines) {
        // Bills are counted before the screen opens, so the final wait looks for this one bill
        // alone.
        int n = count("Bills", "");
        Bills b = menu(app, pattern);
        // A null customer leaves the bill screen's customer field as it opens, as used for the
        // store input purchases.
        if (customer != null) ((CustomersEdit) b.findViewById(R.id.editCustomers)).setGUID(customer);
        for (String[] l : lines) {
            // Items are picked by name, so items() must already have created Tea and Cake.
            b.editMaterials.setGUID(guid("Materials", "Name = '" + l[0] + "'"));
            text(b, R.id.editQty, l[1]);
            text(b, R.id.editPrice, l[2]);
            b.findViewById(R.id.buttonAddItems).performClick();
            AppRun.idle(100);
        }
        // The wait needs a new Bills row within eight seconds; a silently refused bill fails here
        // with the app log.
        b.findViewById(R.id.butSave).performClick();
        assertTrue(ArbGlobal.messageMain, until(() -> count("Bills", "") == n + 1));
        AppRun.idle(300);
        b.finish();
    }

    /** An entry bond through the Entry bonds screen: lines of {account, debit, credit}. */
    static void entry(MainApp app, String[][] lines) {
        int n = count("EntryBonds", "");
        EntryBonds eb = menu(app, "Entry bonds");
        for (String[] l : lines) {
            ((AccountsEdit) eb.findViewById(R.id.editAccountsItems)).setGUID(l[0]);
            // A line fills Debit when l[1] is non-empty, otherwise Credit with l[2]; so {CASH,
            // "100", ""} debits cash and {REVENUES, "", "100"} credits revenues.
            text(eb, l[1].isEmpty() ? R.id.editCredit : R.id.editDebit, l[1].isEmpty() ? l[2] : l[1]);
            eb.findViewById(R.id.buttonAddItems).performClick();
            AppRun.idle(100);
        }
        eb.findViewById(R.id.butSave).performClick();
        // Only the bond header table is counted, so one save with several lines adds one row.
        assertTrue(ArbGlobal.messageMain, until(() -> count("EntryBonds", "") == n + 1));
        AppRun.idle(300);
        eb.finish();
    }

    /** A customer, a 10 % tax, a group and two items (Tea with the tax and a box of 10 at 20), each through its card. */
    static void items(MainApp app) {
        // Each card is saved and waited on before the next, because later cards read rows made by
        // earlier ones.
        card(app, "Customers card", "Customers", (CardCustomers c) -> c.editName.setText("Ali"));
        card(app, "Taxes card", "Taxes", (CardTaxes c) -> {
            c.editName.setText("VAT");
            // A 10 % tax that prices do not include, so a sale of 4 Tea at 2.5 adds 1.0 of VAT on
            // top of 10.
            text(c, R.id.editPrice, "10");
            ((RadioButton) c.findViewById(R.id.radioPriceNotIncludeTax)).setChecked(true);
        });
        card(app, "Groups card", "Groups", (CardGroups c) -> c.editName.setText("Drinks"));
        // The group's GUID is read only after its card saved the row.
        String group = guid("Groups", "Name = 'Drinks'");
        // Each entry is {name, consumer price, barcode}.
        String[][] items = {{"Tea", "2.5", "111"}, {"Cake", "4", "222"}};
        for (String[] it : items)
            card(app, "Items card", "Materials", (CardMaterials c) -> {
                c.editName.setText(it[0]);
                c.editGroups.setGUID(group);
                c.editConsumer.setText(it[1]);
                text(c, R.id.editBarcode, it[2]);
                // Only Tea gets the VAT and a second unit, Box, holding 10 units at a consumer
                // price of 20; the profit report checks per box rely on these numbers.
                if (it[0].equals("Tea")) {
                    ((TaxesEdit) c.findViewById(R.id.editTaxes)).setGUID(guid("Taxes", "Name = 'VAT'"));
                    text(c, R.id.editUnit2, "Box");
                    text(c, R.id.editUnit2Fact, "10");
                    text(c, R.id.editConsumer2, "20");
                }
            });
    }

    /** The preview's adapter once its rows are loaded. */
    static PreviewAdapter adapter(ReportPreview pv) {
        // The report fills its list in the background, so the adapter is null until the rows are
        // ready.
        ListView lv = pv.findViewById(R.id.listReport);
        assertTrue(ArbGlobal.messageMain, until(() -> lv.getAdapter() != null));
        // A short idle after the adapter shows up lets the footer texts be set too.
        AppRun.idle(100);
        return (PreviewAdapter) lv.getAdapter();
    }

    /** The footer texts shown (textTotal00..09). */
    static List<String> footers(ReportPreview pv) {
        List<String> res = new ArrayList<>();
        // The footer views are found by name, textTotal00 to textTotal09; missing or hidden ones
        // are skipped, so the list holds only the footers this report shows, in id order.
        for (int i = 0; i < 10; i++) {
            TextView t = pv.findViewById(ArbFile.getLayoutID(pv, "textTotal0" + i));
            if (t != null && t.getVisibility() == View.VISIBLE) res.add(t.getText().toString());
        }
        return res;
    }

    static int col(PreviewAdapter ad, String field) {
        // Linear search over the report's columns by field name; a field the report does not have
        // is an assertion failure, not -1.
        for (int c = 0; c < ad.colReport.length; c++) if (ad.colReport[c].field.equals(field)) return c;
        throw new AssertionError("no column " + field);
    }

    static String cell(PreviewAdapter ad, String field, int row) {
        // Guards the bounds before the array access so a missing row reads as an assertion with
        // the field named.
        if (row < 0 || row >= ad.rowCount) throw new AssertionError("no such row for " + field);
        // The adapter stores values column first: Row[column][row].
        return ad.Row[col(ad, field)][row];
    }

    /** The first row at or after `from` whose field holds the text; -1 if none. */
    static int find(PreviewAdapter ad, String field, String text, int from) {
        // A start index lets checks find a row below a heading, such as the totals line under
        // Ali's block.
        for (int r = from; r < ad.rowCount; r++) if (text.equals(cell(ad, field, r))) return r;
        return -1;
    }

    /**
     * Sums a column over the rows the predicate accepts, parsing each cell with
     * ArbConvert.StrToDouble.
     */
    static double sum(PreviewAdapter ad, String field, java.util.function.IntPredicate rows) {
        double s = 0;
        for (int r = 0; r < ad.rowCount; r++) if (rows.test(r)) s += com.dalvevex.arbstandard.ArbConvert.StrToDouble(cell(ad, field, r));
        return s;
    }

    /**
     * Used only in failure messages; columns with size1 of 0 are left out, which keeps the dump to
     * the columns the preview has room for.
     */
    static String dump(PreviewAdapter ad) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < ad.rowCount; r++) {
            for (int c = 0; c < ad.Row.length; c++)
                if (ad.colReport[c].size1 > 0) b.append(ad.colReport[c].field).append('=').append(ad.Row[c][r]).append(' ');
            b.append('\n');
        }
        return b.toString();
    }

    /** One report: how its options screen opens and is set, and what its preview must show. */
    static class Job {
        /**
         * A null menu means the report has no main-menu button and run() starts it as MainApp
         * does.
         */
        final String id, menu;
        final Class<? extends GeneralReport> cls;
        /**
         * Options run before the dates are set, so in the empty-period pass run()'s dates override
         * dates the options chose.
         */
        final Consumer<GeneralReport> options;
        final Check check;

        Job(String id, String menu, Class<? extends GeneralReport> cls, Consumer<GeneralReport> options, Check check) {
            this.id = id; this.menu = menu; this.cls = cls; this.options = options; this.check = check;
        }
    }

    /**
     * Given the preview adapter and the visible footer texts; a failed assertion is collected by
     * the test loop instead of ending the test.
     */
    interface Check {
        void check(PreviewAdapter ad, List<String> foot);
    }

    /** Opens the report (main-menu button, or as MainApp opens it), sets the options, presses OK; the preview. */
    static ReportPreview run(MainApp app, Job j, String start, String end) {
        GeneralReport rep;
        // Menu reports are reached by their button's text; the rest through showActivityReconnect
        // on the class.
        if (j.menu != null) rep = menu(app, j.menu);
        else {
            app.showActivityReconnect(j.cls);
            rep = AppRun.next(app);
        }
        // Checks the button opened the report class the job expects, so a relabelled button is
        // caught.
        assertEquals(j.cls, rep.getClass());
        if (j.options != null) j.options.accept(rep);
        // A null start leaves the report's own or option-set dates; the test passes null for the
        // first pass.
        if (start != null) {
            rep.editStartDate.setDate(start);
            rep.editEndDate.setDate(end);
        }
        rep.findViewById(R.id.arb_db_buttonOK).performClick();
        AppRun.idle(200);
        // OK starts the preview from the options screen; the options screen is then finished so
        // only the preview stays open.
        ReportPreview pv = AppRun.next(rep);
        rep.finish();
        return pv;
    }

    /**
     * A purchase and a VAT sale on the bill screens, two entry bonds, a POS sale, a review and two
     * attendance punches; then every report from its menu button, its totals against that data, and
     * again over a year without data: an empty report and no error.
     */
    @Test
    public void reportsFromMainMenu() throws Exception {
        // The whole data set is built through screens, and each check below depends on every step
        // here, in this order.
        MainApp app = startApp();
        items(app);
        // the VAT needs a tax account on the sales pattern; the cost policies read purchases of patterns that affect cost
        pattern(app, 1, SALES, c -> ((AccountsEdit) c.findViewById(R.id.editDefTaxAcc)).setGUID(EXPENSES));
        // Purchases on patterns with IsAffectCostPrice set feed the cost figures the profit and
        // inventory reports use.
        pattern(app, 2, STORE_INPUT, c -> ((CheckBox) c.findViewById(R.id.checkAffectCostPrice)).setChecked(true));
        // Both counts read the saved pattern rows back, proving the modify stuck before bills rely
        // on it.
        assertEquals(1, count("BillsPatterns", "GUID = '" + STORE_INPUT + "' and IsAffectCostPrice = 1 and IsInput = 1"));
        assertEquals(1, count("BillsPatterns", "GUID = '" + SALES + "' and DefTaxAccGUID = '" + EXPENSES + "' and IsInput = 0"));

        // Ali's customer GUID is for the sales bill; the customer's AccountGUID is the account the
        // second entry debits.
        String ali = guid("Customers", "Name = 'Ali'");
        String aliAcc = ArbDbGlobal.con().getValueGuid("Customers", "AccountGUID", "Name = 'Ali'");
        // Purchase: 10 Tea at 1.5 and 5 Cake at 2, 25 in all, so stock becomes 10 Tea and 5 Cake.
        bill(app, "Store input", null, new String[][]{{"Tea", "10", "1.5"}, {"Cake", "5", "2"}});
        // Sale to Ali: 4 Tea at 2.5 is 10 and 1 Cake at 4, 14 before tax; only Tea has the VAT.
        bill(app, "Sales", ali, new String[][]{{"Tea", "4", "2.5"}, {"Cake", "1", "4"}});
        // 10 % of the Tea line's 10 gives VAT 1.0 across all bill items; the purchase has no tax
        // account yet and adds none.
        assertEquals(1.0, ArbDbGlobal.con().getDoubleSQL("select sum(VAT) as V from BillItems", "V", 0), 1e-9);
        entry(app, new String[][]{{CASH, "100", ""}, {REVENUES, "", "100"}});
        // Together with the first entry, Revenues is credited 100 + 30.125 = 130.125, and Ali's
        // account gets a debit at a third decimal.
        entry(app, new String[][]{{aliAcc, "30.125", ""}, {REVENUES, "", "30.125"}});
        // an account whose card names no final account: its amount is in no final account
        card(app, "Accounts card", "Accounts", (CardAccounts c) -> c.editName.setText("Capital"));
        // Expenses debit 5 against Capital, whose amount the final accounts report must leave
        // unplaced.
        entry(app, new String[][]{{EXPENSES, "5", ""}, {guid("Accounts", "Name = 'Capital'"), "", "5"}});
        // a second final account, without accounts
        card(app, "Accounts card", "Accounts", (CardAccounts c) -> {
            c.editName.setText("Balance sheet");
            ((Spinner) c.findViewById(R.id.spinnerType)).setSelection(1);
        });

        PosTouchBase pos = menu(app, "POS");
        // Picking the group lists its items; each item tap adds one to the sale.
        click(pos.findViewById(R.id.listGroups), "Drinks");
        ListView mats = pos.findViewById(R.id.listMats);
        click(mats, "Tea");
        click(mats, "Cake");
        click(mats, "Cake");
        // Tea 2.5 + Cake 4 + Cake 4 = 10.5 with a 10 % tax of 1.05 gives the TotalNet of 11.55 the
        // wait looks for.
        text(pos, R.id.editTax, "10");
        pos.findViewById(R.id.butSave).performClick();
        assertTrue(ArbGlobal.messageMain, until(() -> count("Pos", "TotalNet = 11.55") == 1));
        AppRun.idle(300);
        pos.finish();

        // EMR and HR parts are not on the menu of the demo copy; their cards and reports open as MainApp opens them
        assertNull(findText(app.findViewById(R.id.layout_parts), app.getString(R.string.reviews_report)));
        // Neither report label is in the menu's parts, so jobs F13 and F14 carry a null menu and
        // open by class.
        assertNull(findText(app.findViewById(R.id.layout_parts), app.getString(R.string.permanence_report)));
        app.showActivityReconnect(CardPatients.class);
        CardPatients pat = AppRun.next(app);
        pat.editName.setText("Omar");
        pat.findViewById(R.id.imageAdd).performClick();
        // This is the first patient, so the count goes from 0 to 1.
        assertTrue(until(() -> count("Patients", "") == 1));
        pat.finish();
        app.showActivityReconnect(CardReviews.class);
        CardReviews rev = AppRun.next(app);
        ((PatientsEdit) rev.findViewById(R.id.editPatients)).setGUID(guid("Patients", "Name = 'Omar'"));
        text(rev, R.id.editPrice, "50");
        text(rev, R.id.editMalady, "Flu");
        rev.findViewById(R.id.imageAdd).performClick();
        assertTrue(until(() -> count("Reviews", "") == 1));
        rev.finish();
        app.showActivityReconnect(CardEmployees.class);
        CardEmployees emp = AppRun.next(app);
        emp.editName.setText("Sami");
        // The employee sits under the EMPLOYEES account, which the trial balance and final
        // accounts jobs check gets no amount.
        emp.editParent.setGUID(EMPLOYEES);
        emp.findViewById(R.id.imageAdd).performClick();
        assertTrue(until(() -> count("Employees", "") == 1));
        emp.finish();
        app.showActivityReconnect(CardPermanences.class);
        CardPermanences per = AppRun.next(app);
        // Two punches for the same employee; the count is taken afresh each time, and imageNew
        // clears the card for the second.
        for (String t : new String[]{"08:00", "16:30"}) {
            int n = count("Permanences", "");
            ((EmployeesEdit) per.findViewById(R.id.editEmployees)).setGUID(guid("Employees", "Name = 'Sami'"));
            ((TimeEdit) per.findViewById(R.id.editTime)).setTime(t);
            per.findViewById(R.id.imageAdd).performClick();
            assertTrue(until(() -> count("Permanences", "") == n + 1));
            AppRun.idle(300);
            per.findViewById(R.id.imageNew).performClick();
            AppRun.idle(200);
        }
        per.finish();

        // the customer's account and the account it sits under
        String aliName = ArbDbGlobal.con().getValueStr("Accounts", "Code", "GUID = '" + aliAcc + "'", "") + "-Ali";
        // The parent account's label is built the same way, since the trial balance and final
        // accounts show Ali under it.
        String parent = ArbDbGlobal.con().getValueGuid("Accounts", "ParentGUID", "GUID = '" + aliAcc + "'");
        String parentName = ArbDbGlobal.con().getValueStr("Accounts", "Code", "GUID = '" + parent + "'", "") + "-"
                + ArbDbGlobal.con().getValueStr("Accounts", "Name", "GUID = '" + parent + "'", "");
        // The first ten characters are the date; tomorrow is used to push today's data into
        // previous balances.
        String today = Global.getDateNow().substring(0, 10);
        String tomorrow = com.dalvevex.arbstandard.ArbDateTime.incDay(today, 1);
        String qtyL = app.getString(R.string.qty), totalL = app.getString(R.string.total);
        Job[] jobs = {
            new Job("F1", "Account statement", CustomerAccountStatementReport.class, null, (ad, f) -> {
                // Ali: the cash sale 14 and its settlement, the entry 30.125; money at price precision
                int a = find(ad, "Date", "Ali", 0);
                // The totals row is the first Notes-equal-to-total row after Ali's heading; the
                // row after it is the 30.125 entry.
                int t = find(ad, "Notes", totalL, a), b = t + 1;
                // Ali's debit 14 + 30.125 = 44.125 against the credit 14 that settled the cash
                // sale.
                assertEquals(p(44.125), cell(ad, "Debit", t));
                assertEquals(p(14), cell(ad, "Credit", t));
                assertEquals(p(30.125), cell(ad, "Debit", b));
                assertEquals("", cell(ad, "Credit", b));
                int r = find(ad, "Date", "Revenues", 0);
                assertEquals(p(130.125), cell(ad, "Credit", find(ad, "Notes", app.getString(R.string.current_balance), r)));
            }),
            new Job("F2", "Daily movement report", DailyMovementReport.class, null, (ad, f) -> {
                // both bills of the day, the store input without an account too
                assertEquals(4, ad.rowCount);
                // Quantities 10 + 5 + 4 + 1 = 20; values 25 for the purchase and 14 for the sale
                // make 39.
                assertEquals(List.of(qtyL + ": 20", totalL + ": 39"), f);
            }),
            new Job("F3", "Item movement report", ArticleMovementReport.class, null, (ad, f) -> {
                int cake = find(ad, "Name", "102-Cake", 0), tea = find(ad, "Name", "101-Tea", 0);
                // The row just above Tea's heading ends Cake's block: 5 bought less 1 sold is 4;
                // the last row is Tea's 10 - 4 = 6 at the purchase price 1.5.
                assertEquals("4", cell(ad, "Balance", tea - 1));
                assertEquals("6", cell(ad, "Balance", ad.rowCount - 1));
                assertEquals("1.5", cell(ad, "Price", ad.rowCount - 1));
                assertTrue(cake >= 0 && tea > cake);
            }),
            new Job("F4", "Inventory report", MaterialsInventoryReport.class, null, (ad, f) -> {
                // last purchase price: 6 x 1.5 + 4 x 2
                assertEquals("9", cell(ad, "Total", find(ad, "Name", "Tea", 0)));
                // Stock at last purchase price: 6 Tea x 1.5 = 9 and 4 Cake x 2 = 8, total 17 over
                // 10 units.
                assertEquals(List.of(qtyL + ": 10", totalL + ": 17"), f);
            }),
            new Job("F5", "Item profits report", MaterialsProfitsReport.class, null, (ad, f) -> {
                // average cost 1.5 and 2; sales with VAT 4 x 2.5 + 1 and 1 x 4
                assertEquals("5", cell(ad, "Profit", find(ad, "Name", "Tea", 0)));
                // Tea: 11 taken for 4 units costing 1.5 each, 11 - 6 = 5; Cake: 4 - 2 = 2; the
                // footer adds 7.
                assertEquals("2", cell(ad, "Profit", find(ad, "Name", "Cake", 0)));
                assertEquals(List.of(totalL + ": 7"), f);
            }),
            new Job("F5 unit", "Item profits report", MaterialsProfitsReport.class, r -> ((Spinner) r.findViewById(R.id.spinnerUntis)).setSelection(2), (ad, f) -> {
                // in boxes of 10: 0.4 sold at a cost of 15 a box, the same profit
                assertEquals("15", cell(ad, "PurchasesCost", find(ad, "Name", "Tea", 0)));
                // The second unit turns 4 Tea into 0.4 boxes; the cost per box is 10 x 1.5 = 15,
                // so 0.4 x 15 = 6 and the profit stays 5.
                assertEquals("5", cell(ad, "Profit", find(ad, "Name", "Tea", 0)));
            }),
            new Job("F5 unit price", "Item profits report", MaterialsProfitsReport.class, r -> {
                ((Spinner) r.findViewById(R.id.spinnerPrice)).setSelection(6);
                ((Spinner) r.findViewById(R.id.spinnerUntis)).setSelection(2);
            }, (ad, f) -> {
                // the consumer price of a box: 11 - 0.4 x 20
                assertEquals("20", cell(ad, "PurchasesCost", find(ad, "Name", "Tea", 0)));
                // Price position 6 with boxes: cost is the box consumer price 20, 0.4 x 20 = 8,
                // profit 11 - 8 = 3.
                assertEquals("3", cell(ad, "Profit", find(ad, "Name", "Tea", 0)));
            }),
            new Job("F6", "Bills report", SalesBillReport.class, r -> ((CheckBox) r.findViewById(R.id.checkShowVAT)).setChecked(true), (ad, f) -> {
                // One row per bill: the purchase and the sale.
                assertEquals(2, ad.rowCount);
                assertEquals("1", cell(ad, "VAT", find(ad, "TypeBill", "Sales", 0)));
                // the input bill counts against the sales
                assertEquals(List.of(app.getString(R.string.vat) + ": 1", app.getString(R.string.net) + ": -11"), f);
            }),
            new Job("F7", "Ledger report", LedgerReport.class, null, (ad, f) -> {
                // Only the cash box's 100 debit reaches the ledger with these defaults, with a
                // running balance of 100.
                assertEquals(1, ad.rowCount);
                assertEquals("100", cell(ad, "Debit", 0));
                assertEquals("100", cell(ad, "Balance", 0));
            }),
            new Job("F7 previous", "Ledger report", LedgerReport.class, r -> {
                r.editStartDate.setDate(tomorrow);
                r.editEndDate.setDate(tomorrow);
            }, (ad, f) -> {
                // the day's entry becomes the opening balance row
                assertEquals(1, ad.rowCount);
                // With the period set to tomorrow, the day's movement collapses into one previous
                // balance row.
                assertEquals(app.getString(R.string.previous_balance), cell(ad, "Notes", 0));
                assertEquals("100", cell(ad, "Debit", 0));
                assertEquals("100", cell(ad, "Balance", 0));
            }),
            new Job("F8 previous", "Trial balance", TrialBalanceReport.class, r -> {
                ((CheckBox) r.findViewById(R.id.checkChilAaccounts)).setChecked(true);
                ((CheckBox) r.findViewById(R.id.checkMainAccounts)).setChecked(true);
                r.editStartDate.setDate(tomorrow);
                r.editEndDate.setDate(tomorrow);
            }, (ad, f) -> {
                // Over tomorrow's period, today's amounts show only in the Previous columns, while
                // the Last columns still carry the closing totals.
                assertEquals(p(30.125), cell(ad, "PreviousDebit", find(ad, "AccName", parentName, 0)));
                // The employees account has no entries, so it must not appear at all.
                assertEquals(-1, find(ad, "AccName", "212-Employees", 0));
                assertEquals(p(130.125), cell(ad, "PreviousCredit", find(ad, "AccName", "411-Revenues", 0)));
                assertEquals(p(130.125), cell(ad, "LastCredit", find(ad, "AccName", "411-Revenues", 0)));
            }),
            new Job("F8", "Trial balance", TrialBalanceReport.class, r -> {
                ((CheckBox) r.findViewById(R.id.checkChilAaccounts)).setChecked(true);
                ((CheckBox) r.findViewById(R.id.checkMainAccounts)).setChecked(true);
            }, (ad, f) -> {
                assertEquals(p(30.125), cell(ad, "LastDebit", find(ad, "AccName", parentName, 0)));
                assertEquals(p(30.125), cell(ad, "LastDebit", find(ad, "AccName", aliName, 0)));
                // Employees has an employee but no entry: it gets no one else's amounts
                assertEquals(-1, find(ad, "AccName", "212-Employees", 0));
                assertEquals(p(130.125), cell(ad, "LastCredit", find(ad, "AccName", "411-Revenues", 0)));
                // Ali's 30.125 shows both on Ali's row and on its parent's, so leaving Ali's row
                // out counts each amount once.
                java.util.function.IntPredicate top = r -> !cell(ad, "AccName", r).equals(aliName);
                // Over the remaining rows, closing debits equal closing credits and period credits
                // equal period debits, within 0.01 for rounding.
                assertEquals(sum(ad, "LastDebit", top), sum(ad, "LastCredit", top), 0.01);
                assertEquals(sum(ad, "PeriodCredit", top), sum(ad, "PeriodDebit", top), 0.01);
            }),
            new Job("F9", "Final accounts", FinalAccountsReport.class, null, (ad, f) -> {
                // debit side: cash, Ali under Suppliers, last period's goods; credit side: revenues, goods at the end
                assertEquals("100", cell(ad, "TotalDebit", find(ad, "AccName2", "111-Cash box", 0)));
                // Ali's account sits on the debit side, both as its parent's total and in Debit1
                // on Ali's own row.
                assertEquals(p(30.125), cell(ad, "TotalDebit", find(ad, "AccName2", parentName, 0)));
                assertEquals(p(30.125), cell(ad, "Debit1", find(ad, "AccName2", aliName, 0)));
                // The opening and closing goods are both 17, the stock value from the inventory
                // report.
                assertEquals("17", cell(ad, "TotalDebit", find(ad, "AccName2", "131-Goods of last period", 0)));
                assertEquals(p(130.125), cell(ad, "TotalCredit", find(ad, "AccName1", "411-Revenues", 0)));
                assertEquals("17", cell(ad, "TotalCredit", find(ad, "AccName1", "132-Goods of end of period", 0)));
                assertEquals(-1, find(ad, "AccName1", "212-Employees", 0));
                // Capital's 5 is in no final account: the sides differ, each footer sums its own column
                assertEquals(List.of(app.getString(R.string.total_debit) + ": " + p(152.125), app.getString(R.string.total_credit) + ": " + p(147.125)), f);
            }),
            new Job("F9 chosen", "Final accounts", FinalAccountsReport.class,
                    r -> ((AccountsEdit) r.findViewById(R.id.editAccounts)).setGUID(guid("Accounts", "Name = 'Balance sheet'")), (ad, f) -> {
                // only the chosen final account, and none of the other one's accounts
                assertEquals(1, ad.rowCount);
                // Only one row, and not the cash box's, because the chosen final account has no
                // accounts.
                assertEquals(-1, find(ad, "AccName2", "111-Cash box", 0));
            }),
            new Job("F10", "Sales report", SalesPosReport.class, null, (ad, f) -> {
                assertEquals(1, ad.rowCount);
                // the 10 % tax: total, tax and net
                assertEquals(List.of(totalL + ": 10.5", app.getString(R.string.tax) + ": 1.05", app.getString(R.string.net) + ": 11.55"), f);
            }),
            new Job("F10 start time", "Sales report", SalesPosReport.class, r -> {
                r.editStartDate.setDate(today);
                r.editEndDate.setDate(today);
                ((TimeEdit) r.findViewById(R.id.editStartTime)).setTime("00:01");
            }, (ad, f) -> {
                // the day's bill, made after 00:01, is still in the report and its totals
                assertEquals(1, ad.rowCount);
                assertEquals(List.of(totalL + ": 10.5", app.getString(R.string.tax) + ": 1.05", app.getString(R.string.net) + ": 11.55"), f);
            }),
            new Job("F11", "Items report", MaterialsReport.class, null, (ad, f) -> {
                assertEquals("2", cell(ad, "Qty", find(ad, "Name", "102-Cake", 0)));
                // Cake was tapped twice in the POS sale; three items for 10.5.
                assertEquals(List.of(totalL + ": 10.5", qtyL + ": 3"), f);
            }),
            new Job("F12", "Parts report", BillsReport.class, r -> ((RadioButton) r.findViewById(R.id.radioGroups)).setChecked(true), (ad, f) -> {
                assertEquals(1, ad.rowCount);
                assertEquals("Drinks", cell(ad, "GroupName", 0));
                // By group, all three POS items fall under Drinks; the average price 10.5 / 3 is
                // 3.5.
                assertEquals("3.5", cell(ad, "Price", 0));
                assertEquals(List.of(totalL + ": 10.5", qtyL + ": 3"), f);
            }),
            new Job("F13", null, ReviewsReport.class, null, (ad, f) -> {
                assertEquals(1, ad.rowCount);
                assertEquals("Omar", cell(ad, "PatientName", 0));
                assertEquals("50", cell(ad, "Price", 0));
            }),
            new Job("F14", null, PermanenceReport.class, null, (ad, f) -> {
                assertEquals(2, ad.rowCount);
                assertEquals("Sami", cell(ad, "Name", 0));
                // 08:00 to 16:30 gives 08:30 on the first row; the punch times show on the second.
                assertEquals("08:30", cell(ad, "Hours", 0));
                assertEquals("08:00", cell(ad, "TimeBegin", 1));
                assertEquals("16:30", cell(ad, "TimeEnd", 1));
            }),
        };
        // Failures are collected so one run reports every job that went wrong, each with its rows
        // and footers.
        StringBuilder fails = new StringBuilder();
        for (Job j : jobs) {
            // Pass 0 checks the figures; pass 1 reruns the job over 2020, a year with no data.
            for (int pass = 0; pass < 2; pass++) {
                // Only the app log written during this run is checked for errors, via the length
                // taken before it.
                int mark = ArbGlobal.messageMain.length();
                // The empty-period dates override dates the options set, such as those of F7
                // previous.
                ReportPreview pv = run(app, j, pass == 0 ? null : "2020-01-01", "2020-12-31");
                PreviewAdapter ad = adapter(pv);
                String log = ArbGlobal.messageMain.substring(mark);
                try {
                    assertFalse(log, log.contains("Error"));
                    // An empty period must give no rows, except for the final accounts, which
                    // still list the names of their accounts with every amount blank.
                    if (pass == 0) j.check.check(ad, footers(pv));
                    else if (!j.id.startsWith("F9")) assertEquals(0, ad.rowCount);
                    else for (int r = 0; r < ad.rowCount; r++)   // only the final accounts' names, no amounts
                        for (int c = 0; c < ad.Row.length; c++)
                            assertTrue(ad.colReport[c].field.startsWith("AccName") || ad.Row[c][r].isEmpty());
                } catch (AssertionError e) {
                    fails.append(j.id).append(pass == 0 ? "" : " (empty period)").append(": ").append(e.getMessage()).append("\n").append(dump(ad)).append(footers(pv)).append("\n");
                }
                // Each preview is closed before the next run so the next activity AppRun.next
                // finds is the new one.
                pv.finish();
                AppRun.idle(100);
            }
        }
        // The collected messages are the assertion message; an empty string means every job passed
        // both passes.
        assertEquals(fails.toString(), "", fails.toString());

        // a purchase of 2 Tea at 1.5 with 0.3 VAT: the average cost becomes 18.3 / 12, and the VAT paid is no sale
        pattern(app, 2, STORE_INPUT, c -> ((AccountsEdit) c.findViewById(R.id.editDefTaxAcc)).setGUID(EXPENSES));
        bill(app, "Store input", null, new String[][]{{"Tea", "2", "1.5"}});
        // 10 % of 2 x 1.5 = 3 adds 0.3 of VAT, so bill items now sum to 1.3.
        assertEquals(1.3, ArbDbGlobal.con().getDoubleSQL("select sum(VAT) as V from BillItems", "V", 0), 1e-9);
        PreviewAdapter ad = adapter(run(app, new Job("F5", "Item profits report", MaterialsProfitsReport.class, null, null), null, null));
        // Tea cost becomes (15 + 3 + 0.3) / 12 = 1.525; 4 sold cost 6.1, so the profit falls from
        // 5 to 11 - 6.1 = 4.9 and the purchase VAT counts as no sale.
        assertEquals("4.9", cell(ad, "Profit", find(ad, "Name", "Tea", 0)));
    }

    static PrinterStub stub9100() throws Exception {
        // Port 9100 may still be held by a previous stub; a bind failure is retried every half
        // second until the 601st retry also fails, after about five minutes.
        for (int i = 0; ; i++) {
            try {
                return new PrinterStub(9100);
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** A printer through the Printers card of the main menu: company 0 General (A4), 4 ESC/POS. */
    static String printer(MainApp app, String name, int company) {
        // Company 4 gives the ESC/POS receipt printer and 0 the General A4 one; contact position 1
        // is set before the server field, with an idle between them.
        card(app, "Printers card", "Printers", (CardPrinters c) -> {
            ((Spinner) c.findViewById(R.id.spinnerCompany)).setSelection(company);
            ((Spinner) c.findViewById(R.id.spinnerContact)).setSelection(1);
            AppRun.idle(200);
            ((EditText) c.findViewById(R.id.editServer)).setText("127.0.0.1");
            ((CheckBox) c.findViewById(R.id.checkPrintImage)).setChecked(true);
            c.editName.setText(name);
        });
        // The printer is found by name, so each name used must be unique.
        return guid("Printers", "Name = '" + name + "'");
    }

    /** The reports printer, chosen on the settings screen. */
    static void reportsPrinter(MainApp app, String printer) {
        app.showActivityReconnect(Setting.class);
        Setting set = AppRun.next(app);
        ((PrintersEdit) set.findViewById(R.id.editPrinterReportsDef)).setGUID(printer);
        set.finish();
        AppRun.idle(300);
        // Finishing Setting shows an alert; its positive button is pressed, and the static
        // printerReportsDef confirms the choice took.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> Setting.printerReportsDef.equals(printer)));
    }

    static File file(String path) {
        // Paths are relative to the shadowed external storage, where Const.defPath folders live.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** The files of the print folder (each printed page is kept there as a jpg); clear empties it. */
    static int printed(boolean clear) {
        // A missing folder yields null and counts as 0 printed files.
        File[] f = file(Const.defPath + "print//").listFiles();
        if (f == null) return 0;
        if (clear) for (File x : f) x.delete();
        // Clearing returns 0 whatever was there; otherwise the number of files present.
        return clear ? 0 : f.length;
    }

    /** The preview's print button: pages drawn and shown in the print preview dialog. */
    static Dialog printPreview(ReportPreview pv) {
        // Dialogs shown before the click are skipped, so a print preview left from an earlier
        // print is not taken as the new one.
        int n = ShadowDialog.getShownDialogs().size();
        pv.findViewById(R.id.imagePrint).performClick();
        Dialog[] res = new Dialog[1];
        assertTrue(ArbGlobal.messageMain, until(() -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            for (int i = n; i < all.size(); i++) {
                ViewGroup v = all.get(i).findViewById(R.id.layoutPreview);
                // The newest matching dialog wins, and only once its preview layout has drawn
                // pages.
                if (v != null && v.getChildCount() > 0) res[0] = all.get(i);
            }
            return res[0] != null;
        }));
        return res[0];
    }

    /**
     * Outputs of a daily movement preview: Excel and CSV files whose cells are the preview's, the pages
     * to an ESC/POS network printer (the stand-in on 9100) and to an A4 printer, and the PDF.
     */
    @Test
    public void previewPrintsAndExports() throws Exception {
        PrinterStub stub = stub9100();
        try {
            MainApp app = startApp();
            items(app);
            // One sale bill, so the daily movement preview has exactly two rows.
            bill(app, "Sales", guid("Customers", "Name = 'Ali'"), new String[][]{{"Tea", "4", "2.5"}, {"Cake", "1", "4"}});
            String receipts = printer(app, "Receipts", 4);
            String a4 = printer(app, "Office", 0);

            ReportPreview pv = run(app, new Job("F2", "Daily movement report", DailyMovementReport.class, null, null), null, null);
            PreviewAdapter ad = adapter(pv);
            List<String> foot = footers(pv);
            String title = ((TextView) pv.findViewById(R.id.textTitle)).getText().toString();
            List<Integer> cols = new ArrayList<>();
            // Only columns that have width and are set to show are exported, so the expected cells
            // are drawn from these.
            for (int c = 0; c < ad.Row.length; c++) if (ad.colReport[c].size1 > 0 && ad.colReport[c].isView) cols.add(c);
            assertEquals(2, ad.rowCount);

            // Excel: <D>Report/<title>.xls, title, date, the column titles, the rows, the totals
            File xls = file(Const.defPath + "Report//" + title + ".xls");
            // Deleting the file first lets its length show a fresh export; the started-activity
            // queue is drained so the next intent read is the share.
            xls.delete();
            while (shadowOf(app).getNextStartedActivity() != null) ;
            pv.findViewById(R.id.imageExcel).performClick();
            assertTrue(ArbGlobal.messageMain, until(() -> xls.length() > 0));
            // jxl cells are (column, row): title in row 0, column titles in row 3, data from row
            // 4, and the first footer after one blank row.
            AppRun.idle(500);
            // shared as an Excel file
            android.content.Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
            assertEquals("application/vnd.ms-excel", share.getType());
            jxl.Workbook wb = jxl.Workbook.getWorkbook(xls);
            jxl.Sheet sh = wb.getSheet(0);
            assertEquals(title, sh.getCell(0, 0).getContents());
            for (int i = 0; i < cols.size(); i++) {
                assertEquals(ad.colReport[cols.get(i)].name, sh.getCell(i, 3).getContents());
                for (int r = 0; r < ad.rowCount; r++)
                    assertEquals(ad.Row[cols.get(i)][r], sh.getCell(i, 4 + r).getContents());
            }
            assertEquals(foot.get(0), sh.getCell(0, 4 + ad.rowCount + 1).getContents());
            wb.close();

            // CSV: the same cells, each followed by a comma
            File csv = file(Const.defPath + "Report//" + title + ".csv");
            csv.delete();
            pv.findViewById(R.id.imageCSV).performClick();
            assertTrue(ArbGlobal.messageMain, until(() -> csv.length() > 0));
            AppRun.idle(500);
            List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
            // The CSV keeps the Excel layout by lines: every cell ends with a comma, the footers
            // share one line after a blank one.
            assertEquals(title + ",", lines.get(0));
            StringBuilder head = new StringBuilder();
            for (int c : cols) head.append(ad.colReport[c].name).append(',');
            assertEquals(head.toString(), lines.get(3));
            for (int r = 0; r < ad.rowCount; r++) {
                StringBuilder row = new StringBuilder();
                for (int c : cols) row.append(ad.Row[c][r]).append(',');
                assertEquals(row.toString(), lines.get(4 + r));
            }
            assertEquals(String.join(",", foot) + ",", lines.get(4 + ad.rowCount + 1));

            // thermal: the pages go as ESC/POS raster images to the network printer, then the cut
            reportsPrinter(app, receipts);
            // Earlier print files are cleared so the count afterwards is exactly this print's
            // pages.
            printed(true);
            Dialog pages = printPreview(pv);
            pages.findViewById(R.id.imagePrint).performClick();
            // Printing waits until the stub has received the CUT sequence, then the RASTER
            // sequence must be in its bytes too; one page file is kept.
            assertTrue(ArbGlobal.messageMain, until(() -> stub.contains(CUT)));
            assertTrue(PrinterStub.indexOf(stub.getBytes(), RASTER) >= 0);
            assertEquals(1, printed(false));

            // PDF of the shown pages: <D>documents/preview.pdf. Under Robolectric
            // android.graphics.pdf.PdfDocument can't write, so the file is made, the failure logged
            // and no viewer opens on the empty file
            File pdf = file(Const.defPath + "documents//preview.pdf");
            // The old PDF is deleted and pv's started activities are drained next, so a viewer
            // opened by this click would show up.
            pdf.delete();
            while (shadowOf(pv).getNextStartedActivity() != null) ;
            // Only log written after the click is searched, so an older error 0222 can not satisfy
            // the wait.
            int pdfMark = ArbGlobal.messageMain.length();
            pages.findViewById(R.id.imagePdf).performClick();
            assertTrue(ArbGlobal.messageMain, until(() -> ArbGlobal.messageMain.substring(pdfMark).contains("Error 0222")));
            AppRun.idle(500);
            // Writing fails under Robolectric, so no viewer starts even though the file exists.
            assertNull(shadowOf(pv).getNextStartedActivity());
            assertTrue(pdf.exists());
            pages.dismiss();

            // A4: the General printer prints the A4 pages through ArbPrinterGlobal
            reportsPrinter(app, a4);
            // The stub's bytes are cleared so any byte arriving now would come from the A4 path.
            stub.clear();
            printed(true);
            int mark = ArbGlobal.messageMain.length();
            pages = printPreview(pv);
            pages.findViewById(R.id.imagePrint).performClick();
            assertTrue(ArbGlobal.messageMain, until(() -> printed(false) == 1));
            AppRun.idle(500);
            assertFalse(ArbGlobal.messageMain.substring(mark), ArbGlobal.messageMain.substring(mark).contains("Error"));
            // The A4 print writes one page file, logs no error, and sends nothing to the port 9100
            // stub.
            assertEquals(0, stub.getBytes().length);
        } finally {
            stub.close();
        }
    }
}
