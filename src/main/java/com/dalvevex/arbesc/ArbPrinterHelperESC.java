package com.dalvevex.arbesc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dalvevex.arbprinter.ArbBarcodeManager;
import com.dalvevex.arbprinter.ArbImageESC;
import com.dalvevex.arbprinter.ArbTextBixolon;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

/**
 * ESC/POS port driver: one port at a time, over a Bluetooth RFCOMM socket, a TCP socket or a USB
 * bulk endpoint. One ESC/POS command set serves every model of printer_list_esc.
 */
public class ArbPrinterHelperESC {

    // the serial port profile, as the Android docs give it for Bluetooth serial boards
    private final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Context context;

    private OutputStream outStream;
    private Socket socketNetwork;
    private BluetoothSocket socketBluetooth;
    private UsbDeviceConnection connectionUSB;
    private UsbInterface interfaceUSB;
    private UsbEndpoint endpointUSB;

    public ArbPrinterHelperESC(Context context, String model) {
        this.context = context;
    }

    /**
     * "Bluetooth,<mac>" returns 1 when connected and 0 when not, as ArbPrinterESC reads the
     * Bluetooth open. "<host>,<port>" returns 0 when connected and -1 when not.
     */
    public int PortOpen(String setting) {
        boolean isBluetooth = setting.startsWith("Bluetooth,");
        try {
            PortClose();
            String[] s = setting.split(",");
            if (isBluetooth) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(s[1].trim());
                socketBluetooth = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socketBluetooth.connect();
                outStream = socketBluetooth.getOutputStream();
                return 1;
            }
            socketNetwork = new Socket();
            socketNetwork.connect(new InetSocketAddress(s[0].trim(), Integer.parseInt(s[1].trim())), 5000);
            outStream = socketNetwork.getOutputStream();
            return 0;
        } catch (Exception e) {
            ArbGlobal.addError("ESC001", e);
            PortClose();
            return isBluetooth ? 0 : -1;
        }
    }

    /**
     * Claims the first interface with a bulk OUT endpoint. Returns 0 when claimed, -1 when not.
     */
    public int PortOpen(UsbDevice device) {
        try {
            PortClose();
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        connectionUSB = usbManager.openDevice(device);
                        connectionUSB.claimInterface(usbInterface, true);
                        interfaceUSB = usbInterface;
                        endpointUSB = endpoint;
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ESC002", e);
            PortClose();
        }
        return -1;
    }

    public boolean PortClose() {
        boolean sts = true;
        try {
            if (socketNetwork != null) {
                socketNetwork.close();
            }
            if (socketBluetooth != null) {
                socketBluetooth.close();
            }
            if (connectionUSB != null) {
                connectionUSB.releaseInterface(interfaceUSB);
                connectionUSB.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ESC003", e);
            sts = false;
        }
        outStream = null;
        socketNetwork = null;
        socketBluetooth = null;
        connectionUSB = null;
        interfaceUSB = null;
        endpointUSB = null;
        return sts;
    }

    public int PrintData(byte[] data) throws Exception {
        if (connectionUSB != null) {
            // bulk transfers in blocks of 4096 bytes
            for (int i = 0; i < data.length; i += 4096) {
                int length = Math.min(4096, data.length - i);
                if (connectionUSB.bulkTransfer(endpointUSB, data, i, length, 5000) < 0) {
                    throw new Exception("USB transfer failed");
                }
            }
        } else {
            outStream.write(data);
            outStream.flush();
        }
        return 0;
    }

    public int PrintText(String text) throws Exception {
        return PrintData(ArbTextBixolon.text40ToByte(text));
    }

    /**
     * ESC a justify, then the image as a GS v 0 raster scaled by type.
     */
    public int PrintBitmap(Bitmap bmp, byte type, byte justify) throws Exception {
        PrintData(new byte[] { 0x1B, 0x61, justify });
        return PrintData(new ArbImageESC().bmpToByte(bmp, type));
    }

    public int PrintBarCode(int symbology, String text, int width, int height, int hriPosition, int justify) throws Exception {
        return PrintData(new ArbBarcodeManager().get1DBarCode(text.getBytes("UTF-8"), symbology, justify, width, height, hriPosition));
    }

    /**
     * GS V m n: feeds the paper distance dots past the cutting position and cuts, a full cut for
     * mode 0 and a partial cut for mode 1.
     */
    public int CutPaper(int mode, int distance) throws Exception {
        return PrintData(new byte[] { 0x1D, 0x56, (byte) (65 + mode), (byte) distance });
    }

    /**
     * ESC p m t1 t2: a 50 ms on, 500 ms off pulse to drawer pin 2 (drawer 0) or pin 5 (drawer 1).
     */
    public int OpenCashdrawer(int drawer) throws Exception {
        return PrintData(new byte[] { 0x1B, 0x70, (byte) drawer, 0x19, (byte) 0xFA });
    }

}
