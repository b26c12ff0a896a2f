package com.taldavik.accapp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbDatabaseAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.stubs.PrinterStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The waiter handheld and the kitchen orders screen, each started as its own product against a
 * host app in another process. The waiter's order lands in the host's tables and its kitchen ticket is printed by the
 * host; the orders screen lists the host's open order with unprinted items and "end order" marks them.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {

    private final int portSQL = ArbDbSetting.portSQL, portHosts = ArbDbSetting.portHosts;

    @After
    public void newProcess() {
        ArbDbTypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        ArbDbSetting.portSQL = portSQL;
        ArbDbSetting.portHosts = portHosts;
    }

    @Test
    public void waiterAndOrdersScreen() throws Exception {
        PrinterStub printer = PrintingTest.stub9100();
        HostApp host = null;
        try {
            host = HostApp.start(KitchenTest.class.getName() + "#setup");

            // the waiter app on the host, its quick sales screen
            MainApp waiter = satellite("com.taldavik.waiter", host, "Sam", "12");
            assertSame(ArbDbTypeApp.ModeApp.Waiter, ArbDbTypeApp.modeApp);
            ArbDbSQL hostDb = host.connect(waiter);
            String item = hostDb.getValueGuid("Materials", "GUID", "Name = 'Kebab Plate'");
            String table = hostDb.getValueGuid("Tables", "GUID", "Name = 'T1'");
            String sam = hostDb.getValueGuid("Hosts", "GUID", "Name = 'Sam'");
            assertEquals(sam, ArbDbGlobal.userGUID);
            PosWaiter pos = PosTest.menu(waiter, Global.getLang(R.string.quick_sales));
            // the waiter's Hosts row allows print and close: the waiter's print and drawer buttons show
            assertTrue(AppRun.waitFor(() -> pos.findViewById(R.id.layoutPrintWaiter).getVisibility() == android.view.View.VISIBLE, 5000));
            PosTest.click(pos.findViewById(R.id.listGroups), "Food");
            PosTest.click(pos.findViewById(R.id.listMats), "Kebab Plate");
            printer.clear();
            // no table yet: "print orders" asks for one, the choice sends the order
            sendToTable(pos, "T1");
            assertTrue(log(), AppRun.waitFor(() -> hostDb.getCount("Pos", "TableGUID = '" + table + "' and StateBill < 2 and Total = 7.5 and HostGUID = '" + sam + "'") == 1, 10000));
            String bill = hostDb.getValueGuid("Pos", "GUID", "TableGUID = '" + table + "'");
            assertEquals(1, hostDb.getCount("PosItems", "ParentGUID = '" + bill + "' and MaterialGUID = '" + item + "'"));
            // the host prints the kitchen ticket and marks the item printed
            assertTrue(log(), AppRun.waitFor(() -> printer.getText().contains("Kebab Plate"), 10000));
            assertTrue(printer.getText().contains(Global.getLang(R.string.master)));
            assertTrue(AppRun.waitFor(() -> hostDb.getCount("PosItems", "ParentGUID = '" + bill + "' and Printer = 1") == 1, 5000));
            // a second round for T1 (the form was cleared) goes into the table's open bill; its ticket has the new line
            assertTrue(AppRun.waitFor(() -> pos.detailsAdapter.getTotalRows() == 0, 5000));
            PosTest.click(pos.findViewById(R.id.listMats), "Kebab Plate");
            printer.clear();
            sendToTable(pos, "T1");
            assertTrue(log(), AppRun.waitFor(() -> hostDb.getCount("PosItems", "ParentGUID = '" + bill + "' and Printer = 1") == 2, 10000));
            assertEquals(1, hostDb.getCount("Pos"));
            assertTrue(log(), AppRun.waitFor(() -> printer.getText().contains("Kebab Plate"), 10000));
            pos.finish();
            AppRun.idle(300);

            // a sale on the host leaves an open order with an unprinted item; the orders screen lists it
            host.call(KitchenTest.class.getName() + "#hostSale");
            String sale = hostDb.getValueGuid("Pos", "GUID", "GUID <> '" + bill + "'");
            MainApp orders = satellite("com.taldavik.orders", host, "Sam", "12");
            assertSame(ArbDbTypeApp.ModeApp.Part, ArbDbTypeApp.modeApp);
            PosOrder screen = PosTest.menu(orders, Global.getLang(R.string.orders));
            ListView list = screen.findViewById(R.id.listOrders);
            assertTrue(log(), AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
            assertNotNull(PosTest.find(list.getAdapter().getView(0, null, list), Global.getLang(R.string.no_daily) + ": 1"));
            ListView details = screen.findViewById(R.id.listDetails);
            assertTrue(log(), AppRun.waitFor(() -> details.getAdapter() != null && details.getAdapter().getCount() == 1, 10000));
            assertNotNull(PosTest.find(details.getAdapter().getView(0, null, details), "Kebab Plate"));
            // a second sale: a refresh flags it new (the sound) and selects the first order again
            host.call(KitchenTest.class.getName() + "#hostSale");
            Object first = list.getAdapter(), firstDetails = details.getAdapter();
            screen.findViewById(R.id.imageRefresh).performClick();
            assertTrue(log(), AppRun.waitFor(() -> list.getAdapter() != first && details.getAdapter() != firstDetails, 10000));
            assertTrue(((OrderPartAdapter) list.getAdapter()).isNew);
            assertFalse(((OrderPartAdapter) first).isNew);
            // "end order" marks the selected order's items done; the list keeps the other one
            screen.findViewById(R.id.butEndOrder).performClick();
            assertTrue(log(), AppRun.waitFor(() -> hostDb.getCount("PosItems", "ParentGUID = '" + sale + "' and Printer = 1") == 1, 10000));
            assertEquals(1, hostDb.getCount("PosItems", "Printer = 0"));
            assertTrue(log(), AppRun.waitFor(() -> PosTest.find(list.getAdapter().getView(0, null, list), Global.getLang(R.string.no_daily) + ": 2") != null, 10000));
            screen.finish();
        } finally {
            printer.close();
            if (host != null) host.close();
        }
    }

    /** Presses the waiter's "print orders" with no table chosen and picks the table in the search it opens. */
    private static void sendToTable(PosWaiter pos, String table) {
        pos.butPrintOrders.performClick();
        assertTrue(log(), AppRun.waitFor(() -> MainJobsTest.dialogWith(R.id.listArbSearch) != null, 5000));
        PosTest.click(MainJobsTest.dialogWith(R.id.listArbSearch).getWindow().getDecorView(), table);
    }

    /**
     * Starts a satellite product as its own process would: at the databases dialog the host's row (the same port
     * numbers on both devices) is added and opened, then the user signs in.
     */
    static MainApp satellite(String pack, HostApp host, String user, String password) throws Exception {
        ArbDbSetting.portSQL = host.portSQL;
        ArbDbSetting.portHosts = host.portHosts;
        MainApp app = ProductsTest.startProduct(pack);
        Dialog manage = MainJobsTest.dialogWith(R.id.listDatabase);
        assertNotNull(log(), manage);
        ListView rows = manage.findViewById(R.id.listDatabase);
        if (rows.getAdapter().getCount() < 2)
            ProductsTest.addRow(manage, "Host", "127.0.0.1", false);
        // a tap on the selected row opens it too
        if (((ArbDbDatabaseAdapter) rows.getAdapter()).selectRow != 1)
            rows.performItemClick(null, 1, 1);
        manage.findViewById(R.id.buttonOpen).performClick();
        signIn(user, password);
        return app;
    }

    /** A satellite is no application 1: the login dialog asks for one of the host's waiters. */
    static void signIn(String name, String password) {
        assertTrue(log(), AppRun.waitFor(() -> MainJobsTest.dialogWith(R.id.editUsername) != null, 60000));
        Dialog login = MainJobsTest.dialogWith(R.id.editUsername);
        ((EditText) login.findViewById(R.id.editUsername)).setText(name);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.buttonOK).performClick();
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.isEmpty() && !ArbDbGlobal.userGUID.startsWith("00000000-")
                && Global.act.findViewById(R.id.linearLayoutMain).getVisibility() == android.view.View.VISIBLE, 60000));
        AppRun.idle(500);
    }

    /** On the host: the waiter Sam, allowed to print and close bills, through the waiters card. */
    static void waiter(MainApp app) {
        app.showActivityReconnect(CardWaiters.class);
        CardWaiters card = AppRun.next(app);
        card.editName.setText("Sam");
        ((EditText) card.findViewById(R.id.editPassword)).setText("12");
        ((com.taldavik.acclib.UsersEdit) card.findViewById(R.id.editUsers)).setGUID(ProductsTest.ADMIN);
        ((com.taldavik.acclib.PosPatternsEdit) card.findViewById(R.id.editPatterns))
                .setGUID(ArbDbGlobal.con().getValueGuid("PosPatterns", "GUID", "Type = 0"));
        ((android.widget.CheckBox) card.findViewById(R.id.checkIsPrint)).setChecked(true);
        ((android.widget.CheckBox) card.findViewById(R.id.checkIsClose)).setChecked(true);
        card.findViewById(R.id.imageAdd).performClick();
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Hosts", "Name = 'Sam' and IsPrint = 1") == 1, 5000));
        card.finish();
        AppRun.idle(300);
    }

    /** On the host: an item, the table T1 and the kitchen printer as the orders printer, through the app's screens. */
    static void setup(MainApp app) {
        LanTest.items(app);
        waiter(app);
        app.showActivityReconnect(CardTables.class);
        CardTables tables = AppRun.next(app);
        tables.editName.setText("T1");
        tables.findViewById(R.id.imageAdd).performClick();
        assertTrue(AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Tables", "Name = 'T1'") == 1, 5000));
        tables.finish();
        String kitchen = PrintingTest.addPrinter(app, "Kitchen", false);
        app.showActivityReconnect(Setting.class);
        Setting set = AppRun.next(app);
        ((PrintersEdit) set.findViewById(R.id.editPrinterOrdersDef)).setGUID(kitchen);
        set.finish();
        AppRun.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertEquals(kitchen, Setting.printerOrdersDef);
    }

    /** On the host: a quick POS sale saved open, its item not yet sent to the kitchen. */
    static void hostSale(MainApp app) {
        app.showActivityReconnect(PosTouchBase.class, app.getParameterGUID("PatternsGUID", ArbDbGlobal.con().getValueGuid("PosPatterns", "GUID", "Type = 0")));
        PosTouchBase pos = AppRun.next(app);
        pos.addMaterial(ArbDbGlobal.con().getValueGuid("Materials", "GUID", "Name = 'Kebab Plate'"));
        AppRun.idle(300);
        int bills = ArbDbGlobal.con().getCount("Pos", "StateBill = 0");
        pos.findViewById(R.id.butSave).performClick();
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Pos", "StateBill = 0") == bills + 1, 5000));
        pos.finish();
        AppRun.idle(300);
    }

    private static String log() {
        return "\n" + ArbGlobal.messageMain;
    }
}
