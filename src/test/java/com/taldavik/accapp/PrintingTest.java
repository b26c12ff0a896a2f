package com.taldavik.accapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbprinter.ArbImageESC;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbGlobal;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.stubs.PrinterStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * Printing from the app's start. Every network printer is at 127.0.0.1 on
 * the port the code fixes (9100), where the printer stand-in keeps the bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    /**
     * The byte patterns below are searched for verbatim in the captured output; CUT marks the end
     * of every ticket the helpers accept.
     */
    static final byte[] CUT = {0x1D, 0x56, 0x42, 0x00};
    static final byte[] RASTER = {0x1D, 0x76, 0x30, 0x00};
    static final byte[] DRAWER = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    static final String SALES = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    static final String MAC = "00:11:22:33:44:55";

    /**
     * Every printer row here uses the one stub address, so each print lands in the same buffer and
     * is checked in order.
     */
    @Test
    public void printerCardTestPagesAndTestAll() throws Exception {
        // Reassigned near the end after the port is freed, so the finally block closes whichever
        // stub is live then.
        PrinterStub stub = stub9100();
        try {
            MainApp app = AppRun.start();
            app.showActivityReconnect(CardPrinters.class);
            CardPrinters card = AppRun.next(app);

            // ESC/POS network printer, text mode: the sample's lines, each within the line width, then the cut
            fill(card, 4, 1, "127.0.0.1", false);
            // messageMain is the app's last message, shown when the wait for the cut times out.
            assertTrue(ArbGlobal.messageMain, test(card, stub));
            String text = stub.getText();
            // Text mode must carry the localized "net" string as UTF-8 bytes with a cut after it.
            assertTicket(stub.getBytes(), Global.getLang(R.string.net).getBytes("UTF-8"));
            assertTrue(text, text.contains("----------------------------------------\n"));
            // 40 is the line width assumed for this printer; assertWidth fails on the first longer
            // line.
            assertWidth(text, 40);

            // image mode: one GS v 0 raster, then the cut
            fill(card, 4, 1, "127.0.0.1", true);
            // With image mode on, the same test page must start with the RASTER pattern instead of
            // text.
            assertTrue(test(card, stub));
            assertTicket(stub.getBytes(), RASTER);

            // saved as a row of Printers
            ((EditText) card.findViewById(R.id.editName)).setText("Receipts");
            card.findViewById(R.id.imageAdd).performClick();
            // Saving writes a row asynchronously, so the test polls the count for up to 5 seconds
            // before reading it.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Printers", "Name = 'Receipts'") == 1, 5000));
            ArbDbCursor c = ArbDbGlobal.con().rawQuery("select Company, Contact, Server, IsPrintImage from Printers where Name = 'Receipts'");
            c.moveToFirst();
            assertEquals(4, c.getInt("Company"));
            assertEquals(1, c.getInt("Contact"));
            assertEquals("127.0.0.1", c.getStr("Server"));
            // The four columns must echo the card's last fill: company 4, contact 1, the address
            // and image mode.
            assertTrue(c.getBool("IsPrintImage"));
            c.close();

            // Epson and Bixolon through their stand-ins
            fill(card, 2, 1, "127.0.0.1", true);
            // Companies 2 and 3 are tried in image mode only; both must produce RASTER followed by
            // a cut.
            assertTrue(ArbGlobal.messageMain, test(card, stub));
            assertTicket(stub.getBytes(), RASTER);
            fill(card, 3, 1, "127.0.0.1", true);
            assertTrue(ArbGlobal.messageMain, test(card, stub));
            assertTicket(stub.getBytes(), RASTER);

            // Bluetooth: the Epson and Bixolon searches take the paired printer, the ESC search lists the
            // paired devices, and the chosen one prints
            shadowOf(app.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice paired = ShadowBluetoothDevice.newInstance(MAC);
            shadowOf(paired).setName("TM-T88V");
            shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
            EditText server = card.findViewById(R.id.editServer);
            // Company 2's search writes the paired address with a "BT:" prefix; company 3's writes
            // the bare address.
            fill(card, 2, 0, "", true);
            card.findViewById(R.id.imageDiscovery).performClick();
            assertTrue(AppRun.waitFor(() -> server.getText().toString().equals("BT:" + MAC), 5000));
            fill(card, 3, 0, "", true);
            card.findViewById(R.id.imageDiscovery).performClick();
            assertTrue(AppRun.waitFor(() -> server.getText().toString().equals(MAC), 5000));
            fill(card, 4, 0, "", true);
            card.findViewById(R.id.imageDiscovery).performClick();
            AppRun.idle(200);
            // Company 4 shows a list of paired devices instead; item 0 is the only bonded device
            // set above.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(MAC, server.getText().toString());
            // An RFCOMM socket to the same address; its output sink is drained into bt on a
            // background thread, and the test-page bytes are expected to show up there.
            BluetoothSocket socket = adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
            ByteArrayOutputStream bt = read(shadowOf(socket).getOutputStreamSink());
            card.findViewById(R.id.imageTest).performClick();
            // bytes takes a snapshot under the buffer's lock, so each poll sees whole writes only.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> PrinterStub.indexOf(bytes(bt), CUT) > 0, 10000));
            assertTicket(bytes(bt), RASTER);
            // Lets the Bluetooth job finish before the next section reuses the card.
            AppRun.idle(3000);

            // a printer that is not there: the code's own message, no crash; the status list shows it offline
            stub.close();
            // With the stub closed, the port is bound but not listening, so any connection to it
            // fails at once.
            hold9100();
            fill(card, 2, 1, "127.0.0.1", true);
            card.findViewById(R.id.imageTest).performClick();
            // Company 2 and company 4 report the failure with different messages; each is awaited
            // as the latest toast.
            assertTrue(toast(card.getString(R.string.connect_the_printer_error)));
            AppRun.idle(1000);
            fill(card, 4, 1, "127.0.0.1", true);
            card.findViewById(R.id.imageTest).performClick();
            assertTrue(toast(card.getString(R.string.printer_is_offline)));
            AppRun.idle(3000);
            card.finish();
            AppRun.idle(300);
            app.clickPrinter();
            AppRun.idle(300);
            assertEquals(card.getString(R.string.printer_is_offline), statusRow(ShadowDialog.getLatestDialog(), "127.0.0.1"));

            // "test" in the printer status dialog prints a test page on every saved printer
            held.close();
            stub = stub9100();
            // An effectively final copy for the lambda, since stub itself is reassigned.
            PrinterStub on = stub;
            Dialog status = ShadowDialog.getLatestDialog();
            status.findViewById(R.id.buttonTest).performClick();
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> on.contains(CUT), 10000));
            assertTicket(stub.getBytes(), RASTER);
            // then the status dialog opens again, the printer now connected
            assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != status
                    && ShadowDialog.getLatestDialog().findViewById(R.id.listPrinter) != null, 10000));
            assertEquals(card.getString(R.string.successfully_connect_printer), statusRow(ShadowDialog.getLatestDialog(), "127.0.0.1"));
        } finally {
            stub.close();
        }
    }

    /**
     * One array slot holds the stub so the lambdas can read it after it is replaced when the port
     * comes back.
     */
    @Test
    public void receiptsBillsTicketsDrawerBarcodes() throws Exception {
        PrinterStub[] printer = {stub9100()};
        try {
            MainApp app = AppRun.start();
            String receipts = addPrinter(app, "Receipts", false);
            String images = addPrinter(app, "Images", true);
            String kitchen = addPrinter(app, "Kitchen", false);

            // settings: bills on the text printer, no preview, a receipt header
            app.showActivityReconnect(Setting.class);
            Setting set = AppRun.next(app);
            ((PrintersEdit) set.findViewById(R.id.editPrinterBillsDef)).setGUID(receipts);
            ((PrintersEdit) set.findViewById(R.id.editPrinterOrdersDef)).setGUID(kitchen);
            ((CheckBox) set.findViewById(R.id.checkPrintPreview)).setChecked(false);
            ((CheckBox) set.findViewById(R.id.checkSavePrint)).setChecked(true);
            ((EditText) set.findViewById(R.id.editCompanyInformation)).setText("Taldavik Corner Shop");
            set.finish();
            AppRun.idle(300);
            // Finishing Setting shows a confirmation; the positive button is what makes the new
            // values show in Setting's static fields, as the wait checks.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.waitFor(() -> !Setting.isPrintPreview && Setting.printerBillsDef.equals(receipts), 5000));

            // a kitchen part with its own printer, and an item of it
            app.showActivityReconnect(CardParts.class);
            CardParts parts = AppRun.next(app);
            parts.editName.setText("Grill");
            ((PrintersEdit) parts.findViewById(R.id.editPrinters)).setGUID(kitchen);
            parts.findViewById(R.id.imageAdd).performClick();
            // getCount without a where clause counts every row; this run starts with no parts, so
            // 1 means the new one.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Parts") == 1, 5000));
            parts.finish();
            app.showActivityReconnect(CardGroups.class);
            CardGroups groups = AppRun.next(app);
            groups.editName.setText("Food");
            groups.findViewById(R.id.imageAdd).performClick();
            assertTrue(AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Groups") == 1, 5000));
            groups.finish();
            String group = ArbDbGlobal.con().getValueGuid("Groups", "GUID", "Name = 'Food'");
            app.showActivityReconnect(CardMaterials.class);
            CardMaterials mats = AppRun.next(app);
            mats.editName.setText("Kebab Plate");
            mats.editGroups.setGUID(group);
            mats.editParts.setGUID(ArbDbGlobal.con().getValueGuid("Parts", "GUID", "Name = 'Grill'"));
            mats.editConsumer.setText("7.5");
            mats.findViewById(R.id.imageAdd).performClick();
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Materials") == 1, 5000));
            mats.finish();
            String item = ArbDbGlobal.con().getValueGuid("Materials", "GUID", "Name = 'Kebab Plate'");
            AppRun.idle(300);

            // a touch POS sale printed: the text receipt, the whole order on the orders printer, and the
            // part's kitchen ticket
            app.showActivityReconnect(PosTouchBase.class, app.getParameterGUID("PatternsGUID",
                    ArbDbGlobal.con().getValueGuid("PosPatterns", "GUID", "Type = 0")));
            PosTouchBase pos = AppRun.next(app);
            // Two adds of the same item give one line with quantity 2, as the receipt format below
            // shows.
            pos.addMaterial(item);
            AppRun.idle(300);
            pos.addMaterial(item);
            AppRun.idle(300);
            printer[0].clear();
            pos.findViewById(R.id.butPrint).performClick();
            // Three cuts are expected: the receipt, the full order on the orders printer and the
            // Grill part's ticket. "Grill" is awaited too so the kitchen ticket is known to be in.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer[0].getText().contains("Grill") && count(printer[0].getBytes(), CUT) == 3, 10000));
            String text = printer[0].getText();
            assertTicket(printer[0].getBytes(), "Taldavik Corner Shop".getBytes());
            // 2 x 7.5 = 15; the name is padded to 38 columns and "15" takes 2 more, so the line
            // fills exactly 40 characters before the "2 X 7.5" detail line.
            assertTrue(text, text.contains(String.format("%-38s15\n2 X 7.5", "Kebab Plate")));
            assertTicket(printer[0].getBytes(), (Global.getLang(R.string.bill) + ":1").getBytes());
            assertTicket(printer[0].getBytes(), "Grill".getBytes());
            assertTicket(printer[0].getBytes(), Global.getLang(R.string.master).getBytes());
            assertWidth(text, 40);
            assertEquals(1, ArbDbGlobal.con().getCount("Pos"));
            // After printing, no order line may still have Printer = 0.
            assertEquals(0, ArbDbGlobal.con().getCount("PosItems", "Printer = 0"));

            // the drawer button sends the pulse
            printer[0].clear();
            pos.findViewById(R.id.layoutOpenDrawer).performClick();
            // Only the drawer pattern is awaited; no cut is required for it.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer[0].contains(DRAWER), 5000));
            pos.finish();
            AppRun.idle(300);

            // an accounting sale bill is always an image: the bill as the app renders it, then the cut
            app.showActivityReconnect(Bills.class, app.getParameterGUID("PatternsGUID", SALES));
            Bills bill = AppRun.next(app);
            bill.editMaterials.setGUID(item);
            ((EditText) bill.findViewById(R.id.editQty)).setText("3");
            ((EditText) bill.findViewById(R.id.editPrice)).setText("7.5");
            bill.clickAddItems(null);
            AppRun.idle(300);
            printer[0].clear();
            // A sale bill is always sent as an image, so the expected bytes are rendered below
            // with the app's own BillPrint and ArbImageESC and compared verbatim.
            bill.clickPrint(bill.findViewById(R.id.layout_main));
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer[0].contains(CUT), 10000));
            // The where clause "1 = 1" takes the first row; this is the only bill created here.
            String guid = ArbDbGlobal.con().getValueGuid("Bills", "GUID", "1 = 1");
            assertEquals(1, ArbDbGlobal.con().getCount("Bills", "IsPrinted = 1"));
            byte[] expected = new ArbImageESC().bmpToByte(new BillPrint().Excute(guid, Setting.sizeFontPrintBill,
                    Setting.isPrintBoldFontBill, false, 1, 3, false));
            assertTicket(printer[0].getBytes(), expected);
            // and a copy of it is kept under print/
            assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), Const.defPath + "print//Bills_1.jpg").isFile());
            // printed while the printer is not there: the code's own message, and the bill comes out once it is back
            printer[0].close();
            // Printing while the port is held must show the offline toast without throwing.
            hold9100();
            bill.clickPrint(bill.findViewById(R.id.layout_main));
            assertTrue(toast(bill.getString(R.string.printer_is_offline)));
            held.close();
            printer[0] = stub9100();
            // After the stub is back, the same image bytes must arrive on their own within 15
            // seconds, with no second print click.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer[0].contains(CUT), 15000));
            assertTicket(printer[0].getBytes(), expected);
            bill.finish();
            AppRun.idle(300);

            // barcode labels, copies on the default bills printer
            app.showActivityReconnect(BarcodePrinter.class);
            BarcodePrinter labels = AppRun.next(app);
            ((EditText) labels.findViewById(R.id.editBarcode)).setText("012345678905");
            ((EditText) labels.findViewById(R.id.editCount)).setText("2");
            printer[0].clear();
            // button returns null when no Button has the text; the click would then throw.
            button(labels.getWindow().getDecorView(), labels.getString(R.string.print)).performClick();
            // The pattern holds the twelve digits entered above after a fixed prefix; count 2
            // matches the copy count of 2.
            byte[] label = {0x1D, 0x6B, 65, 12, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '5'};
            // One cut per label copy.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> count(printer[0].getBytes(), CUT) == 2, 5000));
            assertEquals(2, count(printer[0].getBytes(), label));
            // This fixed sequence must appear once, followed by a cut.
            assertTicket(printer[0].getBytes(), new byte[] {0x1D, 0x68, 100});
            labels.finish();

            // the settings' test print saves the settings and prints the early POS bill on the chosen printer
            app.showActivityReconnect(Setting.class);
            set = AppRun.next(app);
            ((PrintersEdit) set.findViewById(R.id.editPrinterBillsDef)).setGUID(images);
            printer[0].clear();
            button(set.getWindow().getDecorView(), set.getString(R.string.test_printers)).performClick();
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer[0].contains(CUT), 10000));
            String sale = ArbDbGlobal.con().getValueGuid("Pos", "GUID", "Number = 1");
            // The settings test prints POS bill Number 1 as an image, rendered here the same way
            // for a byte match.
            assertTicket(printer[0].getBytes(), new ArbImageESC().bmpToByte(new PosPrint().Excute(sale, Setting.sizeFontPrintBill,
                    Setting.isPrintBoldFontBill, false, 1, 3)));
            // Only the bill is printed by this test: no kitchen ticket text appears.
            assertFalse(printer[0].getText().contains("Grill"));
            assertTrue(AppRun.waitFor(() -> Setting.printerBillsDef.equals(images), 5000));

            // a sale on an Epson printer (the bills printer, now in text mode): the receipt as one text through the SDK
            app.showActivityReconnect(CardPrinters.class);
            CardPrinters card = AppRun.next(app);
            // Loads the "Images" row into the card; fill then moves it to company 2, network, text
            // mode, and imageModified saves it.
            CardsTest.find(card, images);
            fill(card, 2, 1, "127.0.0.1", false);
            card.findViewById(R.id.imageModified).performClick();
            assertTrue(AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Printers", "Company = 2") == 1, 5000));
            card.finish();
            app.showActivityReconnect(PosTouchBase.class, app.getParameterGUID("PatternsGUID",
                    ArbDbGlobal.con().getValueGuid("PosPatterns", "GUID", "Type = 0")));
            PosTouchBase epson = AppRun.next(app);
            epson.addMaterial(item);
            AppRun.idle(300);
            printer[0].clear();
            epson.findViewById(R.id.butPrint).performClick();
            // The second POS sale is numbered 2, so "bill:2" marks this receipt rather than the
            // first one.
            assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> printer[0].getText().contains(Global.getLang(R.string.bill) + ":2"), 10000));
            // 1 x 7.5; the name is padded to 37 columns plus the 3 characters of "7.5", again a
            // 40-column line.
            assertTrue(printer[0].getText(), printer[0].getText().contains(String.format("%-37s7.5\n1 X 7.5", "Kebab Plate")));
        } finally {
            printer[0].close();
        }
    }

    // ------------------------------------------------------------------------------- helpers

    static java.net.Socket held;

    /**
     * Runs after each test so a held port from a failed test is released before the next test.
     */
    @After
    public void release() throws Exception {
        if (held != null) held.close();
    }

    static void fill(CardPrinters card, int company, int contact, String server, boolean image) {
        ((Spinner) card.findViewById(R.id.spinnerCompany)).setSelection(company);
        ((Spinner) card.findViewById(R.id.spinnerContact)).setSelection(contact);
        // Lets the main looper run the spinners' selection callbacks before the server and image
        // fields are set.
        AppRun.idle(200);
        ((EditText) card.findViewById(R.id.editServer)).setText(server);
        ((CheckBox) card.findViewById(R.id.checkPrintImage)).setChecked(image);
    }

    /** Presses the card's test button and waits for the cut (main looper idled) and the end of the job. */
    static boolean test(CardPrinters card, PrinterStub stub) {
        // Clearing first means only this test page's cut can end the wait.
        stub.clear();
        card.findViewById(R.id.imageTest).performClick();
        boolean ok = AppRun.waitFor(() -> stub.contains(CUT), 10000);
        // The cut can arrive before the job ends; the 3-second idle lets it finish before the
        // caller reads the bytes or starts another job.
        AppRun.idle(3000);
        return ok;
    }

    /** Adds an ESC/POS network printer at 127.0.0.1 through the Printers card; returns its GUID. */
    static String addPrinter(MainApp app, String name, boolean image) {
        app.showActivityReconnect(CardPrinters.class);
        CardPrinters card = AppRun.next(app);
        fill(card, 4, 1, "127.0.0.1", image);
        ((EditText) card.findViewById(R.id.editName)).setText(name);
        card.findViewById(R.id.imageAdd).performClick();
        assertTrue(ArbGlobal.messageMain, AppRun.waitFor(() -> ArbDbGlobal.con().getCount("Printers", "Name = '" + name + "'") == 1, 5000));
        card.finish();
        AppRun.idle(200);
        return ArbDbGlobal.con().getValueGuid("Printers", "GUID", "Name = '" + name + "'");
    }

    /** The bytes hold first, and a cut after it. */
    static void assertTicket(byte[] data, byte[] first) {
        // The check passes only if first occurs in data and a CUT starts strictly after the start
        // of that match.
        int i = PrinterStub.indexOf(data, first);
        assertTrue("not in the bytes:\n" + ArbGlobal.messageMain, i >= 0);
        // The search restarts at the match, and > 0 rejects a cut sitting at the match position
        // itself.
        assertTrue("no cut after it", PrinterStub.indexOf(Arrays.copyOfRange(data, i, data.length), CUT) > 0);
    }

    /** No printed line is wider than the printer's line. */
    static void assertWidth(String text, int width) {
        // Splits on newlines only, so each printed line is checked separately.
        for (String line : text.split("\n"))
            assertTrue("[" + line + "]", line.length() <= width);
    }

    /** Waits until the latest toast shows text. */
    static boolean toast(String text) {
        // Only the latest toast counts; an earlier toast with the text followed by another one
        // fails the wait.
        return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Counts matches, overlapping ones included, by restarting the search one byte past each hit.
     * Example: pattern at 2 and 7 in 10 bytes gives i=2, then a hit at offset 4 of the rest so
     * i=3+4=7, then no hit so i=-1, and n=2.
     */
    static int count(byte[] data, byte[] pattern) {
        int n = 0;
        for (int i = PrinterStub.indexOf(data, pattern); i >= 0; n++) {
            int j = PrinterStub.indexOf(Arrays.copyOfRange(data, i + 1, data.length), pattern);
            i = j < 0 ? -1 : i + 1 + j;
        }
        return n;
    }

    /**
     * Depth-first; returns the first Button whose text equals text, or null when none does.
     */
    static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    /** The message of the status dialog's row for server. */
    static String statusRow(Dialog dialog, String server) {
        // Returns the message of the first row whose server matches, or null when none does, which
        // makes an assertEquals fail.
        PrinterAdapter list = (PrinterAdapter) ((ListView) dialog.findViewById(R.id.listPrinter)).getAdapter();
        for (PrinterAdapter.TListRow row : list.row)
            if (row.server.equals(server)) return row.message;
        return null;
    }

    static byte[] bytes(ByteArrayOutputStream out) {
        // Locks the same object the reader thread writes under, so the copy never catches a write
        // half done.
        synchronized (out) {
            return out.toByteArray();
        }
    }

    /** Keeps 127.0.0.1:9100 bound with nothing listening, so no other run's stand-in answers there. */
    static void hold9100() throws Exception {
        // Each try uses a new socket because a failed bind leaves it unusable; it retries every
        // 500 ms and gives up after about 600 tries, some five minutes.
        for (int i = 0; ; i++) {
            held = new java.net.Socket();
            try {
                // Bound only, never connected or listening, so the port stays taken while
                // connections to it are refused.
                held.bind(new java.net.InetSocketAddress("127.0.0.1", 9100));
                return;
            } catch (java.net.BindException e) {
                held.close();
                if (i > 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Reads a stream on its own thread into the returned buffer. */
    static ByteArrayOutputStream read(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The loop ends when read returns 0 or -1, or throws once the stream closes; either way
        // the buffer keeps what was read.
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    synchronized (out) {
                        out.write(buf, 0, n);
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        // Daemon, so a read blocked forever does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return out;
    }

    /** The printer stand-in on the port the code fixes; waits while another run holds the port. */
    static PrinterStub stub9100() throws Exception {
        // Same wait as hold9100: about five minutes of 500 ms retries while another run holds the
        // port, then the BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new PrinterStub(9100);
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(500);
            }
        }
    }
}
