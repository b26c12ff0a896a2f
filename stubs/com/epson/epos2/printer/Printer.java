/*
 * Stand-in for the Epson ePOS2 SDK's Printer (the vendor jar is not served here), not the real
 * thing: only the members the app calls. The add* calls build ESC/POS bytes in a buffer (images and
 * barcodes through the app's own ESC/POS encoders); sendData writes the buffer to the target over
 * the app's ESC/POS port driver and then calls the ReceiveListener on another thread. Targets:
 * "TCP:<host>" (raw port 9100) and "BT:<mac>".
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalvevex.arbesc.ArbPrinterHelperESC;
import com.dalvevex.arbprinter.ArbBarcodeManager;
import com.dalvevex.arbprinter.ArbImageESC;
import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;

/**
 * Gathers the add calls' ESC/POS bytes in one buffer, and sendData writes that buffer over the
 * port opened by connect.
 */
public class Printer {

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int UNKNOWN = 2;
    public static final int PARAM_DEFAULT = -2;

    public static final int CUT_FEED = 1;

    public static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    public static final int NO_ERR = 0;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;

    public static final int HEAD_OVERHEAT = 0;
    public static final int MOTOR_OVERHEAT = 1;
    public static final int BATTERY_OVERHEAT = 2;
    public static final int WRONG_PAPER = 3;

    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;

    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;

    public static final int CODE_SUCCESS = 0;

    // series, in the order of the app's model spinner
    public static final int TM_M10 = 0;
    public static final int TM_M30 = 1;
    public static final int TM_P20 = 2;
    public static final int TM_P60 = 3;
    public static final int TM_P60II = 4;
    public static final int TM_P80 = 5;
    public static final int TM_T20 = 6;
    public static final int TM_T70 = 7;
    public static final int TM_T81 = 8;
    public static final int TM_T82 = 9;
    public static final int TM_T83 = 10;
    public static final int TM_T88 = 11;
    public static final int TM_T90 = 12;
    public static final int TM_T90KP = 13;
    public static final int TM_U220 = 14;
    public static final int TM_U330 = 15;
    public static final int TM_L90 = 16;
    public static final int TM_H6000 = 17;

    // GS k m for the ePOS2 barcode types UPC_A, UPC_E, EAN13, JAN13, EAN8, JAN8, CODE39, ITF,
    // CODABAR, CODE93, CODE128
    private static final int[] BARCODE_ESC = { 65, 66, 67, 67, 68, 68, 69, 70, 71, 72, 73 };

    private final ArbPrinterHelperESC port;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ReceiveListener listener;
    private boolean isConnected = false;

    /**
     * Series and language are ignored here, unlike the Epson SDK, which builds commands for the
     * given model.
     */
    public Printer(int series, int lang, Context context) throws Epos2Exception {
        port = new ArbPrinterHelperESC(context, "");
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    private void add(byte[] data) {
        buffer.write(data, 0, data.length);
    }

    public void addText(String data) throws Epos2Exception {
        try {
            add(data.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
    }

    public void addFeedLine(int line) throws Epos2Exception {
        add(new byte[] { 0x1B, 0x64, (byte) line });
    }

    public void addCut(int type) throws Epos2Exception {
        // GS V 66 0: feed to the cutter and cut
        add(new byte[] { 0x1D, 0x56, 0x42, 0x00 });
    }

    public void addCommand(byte[] data) throws Epos2Exception {
        add(data);
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress) throws Epos2Exception {
        // Color, mode, halftone, brightness and compression are ignored in this stub; only the
        // cropped area is encoded.
        add(new ArbImageESC().bmpToByte(Bitmap.createBitmap(data, x, y, width, height)));
    }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        try {
            add(new ArbBarcodeManager().get1DBarCode(data.getBytes("UTF-8"), BARCODE_ESC[type], 0, width, height, hri));
        } catch (Exception e) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
    }

    public void clearCommandBuffer() {
        buffer.reset();
    }

    /**
     * Only TCP and BT targets open here, and the timeout is ignored; a USB target, which the Epson
     * SDK accepts, fails with ERR_CONNECT.
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        isConnected = false;
        if (target.toUpperCase().startsWith("TCP:")) {
            isConnected = port.PortOpen(target.substring(4) + ",9100") == 0;
        } else if (target.toUpperCase().startsWith("BT:")) {
            isConnected = port.PortOpen("Bluetooth," + target.substring(3)) != 0;
        }
        if (!isConnected) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
    }

    public void disconnect() throws Epos2Exception {
        isConnected = false;
        port.PortClose();
    }

    public void beginTransaction() throws Epos2Exception {
        if (!isConnected) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        }
    }

    public void endTransaction() throws Epos2Exception {
        if (!isConnected) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        }
    }

    /**
     * Unlike the Epson SDK, which asks the printer, this stub only reports whether connect opened
     * the port.
     */
    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(isConnected);
    }

    public void sendData(int timeout) throws Epos2Exception {
        if (!isConnected) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        }
        try {
            port.PrintData(buffer.toByteArray());
        } catch (Exception e) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        }
        new Thread() {
            public void run() {
                if (listener != null) {
                    listener.onPtrReceive(Printer.this, CODE_SUCCESS, getStatus(), "");
                }
            }
        }.start();
    }

}
