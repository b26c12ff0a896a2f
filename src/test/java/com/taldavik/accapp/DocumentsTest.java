/*
 * Runs the accounting app end to end under Robolectric and checks each document type by the rows
 * it leaves in the database. Each test calls startApp first, which answers the first-start
 * question and creates the default accounts that the account constants are compared against. Tests
 * that type Ali, Food, Tea or Sugar call cards next. Screens are opened through main-menu buttons
 * or showActivityReconnect, fields are filled, and Save is clicked. Saving runs asynchronously, so
 * checks poll through until before reading counts and sums. The only static setting a test
 * changes, ArbDbSetting.isAmountMatAuto, is reset after each test.
 */
package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbGlobal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Bills, stock, manufacturing and vouchers, each started from the main menu of a started
 * app (or as MainApp starts it), checked in the tables they write.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Fixed GUIDs of rows that the app creates on start: the cash box, revenues, expenses and
     * profits accounts, the sales bill pattern and the main store. Assertions compare saved GUID
     * columns to them directly, so they must match what the app writes.
     */
    static final String CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String REVENUES = "DC001509-FFD1-41BA-B9CF-8491B711FD3F";
    static final String EXPENSES = "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3";
    static final String PROFITS = "57CD48F6-B213-4717-A425-90068E56EFCD";
    static final String SALES = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    static final String MAIN_STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";

    /** The sale bill test switches on automatic quantities; the static must not leak into later tests. */
    @After
    public void resetSetting() {
        // saleBillByPattern turns this on so that sales change Materials.Qty; left on, a later
        // test would see stock move on every bill.
        ArbDbSetting.isAmountMatAuto = false;
    }

    // ---------------------------------------------------------------- helpers
    static void views(View v, List<View> out) {
        // Adds the view before its children, so the list is in depth-first pre-order and the first
        // match found by a caller is the one highest in the tree.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    /** Starts the app and answers the first-start question with Cancel, which creates the default accounts. */
    static MainApp startApp() {
        // AppRun.start builds MainApp; the first-start question about the demo database is then
        // among the shown dialogs.
        MainApp app = AppRun.start();
        // Only a showing dialog with a neutral button and exactly the demo-database message is
        // clicked, so the wait dialog shown during login is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL) != null
                    && shadowOf((AlertDialog) d).getMessage() != null
                    && shadowOf((AlertDialog) d).getMessage().toString().equals(Global.getLang(R.string.meg_use_demo_database))) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            }
        // Gives the work started by the click time to run before the account check.
        AppRun.idle(200);
        // Proves the Cancel path ran: a count of zero means no default accounts exist and every
        // later account lookup would fail; the app log is the failure message.
        assertTrue(log(), ArbDbGlobal.con().getCount("Accounts") > 0);
        return app;
    }

    /**
     * The app's collected message text, attached to assertions so a timeout shows what the app
     * reported.
     */
    static String log() {
        return ArbGlobal.messageMain;
    }

    /**
     * Returns the first Button under layout_parts whose text equals the given label exactly, or
     * null; tests use null to prove a menu entry is hidden.
     */
    static Button menuButton(MainApp app, String text) {
        List<View> all = new ArrayList<>();
        views(app.findViewById(R.id.layout_parts), all);
        for (View v : all)
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        return null;
    }

    /** Presses the main-menu button and builds the screen it starts. */
    static <T extends Activity> T open(MainApp app, String text) {
        // Menu labels come either from Global.getLang or as literal pattern names such as "Sales",
        // so the text must be the shown caption.
        Button b = menuButton(app, text);
        assertNotNull("no menu button " + text, b);
        b.performClick();
        // AppRun.next returns the activity the click started, cast to the caller's expected type;
        // a mismatch fails with a ClassCastException at the call site.
        return AppRun.next(app);
    }

    /** Types into a search box and leaves it, as a user does; leaving the box resolves the text. */
    static void type(ArbDbSearchEdit e, String text) {
        e.setText(text);
        // Calls the focus listener directly with hasFocus false, because setText alone does not
        // resolve the text into a record.
        e.getOnFocusChangeListener().onFocusChange(e, false);
        // Lets the lookup started by leaving the box finish before the next field is set.
        AppRun.idle(100);
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static boolean until(java.util.function.BooleanSupplier c) {
        // Every asynchronous check in this class waits at most 8000 ms and asserts on the boolean
        // that AppRun.waitFor returns.
        return AppRun.waitFor(c, 8000);
    }

    static double sum(String sql) {
        // Reads column S of the query; 0 is the default when the query yields no row, so a sum
        // over an empty table compares equal to 0.
        return ArbDbGlobal.con().getDoubleSQL(sql, "S", 0);
    }

    static String guid(String table, String where) {
        // Returns the GUID column of the row matching the where clause; callers pass an empty
        // clause when the table holds one row.
        return ArbDbGlobal.con().getValueGuid(table, "GUID", where);
    }

    static String toasts() {
        StringBuilder b = new StringBuilder();
        try {
            // Collects every toast shown so far, for failure messages only.
            for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
                // The shadow keeps the toast text in a private field named text, read here by
                // reflection.
                Object sh = org.robolectric.shadow.api.Shadow.extract(t);
                java.lang.reflect.Field f = sh.getClass().getDeclaredField("text");
                f.setAccessible(true);
                b.append(f.get(sh)).append(" | ");
            }
        } catch (Exception e) { b.append(e); }
        // Any reflection failure is appended instead of thrown, so a diagnostics helper never
        // hides the assertion it decorates.
        return b.toString();
    }

    /**
     * Casts without checking; the id must belong to an ArbDbSearchEdit on that screen.
     */
    static ArbDbSearchEdit edit(Activity a, int id) {
        return (ArbDbSearchEdit) a.findViewById(id);
    }

    /** A group, the customer Ali and the items Tea (price 10) and Sugar (price 5, barcode 6291001), through their cards. */
    static void cards(MainApp app) {
        // The customer card is opened first; its Add button saves the name typed into editName.
        Activity card = open(app, Global.getLang(R.string.card_customers));
        set(card, R.id.editName, "Ali");
        click(card, R.id.imageAdd);
        // Saving is asynchronous, so the count is polled until exactly one Ali exists.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("Customers", "Name = 'Ali'") == 1));
        // Finishing the card returns control to MainApp so that the next open call finds its menu
        // again.
        card.finish();

        card = open(app, Global.getLang(R.string.card_groups));
        set(card, R.id.editName, "Food");
        click(card, R.id.imageAdd);
        // Counts all groups, so this relies on the app creating no group of its own on start.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("Groups") == 1));
        card.finish();

        card = open(app, Global.getLang(R.string.card_materials));
        // Each row is name, consumer price and barcode; Sugar's barcode 6291001 is the value the
        // sale bill test later feeds back as a scan result.
        String[][] items = {{"Tea", "10", ""}, {"Sugar", "5", "6291001"}};
        for (String[] it : items) {
            // The group is typed first for each item, as the card may clear it after a save.
            type(edit(card, R.id.editGroups), "Food");
            set(card, R.id.editName, it[0]);
            set(card, R.id.editConsumer, it[1]);
            set(card, R.id.editBarcode, it[2]);
            click(card, R.id.imageAdd);
            // Toasts are added to the message because a refused item card reports through a toast,
            // not the log.
            assertTrue(log() + toasts(), until(() -> ArbDbGlobal.con().getCount("Materials", "Name = '" + it[0] + "'") == 1));
            // Lets the card reset after a save before the next item's fields are filled, so the
            // second item is not written into the first.
            AppRun.idle(300);
        }
        card.finish();
    }

    /** Picks a row of the search grid that is showing, as a tap on it does. */
    static void pick(int index) {
        // The search grid is the most recently shown dialog, opened by clicking imageGrid or
        // butIntegratedBilling just before.
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.ListView list = d.findViewById(R.id.listArbSearch);
        // Fails early with toasts and log if the grid is empty or has too few rows, rather than
        // with an index error.
        assertTrue("no rows: " + toasts() + log(), list.getAdapter() != null && list.getAdapter().getCount() > index);
        // Builds the row view from the adapter directly; Robolectric does not lay out the list, so
        // no row views exist otherwise.
        View row = list.getAdapter().getView(index, null, list);
        // Plain adapters react to an item click on the ListView.
        if (!(list.getAdapter() instanceof ArbDbBoxAdapter)) {
            list.performItemClick(row, index, index);
            AppRun.idle(200);
            return;
        }
        // ArbDbBoxAdapter rows carry their own click handlers, so the row's views are searched for
        // one tagged with the row index.
        List<View> all = new ArrayList<>();
        views(row, all);
        for (View v : all)
            if (Integer.valueOf(index).equals(v.getTag()) && v.hasOnClickListeners()) {
                v.performClick();
                AppRun.idle(200);
                return;
            }
        // No view tagged with the index and clickable: the row cannot be picked the way a tap
        // does.
        fail("no row " + index);
    }

    static double qty(String item) {
        // Reads the item's running quantity from the card; -99 is returned when no item has that
        // name, so a missing item fails any quantity assertion.
        return ArbDbGlobal.con().getValueDouble("Materials", "Qty", "Name = '" + item + "'", -99);
    }

    /** Debit minus credit of the entry's lines, and its debit total. */
    static double[] entry(String entryGUID) {
        // Element 0 is zero for a balanced entry; element 1 is the debit total, used to see an
        // edited bill's entry rewritten.
        return new double[]{sum(" select sum(Debit - Credit) as S from EntryBondsItems where ParentGUID = '" + entryGUID + "'"),
                sum(" select sum(Debit) as S from EntryBondsItems where ParentGUID = '" + entryGUID + "'")};
    }

    @Test
    public void saleBillByPattern() throws Exception {
        // Customer Ali's default account is expected to be the cash box, which startApp's default
        // accounts provide.
        MainApp app = startApp();
        cards(app);
        // The sales pattern as the pattern card saves it: automatic entry, revenue, discount and tax accounts.
        ArbDbStatement st = ArbDbGlobal.con().compileStatement(
                " update BillsPatterns set IsAutoEntry = ?, DefBillAccGUID = ?, DefDiscAccGUID = ?, DefTaxAccGUID = ? where GUID = ? ");
        // Binds the five placeholders in order: entry on, revenue, discount and tax accounts, then
        // the sales pattern's GUID in the where clause.
        st.bindBool(1, true); st.bindGuid(2, REVENUES); st.bindGuid(3, EXPENSES); st.bindGuid(4, PROFITS); st.bindGuid(5, SALES);
        st.executeUpdate();
        ArbDbSetting.isAmountMatAuto = true;   // the settings switch "automatic quantities"

        // "Sales" is the caption of the sales pattern's menu button.
        Bills bill = open(app, "Sales");
        // a bill with no lines is refused
        click(bill, R.id.butSave);
        // Save with an empty grid must show the meg_no_details toast and write no bill.
        assertTrue(until(() -> ShadowToast.showedToast(Global.getLang(R.string.meg_no_details))));
        assertEquals(0, ArbDbGlobal.con().getCount("Bills"));

        type(edit(bill, R.id.editCustomers), "Ali");
        // Choosing the customer fills the header account from the customer; the wait ends when it
        // equals the cash box.
        assertTrue(until(() -> CASH.equals(edit(bill, R.id.editAccounts).getGUID())));
        // Tea at quantity 2 and consumer price 10 gives the first line, 20.
        type(edit(bill, R.id.editMaterials), "Tea");
        set(bill, R.id.editQty, "2");
        click(bill, R.id.buttonAddItems);
        // The barcode button starts the scan intent; its result stands in for a scan of Sugar.
        click(bill, R.id.imageBarcode);
        // Robolectric records the started activity instead of running it, so the intent is read
        // back from the shadow.
        Intent scan = shadowOf(bill).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Feeding SCAN_RESULT 6291001 selects Sugar by its barcode.
        shadowOf(bill).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6291001"));
        AppRun.idle(100);
        // Adds Sugar; qty below shows this line has quantity 1, so its amount is 5 and the bill
        // total is 20 + 5 = 25.
        click(bill, R.id.buttonAddItems);
        set(bill, R.id.editDiscount, "5");
        set(bill, R.id.editTax, "10");   // a rate: 10 % of 25 - 5
        // Worked figures: total 25, discount 5, tax 10 % of 25 - 5 = 2, net 25 - 5 + 2 = 22.
        click(bill, R.id.butSave);
        // saved, then the form clears for the next bill
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("EntryBondsItems") > 0 && bill.getTotalRows() == 0));
        // With one bill in the table, the empty where clause selects it.
        String billGUID = guid("Bills", "");
        String entryGUID = ArbDbGlobal.con().getValueGuid("Bills", "EntryGUID", "");
        assertEquals(25, sum(" select Total as S from Bills "), 0.001);
        assertEquals(5, sum(" select Disc as S from Bills "), 0.001);
        assertEquals(2, sum(" select Tax as S from Bills "), 0.001);
        assertEquals(22, sum(" select TotalNet as S from Bills "), 0.001);
        assertEquals(guid("Customers", "Name = 'Ali'"), ArbDbGlobal.con().getValueGuid("Bills", "CustGUID", ""));
        assertEquals(MAIN_STORE, ArbDbGlobal.con().getValueGuid("Bills", "StoreGUID", ""));
        assertEquals(2, ArbDbGlobal.con().getCount("BillItems", "ParentGUID = '" + billGUID + "'"));
        // With automatic quantities on, the sale subtracts from the card: Tea 0 - 2 = -2, Sugar 0
        // - 1 = -1.
        assertEquals(-2, qty("Tea"), 0.001);
        assertEquals(-1, qty("Sugar"), 0.001);
        // The same Tea, counted from bill lines by store: an output pattern line of 2 gives -2.
        assertEquals(-2, stock(MAIN_STORE, "Tea"), 0.001);
        // the automatic entry balances and the cash box gets the net
        assertEquals(0, entry(entryGUID)[0], 0.001);
        // Cash box net debit equals the bill's net, 22.
        assertEquals(22, sum(" select sum(Debit - Credit) as S from EntryBondsItems where AccountGUID = '" + CASH + "'"), 0.001);

        // search: the grid lists the pattern's bills; picking one loads it
        click(bill, R.id.imageGrid);
        pick(0);
        // Loading is done when the screen's current GUID is the saved bill and both of its lines
        // are in the grid.
        assertTrue(log(), until(() -> billGUID.equals(bill.currentGuid) && bill.getTotalRows() == 2));
        // modify: one more Sugar, discount 3
        type(edit(bill, R.id.editMaterials), "Sugar");
        click(bill, R.id.buttonAddItems);
        set(bill, R.id.editDiscount, "3");
        click(bill, R.id.butSave);
        // Adding one more Sugar gives Tea 2 × 10 + Sugar 2 × 5 = 30.
        assertTrue(log(), until(() -> sum(" select Total as S from Bills ") == 30));
        assertTrue(until(() -> Math.abs(entry(entryGUID)[1] - 35.7) < 0.001));  // 30, discount 3, tax 2.7
        // Net after the edit: 30 - 3 + 10 % of 27 = 29.7.
        assertEquals(29.7, sum(" select TotalNet as S from Bills "), 0.001);
        // Saving an edit rewrites the bill's own entry; the count stays 1.
        assertEquals(1, ArbDbGlobal.con().getCount("EntryBonds"));
        assertEquals(0, entry(entryGUID)[0], 0.001);
        assertEquals(29.7, sum(" select sum(Debit - Credit) as S from EntryBondsItems where AccountGUID = '" + CASH + "'"), 0.001);
        // Two lines became three: Sugar is added as a new line, not merged into the first.
        assertEquals(3, ArbDbGlobal.con().getCount("BillItems"));
        // Quantities follow the bill's current lines, not the sum of both saves: Sugar is -2, not
        // -3, and Tea stays -2.
        assertEquals(-2, qty("Sugar"), 0.001);
        assertEquals(-2, qty("Tea"), 0.001);

        // delete: the bill, its lines and its entry go, and the stock comes back
        assertTrue(until(() -> bill.getTotalRows() == 0));
        // The form was cleared by the save, so the bill is reloaded before Delete; the delete asks
        // for confirmation in an AlertDialog.
        click(bill, R.id.imageGrid);
        pick(0);
        assertTrue(log(), until(() -> billGUID.equals(bill.currentGuid) && bill.getTotalRows() == 3));
        click(bill, R.id.imageDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete also removes the lines and the entry, and the stock returns to 0.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("Bills") == 0));
        assertEquals(0, ArbDbGlobal.con().getCount("BillItems"));
        assertEquals(0, ArbDbGlobal.con().getCount("EntryBonds"));
        assertEquals(0, ArbDbGlobal.con().getCount("EntryBondsItems"));
        assertEquals(0, qty("Tea"), 0.001);
        assertEquals(0, qty("Sugar"), 0.001);
        bill.finish();

        // a purchase bill raises stock; its entry credits the cash box
        String purchases = Global.newGuid();
        // Inserts a purchase pattern with IsInput 1, the flag that stock reads to add quantities,
        // and 10 GUID placeholders.
        st = ArbDbGlobal.con().compileStatement(" insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, Ord,"
                + " DefBillAccGUID, DefCashAccGUID, DefBankAccGUID, DefDiscAccGUID, DefExtraAccGUID, DefTaxAccGUID, DefStoreGUID, DefGroupGUID,"
                + " BillType, DefPrice, IsAutoEntry, IsAffectCustPrice, IsAffectLastPrice, IsAffectCostPrice, IsUnity, IsPrice, IsVAT, IsNotes, IsInput, Type)"
                + " values (7, ?, '7', 'Purchases', 'Purchases', '', 1, '2020-01-01 00:00:00', ?, 7, ?, ?, ?, ?, ?, ?, ?, ?, 0, 7, 1, 0, 0, 0, 1, 1, 0, 1, 1, 1) ");
        String z = "00000000-0000-0000-0000-000000000000";
        // Bound in placeholder order: pattern, user, bill account EXPENSES, cash account CASH,
        // bank, discount, extra, tax, store MAIN_STORE, group.
        String[] v = {purchases, z, EXPENSES, CASH, z, z, z, z, MAIN_STORE, z};
        for (int i = 0; i < v.length; i++) st.bindGuid(i + 1, v[i]);
        st.executeInsert();
        // The pattern has no menu button of its own, so its bill screen is opened the way MainApp
        // opens one, with the pattern GUID as parameter.
        app.showActivityReconnect(Bills.class, app.getParameterGUID("PatternsGUID", purchases));
        // AppRun.next returns the Bills screen started by that call.
        Bills buy = AppRun.next(app);
        type(edit(buy, R.id.editCustomers), "Ali");
        type(edit(buy, R.id.editMaterials), "Tea");
        set(buy, R.id.editQty, "5");
        set(buy, R.id.editPrice, "6");
        click(buy, R.id.buttonAddItems);
        click(buy, R.id.butSave);
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("EntryBondsItems") > 0));
        // Tea's quantity was 0 after the delete; buying 5 makes it 5.
        assertEquals(5, qty("Tea"), 0.001);
        // 5 × 6 = 30 is credited to the cash box and debited to expenses.
        assertEquals(-30, sum(" select sum(Debit - Credit) as S from EntryBondsItems where AccountGUID = '" + CASH + "'"), 0.001);
        assertEquals(30, sum(" select sum(Debit - Credit) as S from EntryBondsItems where AccountGUID = '" + EXPENSES + "'"), 0.001);
    }

    /**
     * Default accounts read by this test; they are compared with EntryBondsItems.AccountGUID.
     */
    static final String BANK = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
    static final String SALARIES = "C5FC8F65-4017-485F-844F-7EF1517702D7";

    /** Adds one line (account, debit or credit) to an entry, bond or fund-movement screen. */
    static void line(Activity a, String account, String debit, String credit) {
        // The account is typed first; a line without one is not added.
        type(edit(a, R.id.editAccountsItems), account);
        // typing one side clears the other
        if (!debit.equals("")) set(a, R.id.editDebit, debit);
        if (!credit.equals("")) set(a, R.id.editCredit, credit);
        click(a, R.id.buttonAddItems);
    }

    /**
     * Net debit of an account over every entry line; credit balances come out negative.
     */
    static double balance(String acc) {
        return sum(" select sum(Debit - Credit) as S from EntryBondsItems where AccountGUID = '" + acc + "'");
    }

    @Test
    public void entriesAndVouchers() throws Exception {
        // Balances build up over the whole test, so every expected number below carries the
        // earlier steps.
        MainApp app = startApp();
        // an entry that does not balance is refused; one that balances is saved
        EntryBonds e = open(app, Global.getLang(R.string.entry_bonds));
        // 100 debit against 60 credit leaves 40 unbalanced.
        line(e, "Cash box", "100", "");
        line(e, "Revenues", "", "60");
        click(e, R.id.butSave);
        // The unbalanced entry must show meg_indus_unbalanced and save nothing.
        assertTrue(until(() -> ShadowToast.showedToast(Global.getLang(R.string.meg_indus_unbalanced))));
        assertEquals(0, ArbDbGlobal.con().getCount("EntryBonds"));
        // The third line credits Customers 40, making debits and credits 100 each.
        line(e, "Customers", "", "40");
        click(e, R.id.butSave);
        // The saved entry has three lines, and it is numbered 1.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("EntryBondsItems") == 3));
        assertEquals(1, ArbDbGlobal.con().getValueInt("EntryBonds", "Number", "", -1));
        assertEquals(100, balance(CASH), 0.001);
        assertEquals(-60, balance(REVENUES), 0.001);
        e.finish();

        // the opening entry is saved as entry number 0
        EntryBonds open = open(app, Global.getLang(R.string.open_entry_bond));
        // The opening entry screen is a separate menu entry; its entry is stored with number 0.
        line(open, "Bank", "500", "");
        line(open, "Suppliers", "", "500");
        click(open, R.id.butSave);
        // Polled on Number = 0, which is how the opening entry differs from an ordinary one.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("EntryBonds", "Number = 0") == 1));
        String opening = guid("EntryBonds", "Number = 0");
        assertTrue(until(() -> ArbDbGlobal.con().getCount("EntryBondsItems", "ParentGUID = '" + opening + "'") == 2));
        assertEquals(500, balance(BANK), 0.001);
        open.finish();

        // a bond by pattern (journal voucher): the header account takes the other side
        Bonds b = open(app, "Journal voucher");
        // The header account of the voucher is Bank; its single line debits Expenses 70.
        type(edit(b, R.id.editAccounts), "Bank");
        line(b, "Expenses", "70", "");
        click(b, R.id.butSave);
        // The bond's entry gets two lines: the typed one and the bank on the other side.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("Bonds") == 1));
        String bondEntry = ArbDbGlobal.con().getValueGuid("Bonds", "EntryGUID", "");
        assertTrue(until(() -> ArbDbGlobal.con().getCount("EntryBondsItems", "ParentGUID = '" + bondEntry + "'") == 2));
        assertEquals(0, entry(bondEntry)[0], 0.001);
        assertEquals(70, balance(EXPENSES), 0.001);
        // Bank: 500 opening - 70 voucher = 430.
        assertEquals(430, balance(BANK), 0.001);
        b.finish();

        // receipt (Revenue) and payment (Expenses) vouchers on the cash box
        BondsSmart r = open(app, "Revenue");
        // The smart voucher needs only an account and an amount; the cash box is the other side.
        type(edit(r, R.id.editAccountsBund), "Revenues");
        set(r, R.id.editAmount, "25");
        click(r, R.id.butSave);
        // Lines so far: 3 + 2 + 2 + 2 = 9.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("EntryBondsItems") == 9));
        assertEquals(125, balance(CASH), 0.001);
        // Cash 100 + 25 = 125; revenues -60 - 25 = -85.
        assertEquals(-85, balance(REVENUES), 0.001);
        r.finish();
        BondsSmart p = open(app, "Expenses");
        type(edit(p, R.id.editAccountsBund), "Expenses");
        set(p, R.id.editAmount, "15");
        click(p, R.id.butSave);
        // Another two lines: 11.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("EntryBondsItems") == 11));
        // Cash 125 - 15 = 110; expenses 70 + 15 = 85.
        assertEquals(110, balance(CASH), 0.001);
        assertEquals(85, balance(EXPENSES), 0.001);
        p.finish();

        // fund movement of the cash box: one entry per line, the box on the other side
        MovementFund f = open(app, "Movement fund");
        // Waits for the screen to load its cash box before lines are added.
        AppRun.idle(300);
        // Each fund-movement line becomes its own two-line entry, so two lines add four: 15.
        line(f, "Revenues", "", "5");
        line(f, "Expenses", "3", "");
        click(f, R.id.butSave);
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("EntryBondsItems") == 15));
        // Crediting revenues 5 debits cash 5, debiting expenses 3 credits cash 3: 110 + 5 - 3 =
        // 112.
        assertEquals(112, balance(CASH), 0.001);
        assertEquals(88, balance(EXPENSES), 0.001);
        // Every entry balances, so all lines sum to zero.
        assertEquals(0, sum(" select sum(Debit - Credit) as S from EntryBondsItems "), 0.001);
        f.finish();

        // POS cash-in and cash-out bonds on the cash box (patterns as the pattern card saves them)
        String[] posIn = {Global.newGuid(), "0"}, posOut = {Global.newGuid(), "1"};
        // Builds two POS bond patterns on the cash box; element 0 is the pattern GUID, element 1
        // goes into IsFieldDebit.
        for (String[] pt : new String[][]{posIn, posOut}) {
            ArbDbStatement st = ArbDbGlobal.con().compileStatement(" insert into PosBondsPatterns (Number, GUID, Code, Name, LatinName,"
                    + " Notes, IsView, ModifiedDate, UserGUID, Ord, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Type)"
                    + " values (1, ?, '1', 'Cash', 'Cash', '', 1, '2020-01-01 00:00:00', ?, 1, ?, ?, 1, ?, 1, 1, 4) ");
            // Placeholders in order: pattern GUID, user, default account CASH, face account,
            // IsFieldDebit.
            st.bindGuid(1, pt[0]); st.bindGuid(2, "00000000-0000-0000-0000-000000000000"); st.bindGuid(3, CASH);
            // Cash-in takes REVENUES as its face account, cash-out EXPENSES; the identity check on
            // pt picks which.
            st.bindGuid(4, pt == posIn ? REVENUES : EXPENSES); st.bindInt(5, Integer.parseInt(pt[1]));
            st.executeInsert();
        }
        // These patterns have no menu buttons, so each screen is opened with its pattern GUID as
        // parameter.
        app.showActivityReconnect(BondsPos.class, app.getParameterGUID("PatternsGUID", posIn[0]));
        BondsPos cashIn = AppRun.next(app);
        set(cashIn, R.id.editAmount, "12");
        click(cashIn, R.id.butSave);
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("PosBonds") == 1));
        cashIn.finish();
        app.showActivityReconnect(BondsPos.class, app.getParameterGUID("PatternsGUID", posOut[0]));
        BondsPos cashOut = AppRun.next(app);
        set(cashOut, R.id.editAmount, "5");
        click(cashOut, R.id.butSave);
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("PosBonds") == 2));
        cashOut.finish();
        // The cash-in pattern records 12 as a debit of the cash box against revenues; cash-out
        // records 5 as a credit against expenses.
        assertEquals(12, sum(" select Debit as S from PosBonds where ContraAccGUID = '" + REVENUES + "' and AccountGUID = '" + CASH + "'"), 0.001);
        assertEquals(5, sum(" select Credit as S from PosBonds where ContraAccGUID = '" + EXPENSES + "' and AccountGUID = '" + CASH + "'"), 0.001);
        // 12 in - 5 out = 7.
        assertEquals(7, app.getBalanceBondsPOS(), 0.001);   // the cashier's POS bonds balance on the home screen

        // the salaries account is closed against the cash box. The HR part that offers it is
        // hidden in demo mode; the job runs as MainApp runs it on that button.
        assertNull(menuButton(app, Global.getLang(R.string.closing_account_salaries)));
        // Pays 40 from the cash box to salaries first, so there is a debit balance to close.
        BondsSmart pay = open(app, "Expenses");
        type(edit(pay, R.id.editAccountsBund), "Salaries");
        set(pay, R.id.editAmount, "40");
        click(pay, R.id.butSave);
        assertTrue(log(), until(() -> balance(SALARIES) == 40));
        pay.finish();
        // Constructing the class runs the closing job, as the hidden menu button would.
        new ClosingAccountSalaries(app);
        assertTrue(log(), until(() -> balance(SALARIES) == 0));
        // Closing salaries' 40 debit brings the cash box from 72 back to 112.
        assertEquals(112, balance(CASH), 0.001);   // 72 after paying 40, back to 112
        // a credit balance is closed too
        e = open(app, Global.getLang(R.string.entry_bonds));
        // Crediting salaries 30 gives it a balance of -30.
        line(e, "Salaries", "", "30");
        line(e, "Expenses", "30", "");
        click(e, R.id.butSave);
        assertTrue(log(), until(() -> balance(SALARIES) == -30));
        // Closing the credit balance moves 30 out of the cash box: 112 - 30 = 82.
        new ClosingAccountSalaries(app);
        assertTrue(log(), until(() -> balance(SALARIES) == 0));
        assertEquals(82, balance(CASH), 0.001);
        assertEquals(0, sum(" select sum(Debit - Credit) as S from EntryBondsItems "), 0.001);
    }

    /** Stock of an item in a store as the app counts it: lines of input patterns add, the others subtract. */
    static double stock(String store, String item) {
        // Joins each line to its bill and the bill's pattern; IsInput 0 counts the quantity as
        // negative. Example: input 10 then a move of 4 out gives 10 - 4 = 6.
        return sum(" select sum(case BillsPatterns.IsInput when 0 then BillItems.Qty * -1 else BillItems.Qty end) as S from BillItems "
                + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                + " where Bills.StoreGUID = '" + store + "' and BillItems.MaterialGUID = '" + guid("Materials", "Name = '" + item + "'") + "' ");
    }

    /**
     * Adds one item line by name and quantity to any screen with a materials box and quantity
     * field.
     */
    static void item(Activity a, String name, String qty) {
        type(edit(a, R.id.editMaterials), name);
        set(a, R.id.editQty, qty);
        click(a, R.id.buttonAddItems);
    }

    @Test
    public void stockTransferAndManufacture() throws Exception {
        // cards provides Tea, Sugar and the Food group used below.
        MainApp app = startApp();
        cards(app);
        Activity card = open(app, Global.getLang(R.string.card_stores));
        set(card, R.id.editName, "Shop");
        click(card, R.id.imageAdd);
        // Two stores: the main store from start and Shop.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("Stores") == 2));
        card.finish();
        // The shop's GUID is what stock filters on.
        String shop = guid("Stores", "Name = 'Shop'");

        // 10 Tea into the main store
        Bills in = open(app, "Store input");
        // Store input is an input pattern, so 10 Tea add to the main store.
        item(in, "Tea", "10");
        click(in, R.id.butSave);
        assertTrue(log(), until(() -> stock(MAIN_STORE, "Tea") == 10));
        in.finish();

        // a transfer to the same store is refused; 4 Tea to the shop
        MoveStores move = open(app, Global.getLang(R.string.stock_transfer));
        // The line is added before the target store, so the same-store check fires on Save.
        item(move, "Tea", "4");
        type(edit(move, R.id.editStoresTo), "Main store");
        // Clears recorded toasts so the check below sees only this save's message.
        ShadowToast.reset();
        click(move, R.id.butSave);
        // Moving to the store the stock is in shows meg_check_store and writes nothing.
        assertTrue(until(() -> ShadowToast.showedToast(Global.getLang(R.string.meg_check_store))));
        assertEquals(0, ArbDbGlobal.con().getCount("MoveStores"));
        type(edit(move, R.id.editStoresTo), "Shop");
        click(move, R.id.butSave);
        // The shop now counts 4 Tea from the move.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("MoveStores") == 1 && stock(shop, "Tea") == 4));
        assertEquals(6, stock(MAIN_STORE, "Tea"), 0.001);
        // The move is saved as two bills, one out of the main store and one into the shop: input +
        // 2 = 3.
        assertEquals(3, ArbDbGlobal.con().getCount("Bills"));
        move.finish();

        // in demo mode the manufacture part is not on the menu
        assertTrue(ArbDbSecurity.isDemo());
        // Both manufacturing menu buttons are hidden while the app is in demo mode.
        assertNull(menuButton(app, Global.getLang(R.string.manufacturing_form)));
        assertNull(menuButton(app, Global.getLang(R.string.manufacture_operation)));
        // The screens themselves, opened as MainApp opens them once the part is shown.
        card = open(app, Global.getLang(R.string.card_materials));
        type(edit(card, R.id.editGroups), "Food");
        set(card, R.id.editName, "Cake");
        set(card, R.id.editConsumer, "20");
        click(card, R.id.imageAdd);
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("Materials", "Name = 'Cake'") == 1));
        card.finish();
        // one cake takes 2 Tea and 1 Sugar
        app.showActivityReconnect(ManufactureForm.class);
        ManufactureForm form = AppRun.next(app);
        // The form's product is Cake; the lines are its ingredients per cake.
        type(edit(form, R.id.editMaterialsForm), "Cake");
        item(form, "Tea", "2");
        item(form, "Sugar", "1");
        click(form, R.id.butSave);
        // Two ingredient lines are saved under the form.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("ManufactureFormItems") == 2));
        assertEquals(guid("Materials", "Name = 'Cake'"), ArbDbGlobal.con().getValueGuid("ManufactureForm", "MaterialGUID", ""));
        assertEquals(2, sum(" select Qty as S from ManufactureFormItems where MaterialGUID = '" + guid("Materials", "Name = 'Tea'") + "'"), 0.001);
        // the form's search finds it by the product's name
        assertTrue(until(() -> form.getTotalRows() == 0));
        // Typing Cake into the grid's search box filters forms by product name.
        click(form, R.id.imageGrid);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editArbSearch)).setText("Cake");
        // Loading the form fills the grid with its two lines.
        pick(0);
        assertTrue(log(), until(() -> form.getTotalRows() == 2));
        form.finish();

        // making 3 cakes puts 3 cakes into the main store and takes their Tea and Sugar out
        app.showActivityReconnect(ManufactureOperation.class);
        ManufactureOperation op = AppRun.next(app);
        // Making 3 cakes uses 3 × 2 = 6 Tea and 3 × 1 = 3 Sugar.
        item(op, "Cake", "3");
        click(op, R.id.butSave);
        // Sugar had no stock, so 0 - 3 = -3.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("ManufactureOperation") == 1 && stock(MAIN_STORE, "Sugar") == -3));
        assertEquals(3, stock(MAIN_STORE, "Cake"), 0.001);
        // Tea: 6 left after the move - 6 used = 0.
        assertEquals(0, stock(MAIN_STORE, "Tea"), 0.001);
        // The operation writes two bills, one in for cakes and one out for ingredients: 3 + 2 = 5.
        assertEquals(5, ArbDbGlobal.con().getCount("Bills"));
    }

    /**
     * Pattern GUID written into the inserted POS sale's PosPatternsGUID column.
     */
    static final String POS_PATTERN = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";

    @Test
    public void mergedBillReview() throws Exception {
        MainApp app = startApp();
        cards(app);
        // a closed POS sale of 2 Tea, as the POS screen saves it
        String pos = Global.newGuid();
        // The sale is inserted directly with StateBill 2, total 20 and IsExport 0.
        ArbDbStatement st = ArbDbGlobal.con().compileStatement(" insert into Pos (Number, NumberDay, GUID, CustomerGUID,"
                + " StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, Payment, Disc, DiscCelsius, Extra, ExtraCelsius,"
                + " Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, CloseType, ModifiedDate, UserGUID)"
                + " values (1, 1, ?, 'E7F21F09-86BA-4784-BE31-7E13BB6A9492', 2, ?, ?, ?, ?, ?, 20, 20, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, '', ?, 0, ?, ?, 0, ?, ?) ");
        // z fills the host, table, export and web GUID columns.
        String z = "00000000-0000-0000-0000-000000000000";
        st.bindGuid(1, pos); st.bindGuid(2, z); st.bindGuid(3, z); st.bindDate(4, Global.getDateNow());
        st.bindDateTime(5, Global.getDateTimeNow()); st.bindDateTime(6, Global.getDateTimeNow()); st.bindGuid(7, POS_PATTERN);
        st.bindGuid(8, z); st.bindGuid(9, z); st.bindDateTime(10, Global.getDateTimeNow()); st.bindGuid(11, Global.userGUID);
        st.executeInsert();
        // One line: Tea, price 10, quantity 2, giving the sale total of 20.
        st = ArbDbGlobal.con().compileStatement(" insert into PosItems (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer,"
                + " Unity, ModifiedDate, UserGUID, ParentGUID) values (1, 1, ?, ?, 10, 2, 0, '', 1, 0, ?, ?, ?) ");
        st.bindGuid(1, Global.newGuid()); st.bindGuid(2, guid("Materials", "Name = 'Tea'")); st.bindDateTime(3, Global.getDateTimeNow());
        st.bindGuid(4, Global.userGUID); st.bindGuid(5, pos);
        st.executeInsert();

        // merged into an imported sales bill
        Activity merge = open(app, Global.getLang(R.string.merger_and_send_billing));
        // The merge screen's All button is found by text under layout_main and clicked.
        List<View> all = new ArrayList<>();
        views(merge.findViewById(R.id.layout_main), all);
        for (View v : all)
            if (v instanceof Button && ((Button) v).getText().toString().equals("All")) v.performClick();
        // Merging writes one imported bill, marked IsImport = 1.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("Bills", "IsImport = 1") == 1));
        String billGUID = guid("Bills", "IsImport = 1");
        // The POS sale points back at the merged bill through ExportGUID.
        assertTrue(until(() -> billGUID.equals(ArbDbGlobal.con().getValueGuid("Pos", "ExportGUID", "GUID = '" + pos + "'"))));
        merge.finish();
        // Gives the merge screen time to close before the main menu is used again.
        AppRun.idle(300);

        // reviewed from the sales bill screen: it cannot be saved, its POS bills are listed
        Bills bill = open(app, "Sales");
        // The imported bill is listed in the sales pattern's grid.
        click(bill, R.id.imageGrid);
        pick(0);
        assertTrue(log(), until(() -> billGUID.equals(bill.currentGuid) && bill.getTotalRows() == 1));
        assertTrue(until(() -> bill.findViewById(R.id.butIntegratedBilling).getVisibility() == View.VISIBLE));
        // An imported bill can be viewed but not saved.
        assertFalse(bill.findViewById(R.id.butSave).isEnabled());
        // Grid total is the POS line, 2 × 10 = 20.
        assertEquals(20, bill.getTotalAdapter(), 0.001);
        // The integrated-billing button lists the POS bills merged into this bill.
        click(bill, R.id.butIntegratedBilling);
        pick(0);
        // Picking one starts PosTouchBase with the POS sale's GUID as the GUID extra.
        Intent posScreen = shadowOf(bill).getNextStartedActivity();
        assertEquals(PosTouchBase.class.getName(), posScreen.getComponent().getClassName());
        assertEquals(pos, posScreen.getStringExtra("GUID"));
        // a long press cancels the merge: the POS bill is free again and the merged bill goes
        bill.findViewById(R.id.butIntegratedBilling).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the long-press dialog removes the merged bill and its lines.
        assertTrue(log(), until(() -> ArbDbGlobal.con().getCount("Bills") == 0));
        assertEquals(0, ArbDbGlobal.con().getCount("BillItems"));
        // The POS sale is left with IsExport 0, so it can be merged again.
        assertEquals(0, ArbDbGlobal.con().getValueInt("Pos", "IsExport", "GUID = '" + pos + "'", -1));
    }
}
