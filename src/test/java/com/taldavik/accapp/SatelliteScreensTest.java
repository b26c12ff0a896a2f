package com.taldavik.accapp;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbViewLCD;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.stubs.PrinterStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The satellite products (menu, display, customer, admin) start one after another in this process,
 * each opening the host app's row (a host in another process), and show the host's items, order and balances.
 */
@RunWith(RobolectricTestRunner.class)
public class SatelliteScreensTest {

    private final int portSQL = ArbDbSetting.portSQL, portHosts = ArbDbSetting.portHosts;

    @After
    public void newProcess() {
        ArbDbTypeApp.modeApp = ModeApp.Account;
        ArbDbSetting.portSQL = portSQL;
        ArbDbSetting.portHosts = portHosts;
    }

    @Test
    public void satellitesShowTheHost() throws Exception {
        PrinterStub printer = PrintingTest.stub9100();
        HostApp host = null;
        ArbDbSQL hostDb = null;
        try {
            host = HostApp.start(SatelliteScreensTest.class.getName() + "#items");
            hostDb = host.connect(RuntimeEnvironment.getApplication());

            // the catalogue browses the host's items; a tap shows the item's info instead of adding it
            MainApp app = satellite("menu", ModeApp.Catalogue, host);
            PosMenu menu = PosTest.menu(app, app.getString(R.string.app_title));
            PosTest.click(PosTest.root(menu), "Food");
            PosTest.click(PosTest.root(menu), "Kebab Plate");
            assertTrue(log(), AppRun.waitFor(() -> MainJobsTest.dialogWith(R.id.textNotes) != null, 5000));
            Dialog info = MainJobsTest.dialogWith(R.id.textNotes);
            assertEquals("Kebab Plate", text(info.findViewById(R.id.textName)));
            assertEquals(7.5, Double.parseDouble(text(info.findViewById(R.id.textPrice))), 0);
            assertEquals("Large", text(info.findViewById(R.id.textSize)));
            assertEquals("With rice", text(info.findViewById(R.id.textNotes)));
            info.dismiss();
            menu.finish();
            leave();

            // the display cycles the default group's visible items every 5 s (a java.util.Timer: real time);
            // in demo the logo shows the product name, the LCD strip scrolls the company text
            app = satellite("display", ModeApp.Display, host);
            // the default group is the signed-in waiter's own setting: set on the display device
            Setting set = MainJobsTest.openSetting(app);
            ((GroupsEdit) set.findViewById(R.id.editGroupDef)).setGUID(group("Food"));
            MainJobsTest.saveSetting(set);
            PosDisplay display = PosTest.menu(app, app.getString(R.string.display_screen));
            assertEquals(2, display.row.length);
            TextView name = display.findViewById(R.id.textName);
            assertEquals("Kebab Plate", text(name));
            assertEquals(ArbDbFormat.price(7.5), text(display.findViewById(R.id.textPrice)));
            assertTrue(AppRun.waitFor(() -> text(name).equals("Falafel"), 8000));
            assertEquals(app.getString(R.string.golden_accounting), text(display.textLogo));
            ArbViewLCD lcd = display.findViewById(R.id.viewLCD);
            assertTrue(lcd.running);
            assertEquals("Taldavik Grill", lcd.text);
            display.finish();
            leave();

            // the host, its customer screen set to 127.0.0.1, pushes the order it takes to the customer app
            host.call(SatelliteScreensTest.class.getName() + "#customerIP");
            app = satellite("customer", ModeApp.Customer, host);
            PosCustomer customer = PosTest.menu(app, app.getString(R.string.customer_screen));
            host.call(SatelliteScreensTest.class.getName() + "#sale");
            ListView lines = customer.findViewById(R.id.listDetails);
            assertTrue(log(), AppRun.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2, 5000));
            assertEquals(ArbDbFormat.priceNone(11.5), text(customer.textTotal));
            assertNotNull(PosTest.find(lines.getAdapter().getView(0, null, lines), "Kebab Plate"));
            assertNotNull(PosTest.find(lines.getAdapter().getView(1, null, lines), "Falafel"));
            customer.finish();
            leave();

            // the admin app reads the host over the SQL port: the cashier's cash POS total
            host.call(SatelliteScreensTest.class.getName() + "#pay");
            assertEquals(1, hostDb.getCount("Pos", "StateBill = 2 and TotalNet = 11.5"));
            app = satellite("admin", ModeApp.Admin1, host);
            PosAdmin admin = PosTest.menu(app, app.getString(R.string.balance));
            ListView users = admin.findViewById(R.id.listAdmin);
            assertTrue(log(), AppRun.waitFor(() -> users.getAdapter() != null, 5000));
            assertEquals(1, users.getAdapter().getCount());
            View row = users.getAdapter().getView(0, null, users);
            assertEquals(hostDb.getValueStr("Users", "Name", "GUID = '" + ProductsTest.ADMIN + "'", ""), text(row.findViewById(R.id.textUser)));
            assertEquals(ArbDbFormat.price(11.5), text(row.findViewById(R.id.textBoxPOS)));
            assertEquals(ArbDbFormat.price(0), text(row.findViewById(R.id.textBankPOS)));
            assertEquals(ArbDbFormat.price(11.5), text(admin.findViewById(R.id.textTitle)));
            admin.finish();
            leave();
        } finally {
            printer.close();
            if (hostDb != null) hostDb.close();
            if (host != null) host.close();
        }
    }

    /** Starts the product against the host: the host's waiter signs in, or the admin app's user. */
    private static MainApp satellite(String name, ModeApp mode, HostApp host) throws Exception {
        boolean admin = mode == ModeApp.Admin1;
        MainApp app = KitchenTest.satellite("com.taldavik." + name, host, admin ? "Admin" : "Sam", admin ? "" : "12");
        assertSame(mode, ArbDbTypeApp.modeApp);
        return app;
    }

    /** The satellite's process ends: its connection to the host closes. */
    private void leave() {
        AppRun.idle(300);
        ArbDbGlobal.conApp.close();
        newProcess();
    }

    /** On the host: the waiter Sam, groups Food and Drinks, with their items, and the company text. */
    static void items(MainApp app) {
        KitchenTest.waiter(app);
        app.showActivityReconnect(CardGroups.class);
        CardGroups groups = AppRun.next(app);
        for (String g : new String[]{"Food", "Drinks"}) {
            groups.editName.setText(g);
            groups.findViewById(R.id.imageAdd).performClick();
            assertTrue(g + ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Groups", "Name = '" + g + "'") == 1, 10000));
        }
        groups.finish();
        app.showActivityReconnect(CardMaterials.class);
        CardMaterials mats = AppRun.next(app);
        String[][] items = {{"Kebab Plate", "Food", "7.5", "Large", "With rice"}, {"Falafel", "Food", "4", "", ""}, {"Tea", "Drinks", "2", "", ""}};
        for (String[] m : items) {
            mats.editName.setText(m[0]);
            mats.editGroups.setGUID(group(m[1]));
            mats.editConsumer.setText(m[2]);
            ((EditText) mats.findViewById(R.id.editSize)).setText(m[3]);
            mats.editNotes.setText(m[4]);
            mats.findViewById(R.id.imageAdd).performClick();
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Materials", "Name = '" + m[0] + "'") == 1, 5000));
            AppRun.idle(300);
        }
        mats.finish();
        Setting set = MainJobsTest.openSetting(app);
        ((EditText) set.findViewById(R.id.editCompanyInformation)).setText("Taldavik Grill");
        MainJobsTest.saveSetting(set);
    }

    /** On the host: its Setting screen points the customer screen at 127.0.0.1. */
    static void customerIP(MainApp app) {
        Setting set = MainJobsTest.openSetting(app);
        ((EditText) set.findViewById(R.id.editPosCustomerServer)).setText("127.0.0.1");
        MainJobsTest.saveSetting(set);
        assertEquals("127.0.0.1", Setting.posCustomerIP);
    }

    /** On the host: a POS sale takes two items (each pushed to the customer screen). */
    static void sale(MainApp app) {
        String pattern = ArbDbGlobal.con().getValueGuid("PosPatterns", "GUID", "Type = 0");
        app.showActivityReconnect(PosTouchBase.class, app.getParameterGUID("PatternsGUID", pattern));
        PosTouchBase pos = AppRun.next(app);
        pos.addMaterial(ArbDbGlobal.con().getValueGuid("Materials", "GUID", "Name = 'Kebab Plate'"));
        AppRun.idle(300);
        pos.addMaterial(ArbDbGlobal.con().getValueGuid("Materials", "GUID", "Name = 'Falafel'"));
        AppRun.idle(300);
    }

    /** On the host: the sale is paid in cash and printed. */
    static void pay(MainApp app) {
        PosTouchBase pos = (PosTouchBase) Global.posBase;
        pos.findViewById(R.id.butPrint).performClick();
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Pos", "TotalNet = 11.5") == 1, 10000));
        pos.finish();
        AppRun.idle(300);
    }

    private static String group(String name) {
        return ArbDbGlobal.con().getValueGuid("Groups", "GUID", "Name = '" + name + "'");
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String log() {
        return "\n" + ArbGlobal.messageMain;
    }
}
