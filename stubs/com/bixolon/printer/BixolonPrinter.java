/*
 * Stand-in for the Bixolon SDK's BixolonPrinter (the vendor jar is not served here), not the real
 * thing: only the members the app calls. It writes ESC/POS bytes (images and barcodes through the
 * app's own ESC/POS encoders) over the app's ESC/POS port driver to the printer it connects to, and
 * reports through the Handler as the SDK does: what 1 / arg1 2 and then what 4 on connect, what 8
 * after a command sent with getResponse, 7 / 10 / 12 with the devices found.
 */
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.dalvevex.arbesc.ArbPrinterHelperESC;
import com.dalvevex.arbprinter.ArbBarcodeManager;
import com.dalvevex.arbprinter.ArbImageESC;

import java.util.HashSet;
import java.util.Set;

public class BixolonPrinter {

    private final Context context;
    private final Handler handler;
    private final ArbPrinterHelperESC port;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.context = context;
        this.handler = handler;
        this.port = new ArbPrinterHelperESC(context, "");
    }

    /**
     * Every model takes the same ESC/POS bytes here, so the mode changes nothing.
     */
    public void changeOperatingMode(int mode) {
    }

    private void connected(boolean isConnected) {
        if (isConnected) {
            handler.obtainMessage(1, 2, 0).sendToTarget();
            handler.obtainMessage(4).sendToTarget();
        }
    }

    public void connect(String address) {
        connected(port.PortOpen("Bluetooth," + address) != 0);
    }

    public void connect(String host, int port, int timeout) {
        connected(this.port.PortOpen(host + "," + port) == 0);
    }

    public void connect(UsbDevice device) {
        connected(port.PortOpen(device) == 0);
    }

    public void disconnect() {
        port.PortClose();
    }

    public void findBluetoothPrinters() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        handler.obtainMessage(7, adapter == null ? null : adapter.getBondedDevices()).sendToTarget();
    }

    /**
     * The stand-in searches no network, so it reports that it found none.
     */
    public void findNetworkPrinters(int timeout) {
        handler.obtainMessage(12, null).sendToTarget();
    }

    /**
     * Reports the attached USB devices that have a printer-class interface (class 7).
     */
    public void findUsbPrinters() {
        Set<UsbDevice> devices = new HashSet<UsbDevice>();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == 7) {
                    devices.add(device);
                }
            }
        }
        handler.obtainMessage(10, devices.size() == 0 ? null : devices).sendToTarget();
    }

    /**
     * The stand-in keeps no NV images, so there are no key codes to report.
     */
    public void getDefinedNvImageKeyCodes() {
    }

    private void send(byte[] data, boolean getResponse) throws Exception {
        port.PrintData(data);
        if (getResponse) {
            handler.obtainMessage(8).sendToTarget();
        }
    }

    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) throws Exception {
        port.PrintData(new byte[] { 0x1B, 0x61, (byte) alignment });
        send(new ArbImageESC().bmpToByte(bitmap), getResponse);
    }

    public void printDotMatrixText(String text, int alignment, int attribute, int size, boolean getResponse) throws Exception {
        port.PrintData(new byte[] { 0x1B, 0x61, (byte) alignment });
        send(text.getBytes("UTF-8"), getResponse);
    }

    public void print1dBarcode(String data, int symbology, int alignment, int width, int height, int hriPosition, boolean getResponse) throws Exception {
        send(new ArbBarcodeManager().get1DBarCode(data.getBytes("UTF-8"), symbology, alignment, width, height, hriPosition), getResponse);
    }

    public void lineFeed(int lines, boolean getResponse) throws Exception {
        send(new byte[] { 0x1B, 0x64, (byte) lines }, getResponse);
    }

    public void formFeed(boolean getResponse) throws Exception {
        send(new byte[] { 0x0C }, getResponse);
    }

    public void cutPaper(boolean getResponse) throws Exception {
        // GS V 66 0: feed to the cutter and cut
        send(new byte[] { 0x1D, 0x56, 0x42, 0x00 }, getResponse);
    }

    public void executeDirectIo(byte[] data, boolean getResponse) throws Exception {
        send(data, getResponse);
    }

}
