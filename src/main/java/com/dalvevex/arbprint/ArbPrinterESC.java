/*
 * Drives ESC-type printers through ArbPrinterHelperESC over Bluetooth, network or USB. The
 * constructor stores the settings and, for USB, registers a receiver for permission replies.
 * open() must run first because it creates the helper that every other call uses: for Bluetooth it
 * opens the port at once, and for USB it scans the devices and asks for permission, so the
 * receiver opens the port later. Network ports are opened only in portOpen, which uses
 * isConnectPort to avoid reopening. The print methods forward to the helper, and printBitmap22
 * sends tall images in strips.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Spinner;

import com.dalvevex.arbesc.ArbPrinterHelperESC;
import com.dalvevex.arbprinter.ArbImageThermal;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.HashMap;
import java.util.Iterator;

public class ArbPrinterESC extends ArbPrinterBase {

    /**
     * Created in open() and null before it; the USB receiver also sets it to null when a port open
     * fails, so open() has to run again before printing.
     */
    private ArbPrinterHelperESC mPrinter;
    /**
     * USB state filled by open() and the receiver, and cleared again in disconnect().
     */
    private UsbManager mUsbManager = null;
    private UsbDevice device = null;
    private PendingIntent mPermissionIntent = null;
    /**
     * Used both for the permission PendingIntent and the receiver's filter, so the permission
     * reply is delivered to mUsbReceiver.
     */
    private final String ACTION_USB_PERMISSION = "" ;

    public ArbPrinterESC(Activity activity)
    {
        super(activity);
        isConnectPort = false;
    }

    public ArbPrinterESC(Activity activity,String serverPrinter,int modelPrinter,ArbPrinterClass.TypeConnection typeConnection, ArbPrinterClass.PrinterCompany printerCompany)
    {
        super(activity,serverPrinter,modelPrinter,typeConnection,printerCompany);
        isConnectPort = false;

        addMes("" + serverPrinter);
        act =  activity;
        this.typeConnection = typeConnection;
        // The server name is trimmed before it is stored; the log line above shows the untrimmed
        // value.
        this.serverPrinter = serverPrinter.trim();
        this.modelPrinter = modelPrinter;
        this.printerCompany = printerCompany;
        startSetting();
        try
        {
            // Only USB needs the receiver, because the permission reply is what triggers
            // PortOpen(device).
            if (typeConnection == ArbPrinterClass.TypeConnection.USB)
            {
                mPermissionIntent = PendingIntent.getBroadcast(act, 0, new Intent(ACTION_USB_PERMISSION), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                act.registerReceiver(mUsbReceiver, filter);
            }
        }catch (Exception ex)
        {
            addError("Printer004", ex);
        }

    }


    @Override
    public boolean open()
    {
        try
        {
            // modelPrinter is used as an index into the model array; an index out of range throws,
            // and the catch below then returns false.
            String[] printerList = act.getResources().getStringArray(R.array.printer_list_esc);

            int isTypeC = modelPrinter;
            String model = printerList[isTypeC];

            addMes("model: " + model);
            if (typeConnection == ArbPrinterClass.TypeConnection.Bluetooth)// bluetooth
            {
                addMes("connectPrinter: Bluetooth");
                mPrinter = new ArbPrinterHelperESC(act,model);
                // The port string is "Bluetooth,<address>"; a return value of 0 means the port
                // opened.
                int num = mPrinter.PortOpen("Bluetooth,"+ serverPrinter);
                if(num == 0)
                {
                    isConnected = true;
                }
                else
                {
                    isConnected = false;
                }
                addMes("connect: " + ArbConvert.BoolToInt(isConnected));

            }
            else if (typeConnection == ArbPrinterClass.TypeConnection.Network)// network
            {
                addMes("connectPrinter: Network");
                mPrinter = new ArbPrinterHelperESC(act,model);
                // Marked connected without opening anything; the socket is opened later in
                // portOpen.
                isConnected = true;
            }
            else if (typeConnection == ArbPrinterClass.TypeConnection.USB) // USB
            {
                addMes("connectPrinter: USB");
                mPrinter = new ArbPrinterHelperESC(act,model);

                mUsbManager = (UsbManager) act.getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

                boolean HavePrinter = false;
                // Every device with a printer-class interface gets a permission request, and
                // device is left holding the last device iterated, which may not be a printer.
                while (deviceIterator.hasNext()) {
                    device = deviceIterator.next();
                    int count = device.getInterfaceCount();
                    for (int i = 0; i < count; i++) {
                        UsbInterface intf = device.getInterface(i);
                        // Interface class 7 is the USB printer class.
                        if (intf.getInterfaceClass() == 7) {// Printer
                            HavePrinter = true;
                            mUsbManager.requestPermission(device, mPermissionIntent);
                            addMes("usb_Manager");
                        }
                    }
                }

                if (HavePrinter) {
                    addMes("activity_main_connect_usb_printer");
                    addPrinterBase("USB", true, R.string.successfully_connect_printer);
                    // Set before permission is granted; the receiver later sets isConnected from
                    // the real PortOpen result.
                    isConnected = true;
                } else {
                    addPrinterBase("USB", false, R.string.printer_is_offline);
                }
            }
            // Returns true even when the Bluetooth open failed or no USB printer was found; only
            // isConnected tells them apart.
            return true;
        }
        catch(Exception ex)
        {
            addError("Printer004", ex);
            showMes(R.string.connect_the_printer_error);
            addMes("namePrinter: " + serverPrinter);
            return false;
        }

    }

    @Override
    public void disconnect()
    {
        try {
            // Guarded because open() may not have run, or the receiver may have dropped the
            // helper.
            if (mPrinter != null)
                mPrinter.PortClose();

            mUsbManager = null;
            device = null;
            mPermissionIntent = null;
            isConnected = false;
            addMes("disconnect");
        }
        catch (Exception ex)
        {
            addError( "Printer014", ex);
        }
    }



    public void loadModel(Spinner mSpnSeries) {
        loadModel2(mSpnSeries,R.array.printer_list_esc,0);
    }

    @Override
    public boolean printBitmap22(Bitmap bmp)
    {
        boolean sts = true;
        // A null or recycled bitmap prints nothing and still returns true.
        if (bmp != null && !bmp.isRecycled()) {
            if (bmp.getHeight() < 2000) {
                addMes("printBitmap22 < 2000");
                try {
                    printBmp(bmp);
                } catch (Exception ex) {
                    sts = false;
                    addError( "Printer013", ex);
                }

            } else {
                try {
                    addMes("printBitmap22 > 2000");
                // Example: a height of 4500 prints strips at top 0 (2000), top 2000 (2000) and top
                // 4000, where 4000+2000 >= 4500 cuts the height to 500 and stops the loop. A
                // height of 4000 ends on a full second strip.
                int top = 0, hight = 2000;
                boolean next = true;
                // print tall bitmaps in 2000-pixel strips
                do {
                    if (top + hight >= bmp.getHeight()) {
                        hight = bmp.getHeight() - (top);
                        next = false;
                    }
                    Bitmap bmpNew = Bitmap.createBitmap(bmp, 0, top, bmp.getWidth(), hight);
                        printBmp(bmpNew);
                        // Each strip is freed right after it prints, so only one extra strip is in
                        // memory at a time.
                        bmpNew.recycle();
                    top += hight;
                } while (next);
                } catch (Exception ex) {
                    sts = false;
                    addError("Printer026", ex);
                }
            }
        }
        return sts ;
    }

    @Override
    public boolean portOpen()
    {
        boolean sts = true;
        try
        {
           // Opens the port only if reconnecting is requested for each job or the port has not
           // been opened yet.
           if (isReconnectionPrinter || !isConnectPort)
           {
               // Only network needs work here; for Bluetooth and USB the method returns true
               // without doing anything.
               if (typeConnection == ArbPrinterClass.TypeConnection.Network)// network
                {

                    // The port string is "<host>,9100".
                    int num = mPrinter.PortOpen("" + serverPrinter + ",9100");
                    if (num != 0) {
                        addMes("portOpen No: " + serverPrinter);
                        showMes(R.string.printer_is_offline);
                        addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
                        // Set on failure as well, so unless isReconnectionPrinter is set, later
                        // calls do not retry.
                        isConnectPort = true;
                         sts = false;
                    } else {
                        addMes("portOpen OK: " + serverPrinter);
                        addPrinterBase(serverPrinter, true, R.string.successfully_connect_printer);
                        isConnectPort = true;
                        Thread.sleep(100);
                    }
                }
           }
        }
        catch (Exception ex)
        {
            sts = false;

            addMes("Error: PortOpen" + serverPrinter);
            addError( "Printer033", ex);
        }
        return sts;
    }
    @Override
    public boolean portClose()
    {
        boolean sts = false ;
        try
        {
            // Cleared first, so the next portOpen reopens even if PortClose throws.
            isConnectPort = false;
           // Only the network port is closed here; Bluetooth and USB stay open until disconnect().
           if (typeConnection == ArbPrinterClass.TypeConnection.Network)
              mPrinter.PortClose();
           addMes("PortClose: "  + serverPrinter);
            sts = true;
        }catch (Exception ex)
        {
            addError("Printer032", ex );
        }
        return sts;
    }
    @Override
    public void printBmp(Bitmap bmp) throws Exception
    {
        // Over Bluetooth the bitmap is turned into raw bytes by ArbImageThermal and sent as data;
        // the other connections use the helper's own bitmap call with two zero byte arguments.
        if(typeConnection == ArbPrinterClass.TypeConnection.Bluetooth)
        {

            ArbImageThermal bmpConVert = new ArbImageThermal();


            addMes("printBmpESC: Bluetooth");

            byte[] bitmapData  = bmpConVert.bmpToByte(bmp);

            mPrinter.PrintData(bitmapData);
        }
        else
            mPrinter.PrintBitmap(bmp, (byte)0, (byte)0);
    }
    @Override
    public boolean printText(String text, boolean isBig) throws Exception
    {
        super.printText(text, isBig);
        boolean sts;
        try
        {
            mPrinter.PrintText(text);
            sts = true;
        }
        catch (Exception ex)
        {
            addError( "Printer009", ex);
            sts = false;
        }
        return sts;
    }

    @Override
    public boolean printBarcode(String text, int widthbarcode, int heightbarcode)
    {
        boolean sts;
        try
        {
            // The symbology, HRI position and justification are fixed, so only the text and size
            // come from the caller.
            int symbology = 65;
            int hri_pos = 0;
            int justification = 0;
            mPrinter.PrintBarCode(symbology, text, widthbarcode, heightbarcode, hri_pos, justification);
            sts = true;

        } catch (Exception ex) {
            addError("Printer025", ex);
            sts = false;
        }
        return sts;
    }

    @Override
    public void cutPaper() throws Exception {
        try{
            addMes("cutPaper");
            mPrinter.CutPaper(1, 0);
        }
        catch (Exception ex)
        {
            addError("Printer016", ex);
        }
    }


    @Override
    public void sendBuzzer() throws Exception {
        try{
            addMes("sendBuzzer");
            mPrinter.PrintData(new byte[]{});
        }
        catch (Exception ex)
        {
            addError("Printer029", ex);
        }
    }
    @Override
    public void openCashDrawer() throws Exception {
        try{
            addMes("openCashDrawer");
            mPrinter.OpenCashdrawer(0);
        }
        catch (Exception ex)
        {
            addError("Drawer", ex);
        }
    }


    /**
     * Tracks whether the network port has been opened; portOpen sets it and portClose clears it.
     */
    private boolean isConnectPort = false;

    /**
     * Handles the USB permission reply by opening the port on the granted device, and a detach
     * event by closing the port.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            try
            {
                String action = intent.getAction();

                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A refused permission leaves the helper and isConnected unchanged.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            int num = mPrinter.PortOpen(device);
                            if(num != 0)
                            {
                                // The helper is dropped on failure, so open() has to run again
                                // before anything can print.
                                mPrinter = null;
                                addMes("activity_main_connecterr");
                                addPrinterBase("USB",  false, R.string.printer_is_offline);
                                isConnected = false;
                            }
                            else
                            {
                                addMes("activity_main_connected");
                                addPrinterBase("USB",  true, R.string.successfully_connect_printer);
                                isConnected = true;
                            }
                        }
                    }
                }

                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Any detached device that comes with the event closes the port, not only the
                    // printer.
                    if (device != null) {
                        mPrinter.PortClose();
                    }

                }

            }catch (Exception ex)
            {
                // Errors are only logged, so a failure inside the callback does not leave
                // onReceive.
                Log.e("", "Activity_Main --> mUsbReceiver " + ex.getMessage());
            }
        }
    };
}
