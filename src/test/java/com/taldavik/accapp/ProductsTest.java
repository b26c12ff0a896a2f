package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbDatabaseAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.stubs.PrinterStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each product TypeApp names starts from its package name, in its own mode and
 * folder. Products on a local database log in and show the menu their mode builds; Distribution needs a server
 * database (here MariaDB, as DatabaseTest); the satellites, with no host on the network, stay at the databases
 * dialog; the manager package's launcher stays hidden.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ProductsTest {

    static final String ADMIN = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";

    /** How the product starts here: on its local database, on a server database, as a satellite with no host, or as the manager. */
    enum Start { LOCAL, SERVER, NO_HOST, MANAGER }

    /**
     * MainApp under the product's package name, which TypeApp reads from the activity. The build has one resource
     * package (app.package), so a lookup of a resource by name under another package (ArbFile.getRawID) finds
     * nothing here and the language falls back to the string resources.
     */
    public static class Product extends MainApp {
        static String pack;

        @Override
        public String getPackageName() {
            return pack;
        }
    }

    @Parameters(name = "{0}")
    public static List<Object[]> products() {
        int[] acc = {R.string.pos, R.string.cards, R.string.bills, R.string.bonds, R.string.reports};
        int[] bus = {R.string.cards, R.string.bills, R.string.bonds, R.string.reports};
        int[] pos = {R.string.pos, R.string.cards};
        // package, start, mode, folder, titles of the menu's parts, a button the mode shows, one it leaves out,
        // printer messages (checked where not null; pos after hawsbh shows that each start turns them off again)
        return Arrays.asList(new Object[][]{
                {"account", Start.LOCAL, ModeApp.Account, "Account & POS", acc, R.string.card_accounts, R.string.merger_bills, null},
                {"business", Start.LOCAL, ModeApp.Business1, "Business", bus, R.string.card_stores, 0, null},
                {"simplifiedacc", Start.LOCAL, ModeApp.Simplified, "Simplified", bus, R.string.card_accounts, R.string.card_stores, null},
                {"hawsbh", Start.LOCAL, ModeApp.POS, "HAWSBH", pos, R.string.merger_bills, R.string.card_accounts, true},
                {"pos", Start.LOCAL, ModeApp.POS, "POS", pos, R.string.merger_bills, R.string.card_accounts, false},
                {"waiter", Start.NO_HOST, ModeApp.Waiter, "Waiter", null, 0, 0, null},
                {"admin", Start.NO_HOST, ModeApp.Admin1, "Admin", null, 0, 0, null},
                {"menu", Start.NO_HOST, ModeApp.Catalogue, "Catalogue", null, 0, 0, null},
                {"distribution", Start.SERVER, ModeApp.Distribution, "Distribution", new int[]{R.string.pos},
                        R.string.merger_and_send_billing, R.string.state_tables, null},
                {"humanresources", Start.LOCAL, ModeApp.HR, "HR",
                        new int[]{R.string.appointments, R.string.human_resources, R.string.cards}, R.string.card_employees, 0, null},
                {"orders", Start.NO_HOST, ModeApp.Part, "Orders Screen", null, 0, 0, null},
                {"display", Start.NO_HOST, ModeApp.Display, "Display Screen", null, 0, 0, null},
                {"customer", Start.NO_HOST, ModeApp.Customer, "Customer Screen", null, 0, 0, null},
                {"pocketmoney", Start.LOCAL, ModeApp.Pocket, "Pocket money",
                        new int[]{R.string.smart_input, R.string.appointments, R.string.accounts}, R.string.balance, 0, null},
                {"emc", Start.LOCAL, ModeApp.EMR, "EMR", new int[]{R.string.appointments, R.string.cards}, R.string.card_patients, 0, null},
                {"accountting", Start.LOCAL, ModeApp.Account, "Accountting", acc, R.string.card_accounts, R.string.merger_bills, null},
                {"manager", Start.MANAGER, ModeApp.Manager, null, null, 0, 0, null},
        });
    }

    private final String pack;
    private final Start start;
    private final ModeApp mode;
    private final String folder;
    private final int[] titles;
    private final int shown;
    private final int hidden;
    private final Boolean printerMes;
    private final int portSQL = ArbDbSetting.portSQL, portHosts = ArbDbSetting.portHosts;

    public ProductsTest(String name, Start start, ModeApp mode, String folder, int[] titles, int shown, int hidden, Boolean printerMes) {
        this.pack = "com.taldavik." + name;
        this.start = start;
        this.mode = mode;
        this.folder = folder;
        this.titles = titles;
        this.shown = shown;
        this.hidden = hidden;
        this.printerMes = printerMes;
    }

    /** What a new process of another product starts with; these statics outlive a test in this JVM. */
    @After
    public void newProcess() {
        ArbDbTypeApp.modeApp = ModeApp.Account;
        ArbDbTypeApp.isHAWSBH = false;
        ArbDbSetting.portSQL = portSQL;
        ArbDbSetting.portHosts = portHosts;
    }

    @Test
    public void startsInItsMode() throws Exception {
        if (start == Start.MANAGER) {
            managerStaysHidden();
            return;
        }
        MainApp app = startProduct(pack);
        assertSame(mode, ArbDbTypeApp.modeApp);
        assertEquals("//GoldenAccount//" + folder + "//", Const.defPathDef);
        if (start == Start.LOCAL) {
            assertTrue(log(), AppRun.waitFor(() -> ADMIN.equals(ArbDbGlobal.userGUID) && mainShown(app), 15000));
        } else {
            // a local database is refused: the databases dialog asks for the server
            Dialog manage = databases();
            assertNotNull(log(), manage);
            assertFalse(mainShown(app));
            assertEquals("", ArbDbGlobal.userGUID);
            if (start == Start.NO_HOST) {
                noHost(app, manage);
                return;
            }
            serverDatabase(app, manage);
        }
        AppRun.idle(300);
        checkMenu(app);
        if (printerMes != null)
            printerMessages(app);
    }

    /** Starts the product as a new process of it does; returns once someone is logged in or the databases dialog shows. */
    static MainApp startProduct(String pack) throws Exception {
        Product.pack = pack;
        // the device has the product installed: its package answers with the build's version
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo own = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        if (!pack.equals(own.packageName)) {
            PackageInfo info = new PackageInfo();
            info.packageName = pack;
            info.versionCode = own.versionCode;
            info.versionName = own.versionName;
            shadowOf(pm).installPackage(info);
        }
        MainJobsTest.freshProcess();
        ArbDbGlobal.userGUID = "";
        ArbGlobal.messageMain = "";
        MainApp app = Robolectric.buildActivity(Product.class).setup().get();
        AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals("") || databases() != null, 15000);
        return app;
    }

    /** The part titles in order, the button the mode shows and the one it leaves out. */
    private void checkMenu(MainApp app) {
        List<View> views = new ArrayList<>();
        MainJobsTest.views(app.findViewById(R.id.layout_parts), TextView.class, views);
        List<String> parts = new ArrayList<>();
        for (View v : views)
            if (v.getId() == R.id.arb_db_text_part) parts.add(((TextView) v).getText().toString());
        List<String> expected = new ArrayList<>();
        for (int t : titles) expected.add(app.getString(t).toUpperCase());
        assertEquals(log(), expected, parts);
        List<String> buttons = new ArrayList<>(MainJobsTest.texts(MainJobsTest.partButtons(app)));
        assertTrue(buttons.toString(), buttons.contains(app.getString(shown)));
        if (hidden != 0)
            assertFalse(buttons.toString(), buttons.contains(app.getString(hidden)));
    }

    /** HAWSBH logs its printers' messages (ArbPrinterBase.isShowMes); every other package does not. */
    private void printerMessages(MainApp app) throws Exception {
        PrinterStub stub = PrintingTest.stub9100();
        try {
            app.showActivityReconnect(CardPrinters.class);
            CardPrinters card = AppRun.next(app);
            PrintingTest.fill(card, 4, 1, "127.0.0.1", false);
            ArbGlobal.messageMain = "";
            assertTrue(log(), PrintingTest.test(card, stub));
            assertEquals(log(), printerMes, ArbGlobal.messageMain.contains("connectPrinter: Network"));
        } finally {
            stub.close();
        }
    }

    /**
     * A satellite reads the host's database over the hosts port (the admin app over the SQL port). With nothing
     * listening there, the host's row does not open: the dialog stays, no one logs in.
     */
    private void noHost(MainApp app, Dialog manage) throws Exception {
        ArbDbSetting.portHosts = LanTest.freePort();
        ArbDbSetting.portSQL = LanTest.freePort();
        addRow(manage, "Host", "127.0.0.1", false);
        ShadowToast.reset();
        assertFalse(open(app, manage));
        assertTrue(log(), ArbGlobal.messageMain.contains("Open Client"));
        assertEquals(app.getString(R.string.meg_error_in_the_database), ShadowToast.getTextOfLatestToast());
        assertTrue(manage.isShowing());
        assertEquals("", ArbDbGlobal.userGUID);
        assertFalse(mainShown(app));
    }

    /** Distribution on a MariaDB database on 127.0.0.1 (see .ci/run): the first open creates it, the next logs in. */
    private void serverDatabase(MainApp app, Dialog manage) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=arbtest&password=arbtest&useSSL=false")) {
            c.createStatement().execute("drop database if exists arbtest_distribution");
        }
        addRow(manage, "Shop", "127.0.0.1", true);
        assertFalse(log(), open(app, manage));
        assertTrue(log(), open(app, manage));
        assertFalse(manage.isShowing());
    }

    static void addRow(Dialog manage, String name, String server, boolean mysql) {
        manage.findViewById(R.id.buttonAdd).performClick();
        Dialog field = ShadowDialog.getLatestDialog();
        ((EditText) field.findViewById(R.id.editName)).setText(name);
        ((EditText) field.findViewById(R.id.editServer)).setText(server);
        if (mysql) {
            ((RadioButton) field.findViewById(R.id.radioMysql)).setChecked(true);
            ((EditText) field.findViewById(R.id.editDatabase)).setText("arbtest_distribution");
            ((EditText) field.findViewById(R.id.editUsername)).setText("arbtest");
            ((EditText) field.findViewById(R.id.editPassword)).setText("arbtest");
        }
        field.findViewById(R.id.buttonOK).performClick();
    }

    /** Selects the added (second) row, presses Open; true once the admin is logged in and the menu shows. */
    private boolean open(MainApp app, Dialog manage) {
        ListView list = (ListView) manage.findViewById(R.id.listDatabase);
        // a tap on the selected row opens it too
        if (((ArbDbDatabaseAdapter) list.getAdapter()).selectRow != 1)
            list.performItemClick(null, 1, 1);
        ArbDbGlobal.userGUID = "";
        manage.findViewById(R.id.buttonOpen).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> !wait.isShowing(), 60000));
        return AppRun.waitFor(() -> ADMIN.equals(ArbDbGlobal.userGUID) && mainShown(app), 5000);
    }

    /** The manager package's launcher; on a device that is not the developer's its screen stays hidden. */
    private void managerStaysHidden() throws Exception {
        // the build's launcher: ManagerActivity in a build of the manager package (README), else MainApp
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String own = RuntimeEnvironment.getApplication().getPackageName();
        String launcher = pm.getActivityInfo(pm.getLaunchIntentForPackage(own).getComponent(), 0).targetActivity;
        assertEquals((own.equals(pack) ? ManagerActivity.class : MainApp.class).getName(), launcher);
        Activity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        AppRun.idle(300);
        assertSame(mode, ArbDbTypeApp.modeApp);
        assertEquals(View.GONE, manager.findViewById(R.id.layoutMain).getVisibility());
        assertEquals("", ((EditText) manager.findViewById(R.id.editCode)).getText().toString());
    }

    private static Dialog databases() {
        return MainJobsTest.dialogWith(R.id.listDatabase);
    }

    private static boolean mainShown(MainApp app) {
        return app.findViewById(R.id.linearLayoutMain).getVisibility() == View.VISIBLE;
    }

    private static String log() {
        return "\n" + ArbGlobal.messageMain;
    }
}
