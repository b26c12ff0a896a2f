/*
 * Drives a receipt printer over one of three transports chosen at construction: a Bluetooth RFCOMM
 * socket, a USB bulk endpoint, or a TCP socket. open() sets up the link. Every print helper turns
 * its content into bytes and passes them to sendByte(byte[]), which tries to reopen when
 * isConnected is false and then writes on the chosen transport. The model number selects the
 * command variant and the bitmap encoder. Status text goes to the OnSetMes listener on the
 * caller's thread, while link loss seen by the network reader thread reaches OnSetClose on the UI
 * thread.
 */
package com.dalvevex.arbprinter;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class ArbPrinterMHM {

    /**
     * Tallest bitmap slice, in pixel rows, that printBitmap sends in one piece; taller images are
     * cut into slices of this height.
     */
    private final int maxPaper = 500;
    private final UUID MY_UUID = UUID.fromString("");

    private final byte[] PRINT_MODE = new byte[] { 0x1B, 0x21 };
    private final byte[] UNDERLINE_OFF = new byte[] {};
    private final byte[] UNDERLINE_1DOT_THICK = new byte[] {};
    private final byte[] UNDERLINE_2DOT_THICK = new byte[] {};
    public final byte[] ALIGNMENT_LEFT = new byte[] {};
    public final byte[] ALIGNMENT_CENTER = new byte[] {};
    public final byte[] ALIGNMENT_RIGHT = new byte[] {};
    public final byte[] PARTIAL_CUT_NO_FEED = new byte[] { 0x1B, 0x69 };

    /**
     * Both listeners are set through their setters and may stay null, in which case the
     * notifications are dropped.
     */
    public OnSetClose mOnSetClose;
    public OnSetMes mOnSetMes;

    private Socket socketNetwork;

    private Activity act;

    private BluetoothDevice deviceBluetooth;
    private BluetoothSocket socketBluetooth;
    private BluetoothAdapter bluetoothAdapter;
    private OutputStream outStreamBluetooth;
    private InputStream inStreamBluetooth;

    private UsbDevice deviceUSB;
    private UsbManager usbManager;
    private PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Set once in the constructor; open, sendByte and disconnect all branch on it, and any value
     * other than Bluetooth or USB takes the network path.
     */
    private ArbPrinterMHMClass.ConnectionPrinter typeConnection;

    /**
     * Set by open for Bluetooth and network, and by the USB permission broadcast for USB; cleared
     * by disconnect and when the network reader thread ends. sendByte tries to reopen whenever it
     * is false.
     */
    public boolean isConnected = false;
    private String serverPrinter = "";
    private int modelPrinter = 0;

    /**
     * Receives the answer to the permission request made in open. Only a granted permission marks
     * the printer connected, so for USB isConnected turns true after open has returned, not inside
     * it.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        // The device carried by the broadcast replaces the one picked in open.
                        deviceUSB = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            isConnected = true;
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    deviceUSB = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (deviceUSB != null) {
                    }
                }
            } catch (Exception e) {
                setMes("EroroMhm02", e);
            }
        }
    };

    /**
     * Stores settings only and makes no connection; that waits for open or the first sendByte. The
     * model number is logged with the family it falls into.
     */
    public ArbPrinterMHM(Activity act, ArbPrinterMHMClass.ConnectionPrinter typeConnection, String serverPrinter,
            int modelPrinter) throws Exception {
        this.act = act;
        this.serverPrinter = serverPrinter;
        this.modelPrinter = modelPrinter;
        this.typeConnection = typeConnection;
        isConnected = false;

        // Checks run in this order: model 3 logs as Bixolon, 90 as Epson, 7 as Sunmi, and 20 with
        // no prefix.
        if (isBixolon()) {
            ArbGlobal.addMes("Bixolon: " + serverPrinter);
        } else if (isEpson()) {
            ArbGlobal.addMes("Epson: " + serverPrinter);
        } else if (isSunmi()) {
            ArbGlobal.addMes("Sunmi: " + serverPrinter);
        } else {
            ArbGlobal.addMes("" + serverPrinter);
        }

    }

    /**
     * Model 3, or 59 to 85, the range bounded by startBixolon and startEpson.
     */
    public boolean isBixolon() {
        return modelPrinter == 3 || (modelPrinter >= startBixolon && modelPrinter < startEpson);
    }

    /**
     * Model 4, or any number from 86 up, so no model matches both this and isBixolon.
     */
    public boolean isEpson() {
        return modelPrinter == 4 || modelPrinter >= startEpson;
    }

    public boolean isSunmi() {
        return modelPrinter == 6 || modelPrinter == 7 || modelPrinter == 8;
    }

    /**
     * Range bounds read by isBixolon and isEpson; they already hold their values when the
     * constructor body calls those checks.
     */
    public final int startBixolon = 59;
    public final int startEpson = 86;

    /**
     * Closes any live link first, then builds a new one for typeConnection.
     */
    public void open() throws Exception {

        if (isConnected) {
            disconnect();
        }

        if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {

            setMes("Open: Bluetooth_" + serverPrinter);

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // An invalid address leaves isConnected false without an exception, so the next
            // sendByte calls open again.
            if (BluetoothAdapter.checkBluetoothAddress(serverPrinter)) {
                deviceBluetooth = bluetoothAdapter.getRemoteDevice(serverPrinter);

                socketBluetooth = deviceBluetooth.createRfcommSocketToServiceRecord(MY_UUID);
                // connect blocks until the RFCOMM link is up or throws; on a throw open passes the
                // exception on and isConnected stays false.
                socketBluetooth.connect();

                inStreamBluetooth = socketBluetooth.getInputStream();
                outStreamBluetooth = socketBluetooth.getOutputStream();

                isConnected = true;
            }
        } else if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.USB) {

            setMes("Open: USB_" + serverPrinter);

            // The permission answer comes back as a broadcast with this action, which
            // mUsbReceiver, registered next, picks up.
            mPermissionIntent = PendingIntent.getBroadcast(act, 0,
                    new Intent(ACTION_USB_PERMISSION), 0);

            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            act.registerReceiver(mUsbReceiver, filter);

            usbManager = (UsbManager) act.getSystemService(Context.USB_SERVICE);

            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            // Permission is requested for each device that has a printer-class interface;
            // deviceUSB ends as the last such device, and the receiver may replace it later.
            while (deviceIterator.hasNext()) {

                UsbDevice device = deviceIterator.next();
                int count = device.getInterfaceCount();
                for (int i = 0; i < count; i++) {
                    UsbInterface intf = device.getInterface(i);
                    // interface class 7 is the USB printer class
                    if (intf.getInterfaceClass() == 7) {
                        deviceUSB = device;
                        usbManager.requestPermission(deviceUSB, mPermissionIntent);
                    }
                }
            }

        } else {

            setMes("Open: Network_" + serverPrinter);

            // Blocks until the TCP connection to port 9100 on serverPrinter is made or fails.
            socketNetwork = new Socket(serverPrinter, 9100);
            isConnected = true;

            // The reader thread is what notices that the printer side has closed the socket.
            receiveClient();

        }

    }

    /**
     * Reads lines until the stream ends and hands each one to receiveData. Both a normal end and
     * an exception go to disconnectServer, with isError set to isConnected at that moment. It is
     * true when the socket dropped while still marked connected, and false when disconnect had
     * already cleared the flag before closing.
     */
    private void receiveClient() {
        new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(socketNetwork.getInputStream()));
                    String strLine;
                    while ((strLine = br.readLine()) != null) {
                        receiveData(strLine);
                    }
                    disconnectServer(null, isConnected);
                } catch (Exception e) {
                    disconnectServer(e, isConnected);
                }
            }
        }.start();
    }

    private void receiveData(String data) {
    }

    /**
     * Clears the flag so the next sendByte reopens, then notifies the close listener.
     */
    private void disconnectServer(Exception e, boolean isError) {
        isConnected = false;
        setCurrentClose(e, isError);
    }

    /**
     * The flag is cleared before the socket closes, so the reader thread that fails on the closed
     * socket reports isError false. USB needs nothing here because sendByte opens and closes its
     * device connection on each call.
     */
    public void disconnect() throws Exception {
        isConnected = false;
        if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {
            if (socketBluetooth != null) {
                socketBluetooth.close();
            }
        } else {
            if (socketNetwork != null) {
                socketNetwork.close();
            }
        }
    }

    public void sendByte(final byte[] buf) throws Exception {

        // A failed reopen is only reported through setMes; the write below still runs against
        // whatever stream or socket is present.
        if (!isConnected) {
            try {
                disconnect();
                open();
            } catch (Exception e) {
                setMes("EroroMhm01", e);
            }
        }

        if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {
            outStreamBluetooth.write(buf);
            outStreamBluetooth.flush();
        } else if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.USB) {

            if (deviceUSB != null) {

                UsbInterface usbif = null;
                UsbEndpoint tOut = null;
                int i;
                // Scans every interface with at least two endpoints; the last bulk OUT endpoint
                // found becomes the write target.
                for (i = 0; i < deviceUSB.getInterfaceCount(); i++) {
                    usbif = deviceUSB.getInterface(i);
                    int tEndpointCnt = usbif.getEndpointCount();
                    if (tEndpointCnt >= 2) {
                        for (int j = 0; j < tEndpointCnt; j++) {
                            if (usbif.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                if (usbif.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
                                    tOut = usbif.getEndpoint(j);
                                } else if (usbif
                                        .getEndpoint(j)
                                        .getDirection() == UsbConstants.USB_DIR_IN) {
                                    UsbEndpoint tIn = usbif.getEndpoint(j);
                                }
                            }
                        }
                    }
                }

                // With no bulk OUT endpoint nothing is transferred and no exception is raised.
                if (tOut != null) {
                    // openDevice returns null when permission has not been granted, and that
                    // becomes an exception here.
                    UsbDeviceConnection connection = usbManager.openDevice(deviceUSB);
                    if (connection == null)
                        throw new Exception("No USB permission: " + deviceUSB.getDeviceName());
                    connection.claimInterface(usbif, true);

                    // send large buffers in chunks
                    int count = 5000;
                    if (buf.length > count) {

                        // index is the last byte already copied, so (buf.length - 1) - index is
                        // the count still to send. For 12000 bytes the chunks are 5000, 5000 and
                        // 2000, and the loop stops once index reaches 11999.
                        int index = -1;

                        while (buf.length > index + 1) {

                            byte[] b = new byte[count];
                            if ((buf.length - 1) - index < count) {
                                b = new byte[(buf.length - 1) - index];
                            }
                            for (i = 0; i < b.length; i++) {
                                index++;
                                b[i] = buf[index];
                            }

                            // A timeout of 0 makes the transfer wait without limit.
                            connection.bulkTransfer(tOut, b, b.length, 0);
                        }

                    } else {
                        connection.bulkTransfer(tOut, buf, buf.length, 0);
                    }
                    // The interface and connection are released at the end of every call, so the
                    // next sendByte opens the device again.
                    connection.releaseInterface(usbif);
                    connection.close();

                }
            }

        } else {
            // A new wrapper is made on each call; DataOutputStream adds no buffering, so the bytes
            // go straight to the socket stream.
            DataOutputStream dataOutputStream = new DataOutputStream(socketNetwork.getOutputStream());
            dataOutputStream.write(buf, 0, buf.length);
        }

    }

    /**
     * Joins up to six command pieces in argument order into one array, skipping nulls, so they go
     * out in a single send. Lengths 2, null and 3 followed by three nulls give a 5-byte buffer.
     */
    public void sendByte(final byte[] buf0, final byte[] buf1, final byte[] buf2, final byte[] buf3, final byte[] buf4,
            final byte[] buf5) throws Exception {

        int count = 0;

        if (buf0 != null)
            count += buf0.length;
        if (buf1 != null)
            count += buf1.length;
        if (buf2 != null)
            count += buf2.length;
        if (buf3 != null)
            count += buf3.length;
        if (buf4 != null)
            count += buf4.length;
        if (buf5 != null)
            count += buf5.length;

        byte[] buf = new byte[count];

        int index = -1;

        if (buf0 != null) {
            for (int i = 0; i < buf0.length; i++) {
                index++;
                buf[index] = buf0[i];
            }
        }

        if (buf1 != null) {
            for (int i = 0; i < buf1.length; i++) {
                index++;
                buf[index] = buf1[i];
            }
        }

        if (buf2 != null) {
            for (int i = 0; i < buf2.length; i++) {
                index++;
                buf[index] = buf2[i];
            }
        }

        if (buf3 != null) {
            for (int i = 0; i < buf3.length; i++) {
                index++;
                buf[index] = buf3[i];
            }
        }

        if (buf4 != null) {
            for (int i = 0; i < buf4.length; i++) {
                index++;
                buf[index] = buf4[i];
            }
        }

        if (buf5 != null) {
            for (int i = 0; i < buf5.length; i++) {
                index++;
                buf[index] = buf5[i];
            }
        }

        sendByte(buf);

    }

    /**
     * Printter
     */

    public void printText(String msg, boolean isBig) throws Exception {

        // The size command and the text go out as two separate sends. The text passes through
        // text40ToByte, which neither splits at 40 characters nor adds a newline.
        byte[] size = new byte[] {};
        if (isBig) {
            size = new byte[] {};
        }

        sendByte(size);

        byte[] b = ArbTextBixolon.text40ToByte(msg);
        sendByte(b);

    }

    public void cutPaper() throws Exception {
        sendByte(PARTIAL_CUT_NO_FEED);
    }

    public void printLogo() throws Exception {

        byte[] MHM_LOGO = new byte[] {};

        sendByte(new byte[] {});
    }

    /**
     * Printter Dinamic
     */
    public void buzzer() throws Exception {
        // The command is chosen by model family, with Bixolon checked before Epson.
        if (isBixolon()) {
            sendByte(new byte[] {});
        } else if (isEpson()) {
            sendByte(new byte[] {});
        } else {
            sendByte(new byte[] {});
        }
    }

    public void openCashDrawer() throws Exception {
        if (isBixolon()) {
            sendByte(new byte[] {});
        } else if (isEpson()) {
            sendByte(new byte[] {});
        } else if (modelPrinter == 6 || modelPrinter == 7 || modelPrinter == 8) {
            byte[] aa = new byte[] {};
            sendByte(aa);
        } else {
            sendByte(new byte[] {});
        }
    }

    public byte[] bmpToByte(Bitmap bmp) {
        // Models 1 and 7 use the Xprinter encoder; every other model, 8 included, uses the ESC
        // encoder.
        if (modelPrinter == 1) {
            return new ArbImageXprinter().bmpToByte(bmp);
        } else if (modelPrinter == 7) {
            return new ArbImageXprinter().bmpToByte(bmp);
        } else {
            return new ArbImageESC().bmpToByte(bmp);
        }
    }

    public void printBitmap(final Bitmap bmp) throws Exception {
        // Short images, and any image on models 7 and 8, go out in one send.
        if (bmp.getHeight() < maxPaper || modelPrinter == 7 || modelPrinter == 8) {

            byte[] data = bmpToByte(bmp);
            sendByte(data);

        } else {

            // print tall bitmaps in slices
            int t = 0;
            boolean isEnable = true;
            do {

                // Each pass takes maxPaper rows starting at row t; the pass whose end reaches the
                // bottom takes the remainder and stops the loop. A 1200-row image gives slices of
                // 500, 500 and 200; a 1000-row image gives two slices of 500 and no empty one.
                int hight = maxPaper;
                if (t + maxPaper >= bmp.getHeight()) {
                    hight = bmp.getHeight() - t;
                    isEnable = false;
                }

                Bitmap b = Bitmap.createBitmap(bmp, 0, t, bmp.getWidth(), hight);

                byte[] data = bmpToByte(b);
                sendByte(data);

                // Pauses 200 ms after each slice before the next one is sent.
                ArbGlobal.sleepThread(200);

                try {
                    // Each slice is a new bitmap, recycled once its bytes are sent; a failure here
                    // is logged, not thrown.
                    b.recycle();
                } catch (Exception e) {
                    ArbGlobal.addError("Error:Printer", e);
                }

                t += maxPaper;

            } while (isEnable);

        }

    }

    public void setOnSetClose(OnSetClose g) {
        mOnSetClose = g;
    }

    /**
     * Posts the callback to the UI thread because the network reader thread calls this.
     */
    public void setCurrentClose(final Exception e, final boolean isError) {
        if (mOnSetClose != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnSetClose.onSetClose(e, isError);
                }
            });
        }
    }

    public interface OnSetClose {
        void onSetClose(Exception e, boolean isError);
    }

    public void setOnSetMes(OnSetMes g) {
        mOnSetMes = g;
    }

    public void setMes(String mes) {
        setMes(mes, null);
    }

    /**
     * Unlike setCurrentClose, this runs the listener on the calling thread.
     */
    public void setMes(String mes, Exception e) {
        if (mOnSetMes != null) {
            mOnSetMes.onSetMes(mes, e);
        }
    }

    public interface OnSetMes {
        void onSetMes(String mes, Exception e);
    }

    public void printBarcode(String code, int widthImage, int heightImage) throws Exception {

        // Type, alignment and text position are fixed here; only the data and image size come from
        // the caller, and getBytes() uses the platform default charset.
        int barcodeType = 0x45;
        int alignment = 0;
        int characterPosition = 0;

        ArbBarcodeManager barcodeManager = new ArbBarcodeManager();
        byte[] barcodePrintCommand = barcodeManager.get1DBarCode(code.getBytes(), barcodeType, alignment, widthImage,
                heightImage, characterPosition);

        sendByte(barcodePrintCommand);

    }

}
