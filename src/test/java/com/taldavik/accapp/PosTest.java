package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.stubs.PrinterStub;
import com.taldavik.stubs.WoyouServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The POS screens, run from the main menu of a started
 * Account app. Items, tables and patterns are made on the app's own card screens; the receipt
 * printer is the Printers row pointed at the network printer stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PosTest {

    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    static final String PATTERN_POS = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";
    static final String BILLS_SALES = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    static final String ACC_CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String ACC_REVENUES = "DC001509-FFD1-41BA-B9CF-8491B711FD3F";

    // ---------------------------------------------------------------- helpers

    static void findAll(View v, String text, List<View> out) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), text, out);
    }

    static View find(View root, String text) {
        List<View> out = new ArrayList<>();
        findAll(root, text, out);
        return out.isEmpty() ? null : out.get(0);
    }

    /** Waits for a view showing the text, then clicks it or its nearest clickable parent. */
    static void click(View root, String text) {
        AppRun.waitFor(() -> find(root, text) != null, 3000);
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view with text " + text + "\n" + ArbGlobal.messageMain);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppRun.idle(200);
    }

    /** Same for a long press (the table board prints on it). */
    static void longClick(View root, String text) {
        AppRun.waitFor(() -> find(root, text) != null, 3000);
        View v = find(root, text);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        AppRun.idle(200);
    }

    /** Presses a main-menu button and returns the screen it opened. */
    static <T extends Activity> T menu(MainApp app, String name) {
        click(app.getWindow().getDecorView(), name);
        return AppRun.next(app);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static boolean until(java.util.function.BooleanSupplier cond) {
        return AppRun.waitFor(cond, 20000);
    }

    static int count(String table, String where) {
        return ArbDbGlobal.con().getCount(table, where);
    }

    static String[] row(String sql) throws Exception {
        ArbDbCursor c = ArbDbGlobal.con().rawQuery(sql);
        try {
            c.moveToFirst();
            assertFalse("no row: " + sql, c.isAfterLast());
            String[] r = new String[c.getColumnCount()];
            for (int i = 0; i < r.length; i++) r[i] = c.getStr(i);
            return r;
        } finally {
            c.close();
        }
    }

    static double num(String sql) throws Exception {
        return Double.parseDouble(row(sql)[0]);
    }

    static void enterBarcode(ArbDBEditText edit, String code) {
        edit.setText(code);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.idle(300);
    }

    /** The receipt printer stand-in on the port the code fixes (9100); another run may hold it a while. */
    static PrinterStub printerStub() throws Exception {
        long end = System.currentTimeMillis() + 300000;
        while (true) {
            try {
                return new PrinterStub(9100);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    /**
     * Starts the app, points the default Printers row at the stand-in (an ESC network printer
     * printing text) with preview off, and makes a group with two items on the Groups and Items
     * cards: Tea 2.5 (barcode 111) and Cake 4 (barcode 222).
     */
    static MainApp startWithItems() throws Exception {
        MainApp app = AppRun.start();
        // First start asks whether to load the demo database; Cancel loads the default accounts.
        String ask = Global.getLang(R.string.meg_use_demo_database);
        AlertDialog demo = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && ask.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                demo = (AlertDialog) d;
        assertNotNull(ArbGlobal.messageMain, demo);
        demo.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(until(() -> count("Accounts", "") > 0));
        ArbDbGlobal.con().execSQL("update Printers set Company = 4, Contact = 1, Server = '127.0.0.1', IsPrintImage = 0");
        Setting.isPrintPreview = false;
        Setting.indexScreen = 0;
        CardGroups groups = menu(app, "Groups card");
        groups.editName.setText("Drinks");
        groups.findViewById(R.id.imageAdd).performClick();
        assertTrue(until(() -> count("Groups", "Name = 'Drinks'") == 1));
        String group = ArbDbGlobal.con().getValueGuid("Groups", "GUID", "Name = 'Drinks'");
        groups.finish();
        CardMaterials mats = menu(app, "Items card");
        String[][] items = {{"Tea", "2.5", "111"}, {"Cake", "4", "222"}};
        for (int i = 0; i < items.length; i++) {
            final int n = i + 1;
            mats.editName.setText(items[i][0]);
            mats.editGroups.setGUID(group);
            mats.editConsumer.setText(items[i][1]);
            ((TextView) mats.findViewById(R.id.editBarcode)).setText(items[i][2]);
            mats.findViewById(R.id.imageAdd).performClick();
            assertTrue(until(() -> count("Materials", "") == n));
            AppRun.idle(300);
        }
        mats.finish();
        return app;
    }

    static String mat(String name) {
        return ArbDbGlobal.con().getValueGuid("Materials", "GUID", "Name = '" + name + "'");
    }

    // ---------------------------------------------------------------- tests

    /** A quick POS sale with the customer display, a keypad and barcode sale, then both sales merged into a bill and entry. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the customer display's bitmaps are drawn for real
    public void salesThenMergeIntoBills() throws Exception {
        PrinterStub printer = printerStub();
        try {
            MainApp app = startWithItems();
            touchSaleWithCustomerDisplay(app, printer);
            keypadBarcodeSale(app, printer);
            mergeAndSendBilling(app);
        } finally {
            printer.close();
        }
    }

    /**
     * Quick POS "POS" (Type 0). Pick the group, tap Tea and Cake, + on Cake, 10 % tax,
     * print through the tender calculator (20 given). The Sunmi display shows each total and the
     * change, the total after + included.
     */
    private void touchSaleWithCustomerDisplay(MainApp app, PrinterStub printer) throws Exception {
        Setting.indexScreen = 1; // Settings "screen": Sunmi T1 mini
        Setting.isShowCalculatorAfterPrinting = true;
        Intent service = new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        WoyouServiceStub lcd = new WoyouServiceStub(app);
        shadowOf(app.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("woyou.aidlservice.jiuiv5", "IWoyouService"), lcd);

        PosTouchBase pos = menu(app, "POS");
        click(pos.findViewById(R.id.listGroups), "Drinks");
        ListView mats = pos.findViewById(R.id.listMats);
        click(mats, "Tea");
        click(mats, "Cake");
        pos.findViewById(R.id.layoutPosAdd).performClick(); // + on the selected line (Cake)
        ((TextView) pos.findViewById(R.id.editTax)).setText("10");
        AppRun.idle(200);
        assertEquals(10.5, pos.detailsAdapter.getTotal(), 1e-9);
        assertEquals("11.55", pos.textTitle.getText().toString());

        pos.findViewById(R.id.butPrint).performClick();
        AppRun.idle(300);
        Dialog calc = ShadowDialog.getLatestDialog();
        calc.findViewById(R.id.imageDollar20).performClick();
        double change = ((com.dalvevex.arbdatabase.ArbDBEditTotal) calc.findViewById(R.id.editRemaining)).getDouble();
        assertTrue(change > 0);
        calc.findViewById(R.id.butOK).performClick();
        assertTrue(until(() -> count("Pos", "StateBill = 2") == 1));
        assertTrue(until(() -> printer.getText().contains("11.55")));

        String[] p = row("select Total, Tax, TaxCelsius, TotalNet, Payment, PayType, Printer, PosPatternsGUID, Number from Pos");
        assertEquals(10.5, Double.parseDouble(p[0]), 1e-9);
        assertEquals(1.05, Double.parseDouble(p[1]), 1e-9);
        assertEquals(10, Double.parseDouble(p[2]), 1e-9);
        assertEquals(11.55, Double.parseDouble(p[3]), 1e-9);
        assertEquals("1", p[6]);
        assertEquals(PATTERN_POS, p[7]);
        assertEquals(1, count("PosItems", "MaterialGUID = '" + mat("Tea") + "' and Qty = 1 and Price = 2.5"));
        assertEquals(1, count("PosItems", "MaterialGUID = '" + mat("Cake") + "' and Qty = 2 and Price = 4"));
        String receipt = printer.getText();
        assertTrue(receipt, receipt.contains("Bill:" + p[8]) && receipt.contains("Tea") && receipt.contains("2 X 4"));
        assertEquals(0, pos.detailsAdapter.getTotal(), 0); // closed after print: a new bill

        // the display was started (command 1), then drawn: the running total, last the change.
        String log = new String(Files.readAllBytes(new File(lcd.getDir(), "lcd.txt").toPath()));
        assertTrue(log, log.startsWith("command 1\n"));
        assertTrue(log, sameLcd(lcd, log, Global.getLang(R.string.total), ArbDbFormat.price(6.5)));
        assertTrue(log, sameLcd(lcd, log, Global.getLang(R.string.total), ArbDbFormat.price(10.5))); // after +
        assertTrue(log, sameLcd(lcd, log, Global.getLang(R.string.remaining_amount), ArbDbFormat.price(change)));
        pos.finish();
        AppRun.idle(200);
        Setting.indexScreen = 0;
        Setting.isShowCalculatorAfterPrinting = false;
        printer.clear();
    }

    /** True when the display got a bitmap drawn from these two lines (the app's own CustomerPrint). */
    private static boolean sameLcd(WoyouServiceStub lcd, String log, String text1, String text2) throws Exception {
        Bitmap want = new CustomerPrint().Excute(text1, text2);
        for (String line : log.split("\n")) {
            if (!line.startsWith("bitmap ")) continue;
            byte[] png = Files.readAllBytes(new File(lcd.getDir(), line.substring(line.lastIndexOf(' ') + 1)).toPath());
            Bitmap got = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (got != null && want.sameAs(got)) return true;
        }
        return false;
    }

    /**
     * A Type 1 pattern made on the POS patterns card opens PosSales. Keypad 2, Cake by
     * barcode, Tea by barcode, an unknown barcode; hold (state 1), bill search, reopen from the
     * outstanding bills, cash print (state 2).
     */
    private void keypadBarcodeSale(MainApp app, PrinterStub printer) throws Exception {
        app.showActivityReconnect(CardPosPatterns.class); // as AppPatterns opens it
        CardPosPatterns card = AppRun.next(app);
        card.editName.setText("Barcode");
        ((Spinner) card.findViewById(R.id.spinnerPosType)).setSelection(1);
        card.findViewById(R.id.imageAdd).performClick();
        assertTrue(until(() -> count("PosPatterns", "Name = 'Barcode' and Type = 1") == 1));
        card.finish();
        app.startPart(); // the menu is rebuilt, as after a language change
        AppRun.idle(300);

        PosSales pos = menu(app, "Barcode");
        ArbDBEditText barcode = pos.findViewById(R.id.editBarcode);
        click(root(pos), "2");
        enterBarcode(barcode, "222");
        enterBarcode(barcode, "111");
        enterBarcode(barcode, "999");
        assertEquals(Global.getLang(R.string.not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(10.5, pos.detailsAdapter.getTotal(), 1e-9);

        pos.findViewById(R.id.butHoldBill).performClick();
        String where = "PosPatternsGUID <> '" + PATTERN_POS + "'";
        assertTrue(until(() -> count("Pos", where + " and StateBill = 1") == 1));
        String guid = ArbDbGlobal.con().getValueGuid("Pos", "GUID", where);
        assertEquals(10.5, num("select Total from Pos where GUID = '" + guid + "'"), 1e-9);
        assertEquals(1, count("PosItems", "ParentGUID = '" + guid + "' and MaterialGUID = '" + mat("Cake") + "' and Qty = 2"));
        assertEquals(1, count("PosItems", "ParentGUID = '" + guid + "' and MaterialGUID = '" + mat("Tea") + "' and Qty = 1"));
        assertTrue(until(() -> pos.detailsAdapter.getTotal() == 0));

        // Bill search lists this pattern's bills only (the quick POS bill of the first sale is not there).
        click(root(pos), Global.getLang(R.string.bill));
        Dialog search = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ArbDbBoxAdapter) ((ListView) search.findViewById(R.id.listArbSearch)).getAdapter()).rowCountFull);
        search.dismiss();

        List<View> hold = new ArrayList<>();
        findAll(root(pos), Global.getLang(R.string.hold), hold); // [hold button, outstanding bills]
        hold.get(1).performClick();
        AppRun.idle(300);
        Dialog outstanding = ShadowDialog.getLatestDialog();
        ArbDbBoxAdapter bills = (ArbDbBoxAdapter) ((ListView) outstanding.findViewById(R.id.listArbSearch)).getAdapter();
        assertEquals(1, bills.rowCountFull);
        bills.setBox(0); // what tapping the bill's box does
        assertTrue(until(() -> pos.currentGuid.equals(guid) && pos.detailsAdapter.getTotal() == 10.5));

        pos.findViewById(R.id.butCashPrint).performClick();
        assertTrue(until(() -> count("Pos", "GUID = '" + guid + "' and StateBill = 2 and Printer = 1") == 1));
        assertTrue(until(() -> printer.getText().contains("10.5")));
        assertEquals(2, count("Pos", ""));
        assertTrue(printer.getText().contains("Cake") && printer.getText().contains("2 X 4"));
        pos.finish();
        AppRun.idle(200);
    }

    /**
     * With the Sales bills pattern set to make entries (on its card), "Merge and send bills"
     * / All turns the two closed sales into one Sales bill with its lines and a balanced entry,
     * and marks the Pos rows exported with the bill's GUID.
     */
    private void mergeAndSendBilling(MainApp app) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("Type", 1);
        extras.putString("GUID", BILLS_SALES);
        app.showActivityReconnect(CardBillsPatterns.class, extras);
        CardBillsPatterns card = AppRun.next(app);
        AppRun.idle(500);
        ((CheckBox) card.findViewById(R.id.checkAutoEntry)).setChecked(true);
        ((AccountsEdit) card.findViewById(R.id.editDefBillAcc)).setGUID(ACC_REVENUES);
        card.findViewById(R.id.imageModified).performClick();
        assertTrue(until(() -> count("BillsPatterns", "GUID = '" + BILLS_SALES + "' and IsAutoEntry = 1") == 1));
        card.finish();

        MigrateBilling merge = menu(app, "Merge and send bills");
        AppRun.idle(500);
        click(root(merge), "All");
        assertTrue(until(() -> count("Pos", "IsExport = 1") == 2));

        String[] b = row("select GUID, Total, Tax, TotalNet, PayType, CustAccGUID, EntryGUID from Bills");
        assertEquals(1, count("Bills", ""));
        assertEquals(21, Double.parseDouble(b[1]), 1e-9);     // 10.5 + 10.5
        assertEquals(1.05, Double.parseDouble(b[2]), 1e-9);
        assertEquals(22.05, Double.parseDouble(b[3]), 1e-9);  // 11.55 + 10.5
        assertEquals(ACC_CASH, b[5]);
        assertEquals(2, count("Pos", "ExportGUID = '" + b[0] + "'"));
        assertEquals(1, count("BillItems", "ParentGUID = '" + b[0] + "' and MaterialGUID = '" + mat("Cake") + "' and Qty = 4 and Price = 4"));
        assertEquals(1, count("BillItems", "ParentGUID = '" + b[0] + "' and MaterialGUID = '" + mat("Tea") + "' and Qty = 2 and Price = 2.5"));
        assertNotEquals(ZERO, b[6]);
        assertEquals(1, count("EntryBonds", "GUID = '" + b[6] + "'"));
        String items = " from EntryBondsItems where ParentGUID = '" + b[6] + "'";
        assertEquals(21, num("select sum(Debit)" + items + " and AccountGUID = '" + ACC_CASH + "'"), 1e-9);
        assertEquals(num("select sum(Debit)" + items), num("select sum(Credit)" + items), 1e-9);
        assertEquals(Global.getLang(R.string.meg_export_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tables T1 and T2 (Tables card) get open bills in the quick POS. The table board
     * shows their total and a tap opens T1's bill; there T2 is merged into T1, the merged bill is
     * saved, and a long press on the board prints and closes it.
     */
    @Test
    public void tableBoardAndMergeTables() throws Exception {
        PrinterStub printer = printerStub();
        try {
            MainApp app = startWithItems();
            CardTables card = menu(app, "Tables card");
            for (String name : new String[]{"T1", "T2"}) {
                card.editName.setText(name);
                card.findViewById(R.id.imageAdd).performClick();
                assertTrue(until(() -> count("Tables", "Name = '" + name + "'") == 1));
                AppRun.idle(300);
            }
            card.finish();
            String t1 = ArbDbGlobal.con().getValueGuid("Tables", "GUID", "Name = 'T1'");
            String t2 = ArbDbGlobal.con().getValueGuid("Tables", "GUID", "Name = 'T2'");

            PosTouchBase pos = menu(app, "POS");
            click(pos.findViewById(R.id.listGroups), "Drinks");
            ListView mats = pos.findViewById(R.id.listMats);
            pos.editTables.setGUID(t1);
            click(mats, "Tea");
            pos.findViewById(R.id.butSave).performClick();
            assertTrue(until(() -> count("Pos", "TableGUID = '" + t1 + "' and StateBill = 0") == 1));
            AppRun.idle(500);
            pos.editTables.setGUID(t2);
            click(mats, "Cake");
            click(mats, "Cake");
            pos.findViewById(R.id.butSave).performClick();
            assertTrue(until(() -> count("Pos", "TableGUID = '" + t2 + "' and StateBill = 0 and Total = 8") == 1));
            AppRun.idle(500);
            pos.finish();
            String bill1 = ArbDbGlobal.con().getValueGuid("Pos", "GUID", "TableGUID = '" + t1 + "'");
            String bill2 = ArbDbGlobal.con().getValueGuid("Pos", "GUID", "TableGUID = '" + t2 + "'");

            // the board's title is the open tables' total; a tap opens that table's bill.
            StateTable board = menu(app, "Tables state");
            TextView title = board.findViewById(R.id.textTitle);
            assertTrue(until(() -> title.getText().toString().equals(ArbDbFormat.price(10.5))));
            click(board.findViewById(R.id.listTable), "T1");
            PosTouchBase pos1 = AppRun.next(board);
            assertTrue(until(() -> pos1.currentGuid.equals(bill1) && pos1.detailsAdapter.getTotal() == 2.5));

            // merge T2's open bill into T1's.
            pos1.findViewById(R.id.layoutMerge).performClick();
            AppRun.idle(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(t1, ((TablesEdit) dialog.findViewById(R.id.editTables1)).getGUID());
            ((TablesEdit) dialog.findViewById(R.id.editTables2)).setGUID(t2);
            dialog.findViewById(R.id.buttonOK).performClick();
            assertTrue(until(() -> count("PosItems", "ParentGUID = '" + bill1 + "'") == 2));
            assertEquals(0, count("PosItems", "ParentGUID = '" + bill2 + "'"));
            assertEquals(1, count("Pos", "GUID = '" + bill2 + "' and StateBill = 2 and Total = 0 and TotalNet = 0"));
            assertTrue(until(() -> pos1.detailsAdapter.getTotal() == 10.5));
            pos1.findViewById(R.id.butSave).performClick();
            assertTrue(until(() -> count("Pos", "GUID = '" + bill1 + "' and Total = 10.5 and StateBill = 0") == 1));
            AppRun.idle(500);
            pos1.finish();

            // back on the board a long press prints the open bill and closes it.
            board.findViewById(R.id.imageRefresh).performClick();
            assertTrue(until(() -> title.getText().toString().equals(ArbDbFormat.price(10.5))));
            longClick(board.findViewById(R.id.listTable), "T1");
            assertTrue(until(() -> count("Pos", "GUID = '" + bill1 + "' and StateBill = 2 and Printer = 1") == 1));
            assertTrue(until(() -> printer.getText().contains("10.5") && printer.getText().contains("Tea")));
            assertTrue(until(() -> !title.getText().toString().equals(ArbDbFormat.price(10.5))));
        } finally {
            printer.close();
        }
    }
}
