package com.dalvevex.arbdatabase;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.accapp.AppRun;
import com.taldavik.accapp.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Set;
import java.util.TreeSet;

/** The working database is created on the first open, found on the next, updated by version code. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    static final String ADMIN = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";
    static final String STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";

    @Test
    public void sqliteCreatedFoundAndUpdated() throws Exception {
        MainApp app = AppRun.start();
        checkCreateFindUpdate(app, R.raw.tables_sqlite, " select name as Name from sqlite_master where type = 'table' ",
                " alter table BillItems drop column VAT ", () -> AppRun.start());

        // SQL Server: the jTDS driver tries 127.0.0.1:1433, where nothing listens; the open fails in the code's own path.
        ArbSQLClass.TConnection ms = new ArbSQLClass.TConnection(5);
        ms.type = ArbSQLClass.TypeSQL.MSSQL;
        ms.server = "127.0.0.1";
        ms.database = "shop";
        ArbDbGlobal.conHold = ms;
        ArbGlobal.messageMain = "";
        assertFalse(ArbDbGlobal.openConnection(app));
        assertTrue(ArbGlobal.messageMain, ArbGlobal.messageMain.contains("ArbMSSQL 006"));
        assertTrue(ArbGlobal.messageMain, ArbGlobal.messageMain.contains("jdbc:jtds:sqlserver://127.0.0.1:1433/shop;"));
    }

    /**
     * The same on MySQL: a local MariaDB on 127.0.0.1:3306 with user arbtest/arbtest (see .ci/run). The row is added
     * and opened in the databases dialog; the first open creates the unknown database, the next one its tables.
     */
    @Test
    public void mysqlCreatedFoundAndUpdated() throws Exception {
        String url = "jdbc:mysql://127.0.0.1:3306/?user=arbtest&password=arbtest&useSSL=false";
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().execute("drop database if exists arbtest_a2");
        }
        MainApp app = AppRun.start();
        app.closeDB();  // the menu's "databases" does so
        app.showDatabaseManagement();
        Dialog manage = ShadowDialog.getLatestDialog();
        manage.findViewById(R.id.buttonAdd).performClick();
        Dialog field = ShadowDialog.getLatestDialog();
        ((EditText) field.findViewById(R.id.editName)).setText("Shop");
        ((RadioButton) field.findViewById(R.id.radioMysql)).setChecked(true);
        ((EditText) field.findViewById(R.id.editServer)).setText("127.0.0.1");
        ((EditText) field.findViewById(R.id.editDatabase)).setText("arbtest_a2");
        ((EditText) field.findViewById(R.id.editUsername)).setText("arbtest");
        ((EditText) field.findViewById(R.id.editPassword)).setText("arbtest");
        field.findViewById(R.id.buttonOK).performClick();
        String stored = ArbDbGlobal.conDB.getValueStr("db", "Password", "Type = 1", "");
        assertNotEquals("arbtest", stored);
        assertEquals("arbtest", ArbSQLGlobal.decrypt(stored));

        // First open: "unknown database" makes the code create it; the user is asked to connect again.
        assertFalse(openRow(app, manage));
        try (Connection c = DriverManager.getConnection(url)) {
            assertTrue(c.createStatement().executeQuery("show databases like 'arbtest_a2'").next());
        }
        assertTrue(manage.isShowing());
        ArbGlobal.messageMain = "";
        assertTrue(ArbGlobal.messageMain, openRow(app, manage));
        assertEquals(ArbSQLClass.TypeSQL.MySQL1, ArbDbGlobal.con().typeSQL);
        checkCreateFindUpdate(app, R.raw.tables_mysql,
                " select table_name as Name from information_schema.tables where table_schema = database() ",
                " alter table BillItems drop column VAT ", () -> {
                    ArbGlobal.messageMain = "";
                    app.closeDB();
                    app.showDatabaseManagement();
                    assertTrue(ArbGlobal.messageMain, openRow(app, ShadowDialog.getLatestDialog()));
                });
    }

    /** Selects the MySQL row (second) in the databases dialog, presses Open; true when it opened and the main screen is back. */
    static boolean openRow(MainApp app, Dialog manage) {
        ListView list = (ListView) manage.findViewById(R.id.listDatabase);
        if (((ArbDbDatabaseAdapter) list.getAdapter()).selectRow != 1)
            list.performItemClick(null, 1, 1);
        ArbDbGlobal.userGUID = "";
        manage.findViewById(R.id.buttonOpen).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> !wait.isShowing(), 60000));
        View main = app.findViewById(R.id.linearLayoutMain);
        return ((ArbDbMainActivity) app).isOpenConnection && AppRun.waitFor(() -> ADMIN.equals(ArbDbGlobal.userGUID) && main.getVisibility() == View.VISIBLE, 15000);
    }

    /** Runs on the opened database: created with every table and the default rows, found again, updated. */
    static void checkCreateFindUpdate(MainApp app, int tablesFile, String sqlTables, String dropVat, Runnable reopen) throws Exception {
        ArbDbSQL con = ArbDbGlobal.con();
        String created = "create Table: " + ArbDbGlobal.conHold.database;
        assertTrue(ArbGlobal.messageMain, ArbGlobal.messageMain.contains(created));
        Set<String> tables = names(con, sqlTables);
        for (String t : tablesOf(app, tablesFile))
            assertTrue(t + " in " + tables, tables.contains(t.toLowerCase()));
        assertEquals(1, con.getCount("Users", "GUID = '" + ADMIN + "'"));
        assertEquals(1, con.getCount("Stores", "GUID = '" + STORE + "'"));
        assertEquals(6, con.getCount("BillsPatterns"));
        assertEquals("data", option(con, "Version"));
        assertEquals(ArbGlobal.getVersionCode(app), Integer.parseInt(option(con, "VersionCode")));

        // Second open: found, not created again; a row added and a default row deleted stay so.
        con.execute(" insert into Notes (Number, GUID, Name) values (1, '11111111-2222-3333-4444-555555555555', 'kept') ");
        con.execute(" delete from Stores where GUID = '" + STORE + "' ");
        reopen.run();
        con = ArbDbGlobal.con();
        assertFalse(ArbGlobal.messageMain, ArbGlobal.messageMain.contains(created));
        assertEquals(1, con.getCount("Notes", "Name = 'kept'"));
        assertEquals(0, con.getCount("Stores", "GUID = '" + STORE + "'"));
        assertEquals(1, con.getCount("Users"));

        // A lower VersionCode runs the update script from the next version on and stores the new code.
        con.execute(dropVat);
        assertEquals(-1, con.getIntSQL(" select count(VAT) as Num from BillItems ", "Num", -1));
        con.execute(" update Options set Name = '12050' where KeyName = 'VersionCode' ");
        reopen.run();
        con = ArbDbGlobal.con();
        assertEquals(0, con.getIntSQL(" select count(VAT) as Num from BillItems ", "Num", -1));
        assertEquals(ArbGlobal.getVersionCode(app), Integer.parseInt(option(con, "VersionCode")));
    }

    static String option(ArbDbSQL con, String key) {
        return con.getValueStr("Options", "Name", "KeyName = '" + key + "'", "");
    }

    static Set<String> names(ArbDbSQL con, String sql) throws Exception {
        Set<String> res = new TreeSet<>();
        ArbDbCursor c = con.rawQuery(sql);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            res.add(c.getStr("Name").toLowerCase());
            c.moveToNext();
        }
        c.close();
        return res;
    }

    static Set<String> tablesOf(MainApp app, int file) throws Exception {
        Set<String> res = new TreeSet<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(file)));
        for (String line; (line = br.readLine()) != null; )
            if (line.startsWith("CREATE TABLE "))
                res.add(line.substring(13).split("[ (]")[0]);
        br.close();
        assertTrue(res.size() > 40);
        return res;
    }
}
