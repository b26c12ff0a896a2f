package com.taldavik.accapp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.stubs.PrinterStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;

/** H1-H4, G5: the app serves its database on 127.0.0.1 and a client connection of it works against it. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {

    @Test
    public void hostServesClient() throws Exception {
        PrinterStub printer = PrintingTest.stub9100();
        ArbDbSQL host = null;
        try {
            MainApp app = AppRun.start();
            host = ArbDbGlobal.conApp;
            String receipts = PrintingTest.addPrinter(app, "Receipts", false);

            // settings: free ports for the two servers (other runs may hold 3309/2528), bills on the stand-in
            int portSQL = freePort(), portHosts = freePort();
            app.showActivityReconnect(Setting.class);
            Setting set = AppRun.next(app);
            ((PrintersEdit) set.findViewById(R.id.editPrinterBillsDef)).setGUID(receipts);
            ((CheckBox) set.findViewById(R.id.checkPrintPreview)).setChecked(false);
            ((EditText) set.findViewById(R.id.editPortSQL)).setText(Integer.toString(portSQL));
            ((EditText) set.findViewById(R.id.editPortHosts)).setText(Integer.toString(portHosts));
            set.finish();
            AppRun.idle(300);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.waitFor(() -> Setting.portSQL == portSQL && Setting.portHosts == portHosts, 5000));

            // H4: the home server icon shows the info; Refresh restarts both servers on the new ports
            app.findViewById(R.id.imageServer).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonRefresh).performClick();
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> listens(portSQL) && listens(portHosts), 10000));

            // an item on the host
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
            mats.editConsumer.setText("7.5");
            mats.findViewById(R.id.imageAdd).performClick();
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Materials") == 1, 5000));
            mats.finish();
            String item = ArbDbGlobal.con().getValueGuid("Materials", "GUID", "Name = 'Kebab Plate'");
            String pattern = ArbDbGlobal.con().getValueGuid("PosPatterns", "GUID", "Type = 0");
            int accounts = host.getCount("Accounts");
            AppRun.idle(300);

            // H1: the app opens a db row whose server is the host, as openDefaultDatebase builds it
            ArbSQLClass.TConnection row = new ArbSQLClass.TConnection(0);
            row.server = "127.0.0.1";
            row.type = ArbSQLClass.TypeSQL.ClientSQL;
            row.port = Setting.getPortApp();
            ArbDbGlobal.conHold = row;
            assertTrue(ArbGlobal.messageMain, ArbDbGlobal.openConnection(app));
            assertSame(ArbSQLClass.TypeSQL.ClientSQL, Global.con().typeSQL);
            assertEquals(accounts, Global.con().getCount("Accounts"));
            assertEquals("Kebab Plate", Global.con().getValueStr("Materials", "Name", "GUID = '" + item + "'", ""));

            // H4: the info lists the connected client
            app.findViewById(R.id.imageServer).performClick();
            ServerAdapter list = (ServerAdapter) ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listClient)).getAdapter();
            assertEquals(1, list.getCount());
            assertEquals("127.0.0.1", list.row[0].server);
            assertEquals(Integer.toString(portSQL), list.row[0].port);
            ShadowDialog.getLatestDialog().dismiss();

            // H1/H2/G5: a POS sale on the client: the number from the host, the bill in the host's tables,
            // the receipt printed by the host
            app.showActivityReconnect(PosTouchBase.class, app.getParameterGUID("PatternsGUID", pattern));
            PosTouchBase pos = AppRun.next(app);
            pos.addMaterial(item);
            AppRun.idle(300);
            pos.addMaterial(item);
            AppRun.idle(300);
            printer.clear();
            pos.findViewById(R.id.butPrint).performClick();
            final ArbDbSQL h = host;
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> h.getCount("Pos", "Number = 1 and Total = 15") == 1, 10000));
            assertEquals(1, host.getCount("PosItems"));
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer.getText().contains("Kebab Plate"), 10000));
            assertTrue(printer.getText().contains(Global.getLang(R.string.bill) + ":1"));
            pos.finish();
            AppRun.idle(300);

            // H2: a satellite on the hosts port asks for the next bill number and has a bill printed
            ArbSQLClass.TConnection sat = new ArbSQLClass.TConnection(0);
            sat.server = "127.0.0.1";
            sat.type = ArbSQLClass.TypeSQL.ClientSQL;
            sat.port = Setting.portHosts;
            ArbDbSQL satellite = new ArbDbSQL(app, sat);
            assertTrue(satellite.open());
            assertEquals("2", satellite.sendOperation("pos_number", pattern));
            printer.clear();
            String bill = host.getValueGuid("Pos", "GUID", "Number = 1");
            assertEquals("o@k", satellite.sendOperation("print_pos", bill + "," + ArbDbGlobal.userGUID + ",0,0"));
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer.getText().contains("Kebab Plate"), 10000));
            try {
                satellite.sendOperation("no_such_operation", "");
                fail("an unknown operation is answered with an error");
            } catch (Exception e) {
                // err@r
            }
            satellite.close();

            // H3: the client notices the stopped host and reconnects once it is back
            app.serverSQL.close();
            assertTrue(AppRun.waitFor(() -> !listens(portSQL), 5000));
            assertFalse(Global.con().checkConnect());
            app.serverSQL.open();
            assertTrue(AppRun.waitFor(() -> listens(portSQL), 5000));
            assertTrue(ArbGlobal.messageMain, Global.con().checkConnect());
            assertEquals(accounts, Global.con().getCount("Accounts"));
        } finally {
            printer.close();
            if (host != null && ArbDbGlobal.conApp != host) {
                ArbDbGlobal.conApp.close();
                ArbDbGlobal.conApp = host;
            }
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static boolean listens(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
