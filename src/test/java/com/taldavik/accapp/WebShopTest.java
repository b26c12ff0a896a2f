package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.taldavik.accapp.MainJobsTest.alertWith;
import static com.taldavik.accapp.MainJobsTest.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.stubs.WebShopStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The web shop from the app's start against the shop stand-in on 127.0.0.1: web
 * settings from a QR code, export to the site, sign-ups, payments, orders, and a site
 * that does not answer. Customers, groups, items and gallery rows are made with the app's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShopTest {
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    WebShopStub shop;

    @After
    public void closeShop() {
        if (shop != null) shop.close();
    }

    static String log() {
        return "\n" + ArbGlobal.messageMain;
    }

    /** The button with that caption on a screen built by ArbDbPartActivity (main menu, SyncWeb). */
    static ArbDbButton button(Activity a, int caption) {
        List<View> list = new ArrayList<>();
        views(a.getWindow().getDecorView(), ArbDbButton.class, list);
        for (View v : list)
            if (((ArbDbButton) v).getText().toString().equals(Global.getLang(caption))) return (ArbDbButton) v;
        return null;
    }

    static void press(Activity a, int caption) {
        ArbDbButton b = button(a, caption);
        assertNotNull("no button " + Global.getLang(caption) + log(), b);
        b.performClick();
        AppRun.idle(300);
    }

    static String q(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    static String value(String sql) throws Exception {
        return Global.con().getValueSQL(sql, "V", "");
    }

    static int count(String table, String where) {
        try { return Global.con().getCount(table, where); } catch (Exception e) { return -1; }
    }

    /** Runs the click, then builds the activity it started (after background work, if any). */
    static <T extends Activity> T open(Activity from, Runnable click) {
        while (shadowOf(from).getNextStartedActivity() != null) ;
        click.run();
        assertTrue("nothing opened" + log(), AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
        return AppRun.next(from);
    }

    /** Starts the app on a new database with the default accounts (Cancel on the first-start question). */
    static MainApp start() {
        MainApp app = AppRun.start();
        assertTrue(log(), AppRun.waitFor(() -> !ArbDbGlobal.userGUID.equals(ZERO), 15000));
        AppRun.idle(300);
        AlertDialog ask = alertWith(Global.getLang(R.string.meg_use_demo_database));
        if (ask != null) ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle(300);
        return app;
    }

    /** A card opened from its main-menu button: a new row with that name, filled in and added. */
    static String card(MainApp app, int label, String table, String name, Consumer<ArbDbCardActivity> fill) throws Exception {
        ArbDbCardActivity card = open(app, () -> button(app, label).performClick());
        int n = count(table, "");
        card.editName.setText(name);
        if (fill != null) fill.accept(card);
        card.findViewById(R.id.imageAdd).performClick();
        assertTrue(table + " " + name + log(), AppRun.waitFor(() -> count(table, "") == n + 1, 5000));
        card.finish();
        AppRun.idle(200);
        return value("select GUID as V from " + table + " where Name = " + q(name));
    }

    static Setting openSetting(MainApp app) {
        return open(app, () -> app.findViewById(R.id.imageSetting).performClick());
    }

    /** Leaves Settings through its menu image and answers the save question with OK. */
    static void saveSetting(Setting set) {
        set.findViewById(R.id.imageMenu).performClick();
        AppRun.idle(100);
        alertWith(Global.getLang(R.string.meg_want_save_changes1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(log(), AppRun.waitFor(set::isFinishing, 5000));
        AppRun.idle(300);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The Settings barcode image asks the scanner app; the QR text comes back as the activity
     * result (SCAN_RESULT) and fills the web fields, an empty line taking no field; saved.
     */
    void webSettings(MainApp app) {
        shop.setLogin("t13", "pw13");
        Setting set = openSetting(app);
        set.findViewById(R.id.imageBarcode).performClick();
        Intent scan = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(set).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "127.0.0.1\n\nshop\n127.0.0.1\nt13\npw13"));
        assertEquals("127.0.0.1", text(set, R.id.editServerWeb));
        assertEquals("shop", text(set, R.id.editFolderWeb));
        assertEquals("127.0.0.1", text(set, R.id.editServerFTP));
        assertEquals("t13", text(set, R.id.editUserWeb));
        assertEquals("pw13", text(set, R.id.editPassWeb));
        assertTrue(((CheckBox) set.findViewById(R.id.checkManagerWeb)).isChecked());
        saveSetting(set);
        assertTrue(Setting.isEnableWeb());
        assertTrue(Setting.isManagerWeb);
    }

    /** The export screen: the overflow menu's "sync web" row. */
    static SyncWeb syncWeb(MainApp app) {
        return open(app, () -> {
            app.findViewById(R.id.imageMenu).performClick();
            AppRun.idle(100);
            List<View> rows = new ArrayList<>();
            views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, rows);
            for (View v : rows)
                if (((TextView) v).getText().toString().equals(Global.getLang(R.string.sync_web))) v.performClick();
        });
    }

    static String field(String[] row, int i) {
        return row == null ? null : row[i];
    }

    /** Settings from a QR code, then export: all and changed only, settings only, default offer, delete all. */
    @Test
    public void qrSettingsAndExportToSite() throws Exception {
        shop = new WebShopStub(0);
        MainApp app = start();
        // The web parts are off until the web manager is set.
        assertNull(button(app, R.string.web_customers_record));
        assertNull(button(app, R.string.card_gallery));
        webSettings(app);
        assertNotNull(button(app, R.string.web_customers_record));

        String group = card(app, R.string.card_groups, "Groups", "Web group", null);
        String item = card(app, R.string.card_materials, "Materials", "Web item", c -> {
            ((CardMaterials) c).editGroups.setGUID(group);
            ((CardMaterials) c).editConsumer.setText("100");
        });
        String local = card(app, R.string.card_materials, "Materials", "Shop only item", c -> {
            ((CardMaterials) c).editGroups.setGUID(group);
            ((CardMaterials) c).editConsumer.setText("50");
            ((CheckBox) c.findViewById(R.id.checkIsWeb)).setChecked(false);
        });
        String cust = card(app, R.string.card_customers, "Customers", "Web customer", c ->
                ((EditText) c.findViewById(R.id.editEmail)).setText("web@shop.test"));
        String picture = card(app, R.string.card_gallery, "Gallery", "Web picture", c -> ((CardGallery) c).editMaterials.setGUID(item));
        File images = new File(Environment.getExternalStorageDirectory(), ArbDbConst.defPath + "images");
        images.mkdirs();
        Files.write(new File(images, item).toPath(), new byte[]{7, 8, 9});
        Thread.sleep(1100);   // the export marks below fall in a later second than these rows

        // Export all: ticked tables, only web rows, the consumer price, the image, the options.
        SyncWeb sync = syncWeb(app);
        StringBuilder message = new StringBuilder("Open daily, 9-5; ");
        while (message.length() < 800) message.append("welcome ");
        ((EditText) sync.findViewById(R.id.editUrl)).setText(shop.getUrl());
        ((EditText) sync.findViewById(R.id.editMessage)).setText(message.toString().trim());
        press(sync, R.string.export_all);
        assertTrue(log(), ShadowToast.showedToast(Global.getLang(R.string.meg_export_success)));
        assertEquals("Web customer", field(shop.getRow("Customers", cust), 2));
        assertEquals("web@shop.test", field(shop.getRow("Customers", cust), 9));
        assertEquals("Web group", field(shop.getRow("Groups", group), 2));
        assertEquals(100, Double.parseDouble(field(shop.getRow("Materials", item), 6)), 0);
        assertNull(shop.getRow("Materials", local));
        assertEquals(item, field(shop.getRow("Gallery", picture), 1));
        assertArrayEquals(new byte[]{7, 8, 9}, shop.getImage(item));
        String sent = "";
        for (int i = 0; i < 4; i++) sent += shop.getRow("Options", "message" + i)[1];
        assertEquals(message.toString().trim(), sent);
        assertEquals("1", shop.getRow("Options", "receive")[1]);
        assertEquals(shop.getUrl(), Setting.getStr("webUrl", "", ZERO));
        sync.finish();
        AppRun.idle(200);

        // The screen shows the whole saved message again (all four parts).
        sync = syncWeb(app);
        assertEquals(message.toString().trim(), text(sync, R.id.editMessage));

        // Changed only: a row added since goes; a row not modified since is not sent again.
        Global.con().execute("update Customers set Phone = '555' where GUID = " + q(cust));
        sync.finish();
        AppRun.idle(200);
        String cust2 = card(app, R.string.card_customers, "Customers", "Second customer", null);
        sync = syncWeb(app);
        press(sync, R.string.export);
        assertEquals("Second customer", field(shop.getRow("Customers", cust2), 2));
        assertEquals("", field(shop.getRow("Customers", cust), 5));
        assertNotNull(shop.getRow("Materials", item));

        // Settings only: just the options go.
        int before = shop.getRequests().size();
        ((EditText) sync.findViewById(R.id.editMessage)).setText("Closed on Friday");
        press(sync, R.string.acc_setting);
        assertEquals("[&export_table=ok&table=Options]", shop.getRequests().subList(before, shop.getRequests().size()).toString());
        assertEquals("Closed on Friday", shop.getRow("Options", "message0")[1]);
        assertEquals("", shop.getRow("Options", "message1")[1]);

        // Default offer: every item's offer becomes its consumer price plus a fifth.
        press(sync, R.string.default_offer);
        assertEquals(120, Double.parseDouble(value("select Offer as V from Materials where GUID = " + q(item))), 0.001);
        assertEquals(60, Double.parseDouble(value("select Offer as V from Materials where GUID = " + q(local))), 0.001);

        // Delete all: the ticked tables go from the site; the next export sends every row again.
        press(sync, R.string.delete_all);
        for (String t : new String[]{"Customers", "Groups", "Materials", "Gallery", "Options"})
            assertEquals(t, 0, shop.getRows(t).size());
        assertEquals(0, shop.countImages());
        press(sync, R.string.export);
        assertEquals("Web customer", field(shop.getRow("Customers", cust), 2));
        assertEquals(1, shop.countImages());
    }

    /** The URL the user types in SyncWeb; set here as SyncWeb's save does. */
    void webSite() {
        Setting.webUrl = shop.getUrl();
    }

    /** Two web sign-ups become customers with new accounts; web payments are stored and listed. */
    @Test
    public void signUpsAndPaymentsFromSite() throws Exception {
        shop = new WebShopStub(0);
        MainApp app = start();
        webSettings(app);
        webSite();

        shop.addRegister("Ann", "Lee", "pa", "Street 1", "Flat 2", "ann@x.org", "111", "222", "31.9", "35.9");
        shop.addRegister("Bob", "Ray", "pb", "Road 3", "", "bob@x.org", "333", "444", "", "");
        int accounts = count("Accounts", "ParentGUID = " + q(Setting.parentCustomerDef));
        ImportCustomersWeb signUps = open(app, () -> button(app, R.string.web_customers_record).performClick());
        ListView list = signUps.findViewById(R.id.listCustomers);
        assertTrue(log(), AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        signUps.findViewById(R.id.imageSave).performClick();
        assertTrue(log(), AppRun.waitFor(() -> shop.countRegisters() == 0, 5000));
        assertEquals("Ann Lee|pa|111|222|Street 1|Flat 2|ann@x.org|31.9|35.9|1",
                value("select Name || '|' || Password || '|' || Phone || '|' || Mobile || '|' || Address || '|' || Address2 || '|' || Email"
                        + " || '|' || Latitude || '|' || Longitude || '|' || IsWeb as V from Customers where Name = 'Ann Lee'"));
        assertEquals(accounts + 2, count("Accounts", "ParentGUID = " + q(Setting.parentCustomerDef)));
        assertEquals("Bob Ray", value("select Accounts.Name as V from Customers inner join Accounts on Accounts.GUID = Customers.AccountGUID"
                + " where Customers.Name = 'Bob Ray'"));
        String ann = value("select GUID as V from Customers where Name = 'Ann Lee'");
        assertTrue(log(), AppRun.waitFor(() -> shop.getRow("Customers", ann) != null, 5000));
        signUps.finish();
        AppRun.idle(200);

        shop.addPayment(ann, "B0000000-0000-0000-0000-000000000001", "REF1", "2024-01-02", 12.5);
        shop.addPayment(ann, "B0000000-0000-0000-0000-000000000002", "REF2", "2024-01-03", 7);
        ImportPaymentWeb payments = open(app, () -> button(app, R.string.payment_via_web).performClick());
        ListView paid = payments.findViewById(R.id.listCustomers);
        assertTrue(log(), AppRun.waitFor(() -> paid.getAdapter() != null && paid.getAdapter().getCount() == 2, 5000));
        assertEquals(0, shop.countPayments());
        assertEquals(ann + "|B0000000-0000-0000-0000-000000000001|REF1|12.5", value("select CustomerGUID || '|' || BillGUID || '|' || Reference"
                + " || '|' || Amount as V from PaymentsWeb where Reference = 'REF1'"));
        ImportPaymentAdapter rows = (ImportPaymentAdapter) paid.getAdapter();
        assertTrue(rows.row[1].custName, rows.row[1].custName.endsWith("Ann Lee"));
        assertEquals("REF2", rows.row[1].reference);
        assertEquals(7, rows.row[1].amount, 0);
    }

    /** A web order saved as a POS bill, then (with the setting) as an accounting bill; one deleted. */
    @Test
    public void webOrdersToBills() throws Exception {
        shop = new WebShopStub(0);
        MainApp app = start();
        webSettings(app);
        webSite();
        String cust = card(app, R.string.card_customers, "Customers", "Shop customer", null);
        String group = card(app, R.string.card_groups, "Groups", "Shop group", null);
        String item = card(app, R.string.card_materials, "Materials", "Shop item", c -> {
            ((CardMaterials) c).editGroups.setGUID(group);
            ((CardMaterials) c).editConsumer.setText("40");
        });

        // A POS bill: no web price, so the item's consumer price; the site's state becomes received.
        int order = shop.addOrder(cust, 0, "C0000000-0000-0000-0000-000000000001", "2024-02-03 10:20:00", "ring twice, please");
        shop.addOrderItem(order, item, 2, 0, 0, "no onions");
        OrderWeb screen = open(app, () -> button(app, R.string.record_web_bills).performClick());
        assertEquals(0, shop.countOrders());
        assertEquals((Integer) 1, shop.getBillState("C0000000-0000-0000-0000-000000000001"));
        assertTrue(log(), AppRun.waitFor(() -> text(screen, R.id.editNotes).equals("ring twice, please"), 3000));
        screen.findViewById(R.id.butSave).performClick();
        assertTrue(log(), AppRun.waitFor(() -> Integer.valueOf(2).equals(shop.getBillState("C0000000-0000-0000-0000-000000000001")), 5000));
        assertEquals(cust + "|80.0|80.0|" + Setting.posPatternsWeb + "|ring twice, please", value("select CustomerGUID || '|' || Total || '|' || TotalNet"
                + " || '|' || PosPatternsGUID || '|' || Notes as V from Pos where WebGUID = 'C0000000-0000-0000-0000-000000000001'"));
        assertEquals(item + "|2.0|40.0|no onions", value("select MaterialGUID || '|' || Qty || '|' || Price || '|' || Notes as V from PosItems"));
        assertEquals(0, count("OrdersWeb", ""));
        assertEquals(0, count("OrdersItemsWeb", ""));
        screen.finish();
        AppRun.idle(200);

        // With "bills from the web to accounting" the entry moves to the bills part and saves a bill;
        // visible bill patterns of all four types leave room in that part for the web entries.
        Global.con().execute("update BillsPatterns set Type = 0 where GUID = '8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2'");
        Global.con().execute("update BillsPatterns set Type = 3 where GUID = '8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2'");
        assertEquals("4", value("select count(distinct Type) as V from BillsPatterns where IsView = 1 and Type between 0 and 3"));
        Setting set = openSetting(app);
        ((CheckBox) set.findViewById(R.id.checkBillAccWeb)).setChecked(true);
        saveSetting(set);
        assertNotNull("no bills part" + log(), button(app, R.string.record_web_bills));
        assertNotNull("no bills part" + log(), button(app, R.string.payment_via_web));
        int order2 = shop.addOrder(cust, 0, "C0000000-0000-0000-0000-000000000002", "2024-02-04 11:00:00", "to accounts");
        shop.addOrderItem(order2, item, 3, 50, 0, "");
        int order3 = shop.addOrder(cust, 0, "C0000000-0000-0000-0000-000000000003", "2024-02-05 11:00:00", "cancel me");
        shop.addOrderItem(order3, item, 1, 0, 0, "");
        OrderWeb accounts = open(app, () -> button(app, R.string.record_web_bills).performClick());
        assertTrue(log(), AppRun.waitFor(() -> text(accounts, R.id.editNotes).equals("to accounts"), 3000));
        accounts.findViewById(R.id.butSave).performClick();
        assertTrue(log(), AppRun.waitFor(() -> Integer.valueOf(2).equals(shop.getBillState("C0000000-0000-0000-0000-000000000002")), 5000));
        assertEquals(Setting.billPatternsWeb + "|" + cust + "|150.0|to accounts", value("select BillsPatternsGUID || '|' || CustGUID || '|' || Total"
                + " || '|' || Notes as V from Bills"));
        assertEquals(item + "|3.0|50.0", value("select MaterialGUID || '|' || Qty || '|' || Price as V from BillItems"));
        assertEquals(1, count("Pos", ""));

        // Delete: the other order is cancelled on the site and removed here.
        accounts.findViewById(R.id.imageLast).performClick();
        assertTrue(log(), AppRun.waitFor(() -> text(accounts, R.id.editNotes).equals("cancel me"), 3000));
        accounts.findViewById(R.id.imageDelete).performClick();
        AppRun.idle(100);
        alertWith(Global.getLang(R.string.meg_delete_record)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(log(), AppRun.waitFor(() -> Integer.valueOf(-1).equals(shop.getBillState("C0000000-0000-0000-0000-000000000003")), 5000));
        assertEquals(0, count("OrdersWeb", ""));
        assertEquals(0, count("OrdersItemsWeb", ""));
    }

    /** A site that does not answer: each job logs the code's error and changes nothing. */
    @Test
    public void siteThatDoesNotAnswer() throws Exception {
        shop = new WebShopStub(0);
        MainApp app = start();
        webSettings(app);
        webSite();
        shop.close();
        shop = null;

        SyncWeb sync = syncWeb(app);
        ArbGlobal.messageMain = "";
        press(sync, R.string.export_all);
        assertTrue(log(), ArbGlobal.messageMain.contains("Error 137: java.net.ConnectException"));
        assertFalse(ShadowToast.showedToast(Global.getLang(R.string.meg_export_success)));
        assertEquals("", Setting.getStr("dateWebCustomers", ""));
        sync.finish();
        AppRun.idle(200);

        ArbGlobal.messageMain = "";
        ImportCustomersWeb signUps = open(app, () -> button(app, R.string.web_customers_record).performClick());
        assertTrue(log(), AppRun.waitFor(() -> ArbGlobal.messageMain.contains("Error 143: java.net.ConnectException"), 5000));
        assertNull(((ListView) signUps.findViewById(R.id.listCustomers)).getAdapter());
        signUps.finish();
        AppRun.idle(200);

        ArbGlobal.messageMain = "";
        while (shadowOf(app).getNextStartedActivity() != null) ;
        press(app, R.string.record_web_bills);
        assertTrue(log(), AppRun.waitFor(() -> ArbGlobal.messageMain.contains("Error 143: java.net.ConnectException"), 5000));
        AppRun.idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.isFinishing());
    }
}
