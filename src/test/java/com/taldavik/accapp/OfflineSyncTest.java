/*
 * Checks the menu's sync in an offline mode against a freshly created MySQL database. The server
 * is seeded with a group and a numbered POS bill. The offline cache is then opened and a bill is
 * queued in it. `syncFromMysql` opens the server as the working connection, and `queueBill` must
 * run before `syncPushes`, which triggers the sync and asserts the result. The cache is expected
 * to be filled from the server, and the queued bill is expected to move to the server under the
 * next free number. The app mode and connection are put back afterwards.
 */
package com.taldavik.accapp;

import static org.junit.Assert.*;

import android.app.Dialog;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.DriverManager;

/** The menu's sync copies a MySQL server database into the offline cache and pushes queued POS bills with fresh numbers. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

    @Test
    public void syncFromMysql() throws Exception {
        // Recreating the database gives a known empty server, so the counts and the next bill
        // number are predictable.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=arbtest&password=arbtest&useSSL=false")) {
            c.createStatement().execute("drop database if exists arbtest_h5");
            c.createStatement().execute("create database arbtest_h5 character set utf8mb4");
        }
        MainApp app = AppRun.start();
        ArbDbSQL local = ArbDbGlobal.conApp;
        // The mode is changed during the sync, so it is saved here and restored in `finally`.
        ArbDbTypeApp.ModeApp mode = ArbDbTypeApp.modeApp;
        try {
            ArbSQLClass.TConnection row = new ArbSQLClass.TConnection(0);
            row.type = ArbSQLClass.TypeSQL.MySQL1;
            row.server = "127.0.0.1";
            row.database = "arbtest_h5";
            row.username = "arbtest";
            row.password = ArbDbGlobal.encrypt("arbtest");
            // The connection row is staged in `conHold`, then opened by `openConnection`; `con()`
            // afterwards returns the server connection used for seeding and checks.
            ArbDbGlobal.conHold = row;
            assertTrue(ArbGlobal.messageMain, ArbDbGlobal.openConnection(app));
            ArbDbSQL server = ArbDbGlobal.con();
            // Group number 1, Food, is what the sync check later expects to find in the cache.
            server.execute(" insert into Groups (Number, GUID, Name) values (1, '11111111-0000-0000-0000-000000000001', 'Food') ");
            syncPushes(app, server, queueBill(app, server));
        } finally {
            ArbDbTypeApp.modeApp = mode;
            if (ArbDbGlobal.conApp != local) {
                ArbDbGlobal.conApp.close();
                ArbDbGlobal.conApp = local;
            }
        }
    }

    /** A bill numbered 4 on the server and one queued offline in the cache, numbered 1 there; returns the queued one's GUID. */
    static String queueBill(MainApp app, ArbDbSQL server) {
        // The first pattern of type 0 is shared by both bills so they belong to the same POS
        // pattern.
        String pattern = server.getValueGuid("PosPatterns", "GUID", "Type = 0");
        // The server already holds bill number 4, so the pushed bill should receive 5.
        server.execute(" insert into Pos (Number, NumberDay, GUID, PosPatternsGUID, Date, DateTime, Total) values (4, 1, "
                + "'11111111-0000-0000-0000-000000000004', '" + pattern + "', '2026-01-01', '2026-01-01 10:00:00', 5) ");
        // Opens the offline cache connection that `conSync` then holds.
        assertTrue(new ArbDbSyncOffline().openConSync(app));
        ArbDbSQL cache = ArbDbGlobal.conSync;
        String bill = "22222222-0000-0000-0000-000000000001";
        // The queued bill carries number 1 in the cache, a number that must not be kept when it is
        // pushed.
        cache.execute(" insert into Pos (Number, NumberDay, GUID, PosPatternsGUID, Date, DateTime, Total) values (1, 1, '"
                + bill + "', '" + pattern + "', '" + ArbDbGlobal.getDateNow() + "', '" + ArbDbGlobal.getDateTimeNow() + "', 12.5) ");
        cache.execute(" insert into PosItems (Number, GUID, ParentGUID, Price, Qty) values (1, '22222222-0000-0000-0000-000000000002', '" + bill + "', 12.5, 1) ");
        return bill;
    }

    /** The menu's sync in an offline mode (Distribution): the cache fills from the server (its group 1 is Food) and the bill moves there. */
    static void syncPushes(MainApp app, ArbDbSQL server, String bill) {
        // The sync is run in the Distribution mode.
        ArbDbTypeApp.modeApp = ArbDbTypeApp.ModeApp.Distribution;
        ArbGlobal.messageMain = "";
        app.showSync(false);
        AppRun.idle(300);
        // The latest dialog is taken to be the sync's wait dialog; the sync counts as finished
        // when it closes, within 60 seconds.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> !wait.isShowing(), 60000));
        // Re-read after the sync rather than reusing the earlier cache reference.
        ArbDbSQL cache = ArbDbGlobal.conSync;
        // The message must not contain that code.
        assertFalse(ArbGlobal.messageMain, ArbGlobal.messageMain.contains("0227"));
        assertEquals(ArbGlobal.messageMain, "Food", cache.getValueStr("Groups", "Name", "Number = 1", ""));
        // Bill patterns in the cache must match the server's count row for row, and the cache must
        // hold exactly one user.
        assertEquals(server.getCount("BillsPatterns"), cache.getCount("BillsPatterns"));
        assertEquals(1, cache.getCount("Users"));
        // the queued bill moved to the server with the next number after the server's 4, and left the cache
        assertEquals(ArbGlobal.messageMain, 1, server.getCount("Pos", "GUID = '" + bill + "' and Number = 5 and Total = 12.5"));
        assertEquals(1, server.getCount("PosItems", "ParentGUID = '" + bill + "'"));
        // Both the bill and its item are gone from the cache after the push.
        assertEquals(0, cache.getCount("Pos"));
        assertEquals(0, cache.getCount("PosItems"));
    }
}
