/*
 * Checks that a MySQL database created fresh on the local server can become the app's working
 * database, and that a customer, a group, a material and a sale bill entered through the screens
 * end up in its tables. The test first recreates the database over a plain JDBC connection, then
 * opens it through the app's own open path on a background thread and answers the first-start
 * dialog. It then fills the cards and saves the bill. Every assertion reads the tables back
 * through the small `sql` helper, on a connection separate from the app's. The `finally` block
 * puts back the app's earlier connection so later tests find it.
 */
package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Spinner;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/** A MySQL database on the local MariaDB opened as the working database; a card and a sale bill land in its tables. */
@RunWith(RobolectricTestRunner.class)
public class MysqlWorkingTest {

    /**
     * No database is named in the URL, so the same connection can drop and create the test
     * database as well as query it with fully qualified table names.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/?user=arbtest&password=arbtest&useSSL=false";

    /**
     * Opens a new connection for each query and returns the first column of the first row as text,
     * or null when there is no row; numbers come back as strings and are parsed by the caller.
     */
    static String sql(String q) throws Exception {
        try (Connection c = DriverManager.getConnection(URL); ResultSet r = c.createStatement().executeQuery(q)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    @Test
    public void cardAndBillInMysql() throws Exception {
        // Dropping and recreating the database makes every run start empty, which the first-start
        // dialog and the exact counts below depend on.
        try (Connection c = DriverManager.getConnection(URL)) {
            c.createStatement().execute("drop database if exists arbtest_e2e");
            c.createStatement().execute("create database arbtest_e2e character set utf8mb4");
        }
        MainApp app = AppRun.start();
        // Keeps the connection the app had before the switch, so that the wait below can detect a
        // change and the `finally` block can restore it.
        ArbDbSQL local = ArbDbGlobal.conApp;
        try {
            // the databases dialog's open of a MySQL row: the row, then openDB on a thread, up to the login
            ArbSQLClass.TConnection row = new ArbSQLClass.TConnection(0);
            row.type = ArbSQLClass.TypeSQL.MySQL1;
            row.server = "127.0.0.1";
            row.database = "arbtest_e2e";
            row.username = "arbtest";
            row.password = ArbDbGlobal.encrypt("arbtest");
            // Clearing these first means the wait can only succeed once the open has set a new
            // user and connection; the message is also printed with each failed assertion.
            ArbDbGlobal.userGUID = "";
            ArbGlobal.messageMain = "";
            // Runs on its own thread so this thread stays free to poll for the outcome while the
            // open works up to the login.
            new Thread(() -> app.openDB(row)).start();
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.conApp != local
                    && !ArbDbGlobal.userGUID.equals("") && !ArbDbGlobal.userGUID.startsWith("00000000-"), 60000));
            AppRun.idle(500);
            // first start of this database: Cancel gives the default accounts
            Dialog ask = null;
            // Picks the shown alert whose message matches the localized demo-database question;
            // any other dialog is ignored.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                        && shadowOf((AlertDialog) d).getMessage().toString().equals(Global.getLang(R.string.meg_use_demo_database)))
                    ask = d;
            assertNotNull(ArbGlobal.messageMain, ask);
            ((AlertDialog) ask).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            AppRun.idle(300);
            // Checked on the server itself: at least one account row must exist after the default
            // accounts are created.
            assertTrue(ArbGlobal.messageMain, Integer.parseInt(sql("select count(*) from arbtest_e2e.Accounts")) > 0);

            // the customer, group and material cards (Tea: 10, a Box of 12 for 100), then a sale of two Boxes on the Sales screen
            Activity card = DocumentsTest.open(app, Global.getLang(R.string.card_customers));
            DocumentsTest.set(card, R.id.editName, "Ali");
            DocumentsTest.click(card, R.id.imageAdd);
            // Polls rather than checks once, because the add is not assumed to have reached the
            // database by the time the click returns.
            assertTrue(ArbGlobal.messageMain, DocumentsTest.until(() -> ArbDbGlobal.con().getCount("Customers", "Name = 'Ali'") == 1));
            card.finish();
            card = DocumentsTest.open(app, Global.getLang(R.string.card_groups));
            DocumentsTest.set(card, R.id.editName, "Food");
            DocumentsTest.click(card, R.id.imageAdd);
            assertTrue(ArbGlobal.messageMain, DocumentsTest.until(() -> ArbDbGlobal.con().getCount("Groups") == 1));
            card.finish();
            card = DocumentsTest.open(app, Global.getLang(R.string.card_materials));
            // The group is chosen by typing its name into the groups field, so the Food card must
            // already exist.
            DocumentsTest.type(DocumentsTest.edit(card, R.id.editGroups), "Food");
            DocumentsTest.set(card, R.id.editName, "Tea");
            // Tea sells for 10 per piece; the second unit is a Box of 12 priced at 100.
            DocumentsTest.set(card, R.id.editConsumer, "10");
            DocumentsTest.set(card, R.id.editUnit2, "Box");
            DocumentsTest.set(card, R.id.editUnit2Fact, "12");
            DocumentsTest.set(card, R.id.editConsumer2, "100");
            DocumentsTest.click(card, R.id.imageAdd);
            assertTrue(ArbGlobal.messageMain + DocumentsTest.toasts(), DocumentsTest.until(() -> ArbDbGlobal.con().getCount("Materials", "Name = 'Tea'") == 1));
            card.finish();
            // Read back over JDBC to confirm the rows are in the MySQL tables and not only visible
            // through the app's connection.
            assertEquals("Ali", sql("select Name from arbtest_e2e.Customers where Name = 'Ali'"));
            assertEquals("Box", sql("select Unit2 from arbtest_e2e.Materials where Name = 'Tea'"));

            Bills bill = DocumentsTest.open(app, "Sales");
            DocumentsTest.type(DocumentsTest.edit(bill, R.id.editCustomers), "Ali");
            DocumentsTest.type(DocumentsTest.edit(bill, R.id.editMaterials), "Tea");
            ((Spinner) bill.findViewById(R.id.spinnerUnity)).setSelection(1);
            // Gives the selection's side effects time to run before the quantity is entered.
            AppRun.idle(100);
            DocumentsTest.set(bill, R.id.editQty, "2");
            DocumentsTest.click(bill, R.id.buttonAddItems);
            DocumentsTest.click(bill, R.id.butSave);
            // Waits up to 20 seconds for exactly one bill row; a query error counts as not ready
            // yet instead of failing the test.
            assertTrue(ArbGlobal.messageMain + DocumentsTest.toasts(), AppRun.waitFor(() -> {
                try { return "1".equals(sql("select count(*) from arbtest_e2e.Bills")); } catch (Exception e) { return false; }
            }, 20000));
            String guid = sql("select GUID from arbtest_e2e.Bills");
            // Two Boxes at 100 each: 2 × 100 = 200.
            assertEquals(ArbGlobal.messageMain, 200, Double.parseDouble(sql("select Total from arbtest_e2e.Bills")), 0.001);
            assertEquals(sql("select GUID from arbtest_e2e.Customers where Name = 'Ali'"), sql("select CustGUID from arbtest_e2e.Bills"));
            assertEquals("1", sql("select count(*) from arbtest_e2e.BillItems where ParentGUID = '" + guid + "'"));
            assertEquals(sql("select GUID from arbtest_e2e.Materials where Name = 'Tea'"),
                    sql("select MaterialGUID from arbtest_e2e.BillItems where ParentGUID = '" + guid + "'"));
            // Unit index 1 and unit price 100 show the item was stored in Boxes, not pieces.
            assertEquals("1", sql("select Unity from arbtest_e2e.BillItems where ParentGUID = '" + guid + "'"));
            assertEquals(100, Double.parseDouble(sql("select Price from arbtest_e2e.BillItems where ParentGUID = '" + guid + "'")), 0.001);
            bill.finish();
        } finally {
            // Only closes and restores when the test actually switched the connection.
            if (ArbDbGlobal.conApp != local) {
                ArbDbGlobal.conApp.close();
                ArbDbGlobal.conApp = local;
            }
        }
    }
}
