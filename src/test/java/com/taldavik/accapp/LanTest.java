package com.taldavik.accapp;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.stubs.PrinterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;

/** A host app in another process serves its database on 127.0.0.1; this app, its client, works against it. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {

    @Test
    public void hostServesClient() throws Exception {
        // The stub collects what the host prints; finally closes it whatever the test's outcome.
        PrinterStub printer = PrintingTest.stub9100();
        HostApp host = null;
        ArbDbSQL own = null;
        try {
            // The host first runs items, so it starts with one group and the one item read below.
            host = HostApp.start(LanTest.class.getName() + "#items");
            MainApp app = AppRun.start();
            // Kept so finally can close the client connection and put the app's local one back.
            own = ArbDbGlobal.conApp;
            ArbDbSQL hostDb = host.connect(app);
            String item = hostDb.getValueGuid("Materials", "GUID", "Name = 'Kebab Plate'");
            String pattern = hostDb.getValueGuid("PosPatterns", "GUID", "Type = 0");
            int accounts = hostDb.getCount("Accounts");
            // Unequal counts prove the later reads come from the host and not from this app's own
            // database.
            assertNotEquals(own.getCount("Materials"), hostDb.getCount("Materials"));

            // the app opens a db row whose server is the host, as openDefaultDatebase builds it
            ArbSQLClass.TConnection row = new ArbSQLClass.TConnection(0);
            row.server = "127.0.0.1";
            row.type = ArbSQLClass.TypeSQL.ClientSQL;
            row.port = host.portSQL;
            ArbDbGlobal.conHold = row;
            // openConnection opens whatever row conHold holds; on failure messageMain carries the
            // reason.
            assertTrue(ArbGlobal.messageMain, ArbDbGlobal.openConnection(app));
            assertSame(ArbSQLClass.TypeSQL.ClientSQL, Global.con().typeSQL);
            assertEquals(accounts, Global.con().getCount("Accounts"));
            assertEquals("Kebab Plate", Global.con().getValueStr("Materials", "Name", "GUID = '" + item + "'", ""));

            // the host's server info lists its clients
            host.call(LanTest.class.getName() + "#serverInfo");

            // a POS sale on the client: the number from the host, the bill in the host's tables,
            // the receipt printed by the host
            app.showActivityReconnect(PosTouchBase.class, app.getParameterGUID("PatternsGUID", pattern));
            PosTouchBase pos = AppRun.next(app);
            pos.addMaterial(item);
            AppRun.idle(300);
            pos.addMaterial(item);
            AppRun.idle(300);
            printer.clear();
            pos.findViewById(R.id.butPrint).performClick();
            // The same 7.5 item added twice makes one PosItems row and a bill of 15 (2 × 7.5),
            // numbered 1 by the host.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> hostDb.getCount("Pos", "Number = 1 and Total = 15") == 1
                    && hostDb.getCount("PosItems") == 1, 10000));
            // Nothing is written locally: with a ClientSQL connection the bill exists only on the
            // host.
            assertEquals(0, own.getCount("Pos"));
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer.getText().contains("Kebab Plate"), 10000));
            assertTrue(printer.getText().contains(Global.getLang(R.string.bill) + ":1"));
            pos.finish();
            AppRun.idle(300);

            // a satellite on the hosts port asks for the next bill number and has a bill printed
            ArbSQLClass.TConnection sat = new ArbSQLClass.TConnection(0);
            sat.server = "127.0.0.1";
            sat.type = ArbSQLClass.TypeSQL.ClientSQL;
            // portHosts, not portSQL: this port answers the named operations used below.
            sat.port = host.portHosts;
            ArbDbSQL satellite = new ArbDbSQL(app, sat);
            assertTrue(satellite.open());
            // Bill 1 is already taken for this pattern, so the host hands out "2".
            assertEquals("2", satellite.sendOperation("pos_number", pattern));
            printer.clear();
            String bill = hostDb.getValueGuid("Pos", "GUID", "Number = 1");
            // The arguments are joined by commas, bill GUID first and user GUID second; "o@k" is
            // the success reply.
            assertEquals("o@k", satellite.sendOperation("print_pos", bill + "," + ArbDbGlobal.userGUID + ",0,0"));
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer.getText().contains("Kebab Plate"), 10000));
            try {
                // An unknown name must throw, not come back as ordinary text.
                satellite.sendOperation("no_such_operation", "");
                fail("an unknown operation is answered with an error");
            } catch (Exception e) {
                // err@r
            }
            satellite.close();

            // the client notices the stopped host and reconnects once it is back
            host.call(LanTest.class.getName() + "#stopServer");
            assertFalse(listens(host.portSQL));
            // Once nothing listens on portSQL, checkConnect reports false; after startServer the
            // same call reconnects.
            assertFalse(Global.con().checkConnect());
            host.call(LanTest.class.getName() + "#startServer");
            assertTrue(ArbGlobal.messageMain, Global.con().checkConnect());
            assertEquals(accounts, Global.con().getCount("Accounts"));
        } finally {
            printer.close();
            // Only when openConnection replaced conApp is the client closed and the local
            // connection restored.
            if (own != null && ArbDbGlobal.conApp != own) {
                ArbDbGlobal.conApp.close();
                ArbDbGlobal.conApp = own;
            }
            if (host != null) host.close();
        }
    }

    /** On the host: an item of a group, entered through the cards. */
    static void items(MainApp app) {
        // The group is saved first because the item's editGroups needs the Food GUID.
        app.showActivityReconnect(CardGroups.class);
        CardGroups groups = AppRun.next(app);
        groups.editName.setText("Food");
        groups.findViewById(R.id.imageAdd).performClick();
        assertTrue(AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Groups") == 1, 5000));
        groups.finish();
        app.showActivityReconnect(CardMaterials.class);
        CardMaterials mats = AppRun.next(app);
        mats.editName.setText("Kebab Plate");
        mats.editGroups.setGUID(ArbDbGlobal.con().getValueGuid("Groups", "GUID", "Name = 'Food'"));
        // The 7.5 price gives the 15 total here and the 7.5 bill total in KitchenTest.
        mats.editConsumer.setText("7.5");
        mats.findViewById(R.id.imageAdd).performClick();
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Materials") == 1, 5000));
        mats.finish();
        AppRun.idle(300);
    }

    /** On the host, the home server icon lists the connected clients (the app's and the test's reading one). */
    static void serverInfo(MainApp app) {
        app.findViewById(R.id.imageServer).performClick();
        ServerAdapter list = (ServerAdapter) ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listClient)).getAdapter();
        assertEquals(2, list.getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("127.0.0.1", list.row[i].server);
            assertEquals(Integer.toString(Setting.portSQL), list.row[i].port);
        }
        ShadowDialog.getLatestDialog().dismiss();
    }

    static void stopServer(MainApp app) {
        app.serverSQL.close();
        // waitFor polls for up to 5 seconds until a connect attempt is refused.
        assertTrue(AppRun.waitFor(() -> !listens(Setting.portSQL), 5000));
    }

    static void startServer(MainApp app) {
        app.serverSQL.open();
        assertTrue(AppRun.waitFor(() -> listens(Setting.portSQL), 5000));
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static boolean listens(int port) {
        // A completed connect means something accepts on the port; any exception counts as not
        // listening, and the socket is closed at once.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
