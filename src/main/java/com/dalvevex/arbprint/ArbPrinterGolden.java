/*
 * Drives printers through ArbPrinterMHM. The constructor maps the connection kind, creates the MHM
 * printer at once and wires its close and message callbacks to this object. portOpen starts the
 * connection and polls the printer's isConnected until it is set or the wait runs out. The print,
 * cut, buzzer and drawer calls forward to the MHM printer, and setCompletePrint pauses for a time
 * that depends on the model before calling the base class. Because mPrinter stays null if
 * construction throws, the later calls depend on a successful constructor.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Spinner;

import com.dalvevex.arbprinter.ArbPrinterMHM;
import com.dalvevex.arbprinter.ArbPrinterMHMClass;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbPrinterGolden extends ArbPrinterBase {

    private ArbPrinterMHM mPrinter = null;
    private boolean isConnectPort = false;

    public ArbPrinterGolden(Activity activity)
    {
        super(activity);
    }

    public ArbPrinterGolden(Activity activity,String serverPrinter,int modelPrinter, ArbPrinterClass.TypeConnection typeConnection,ArbPrinterClass.PrinterCompany printerCompany)
    {
        super(activity,serverPrinter,modelPrinter,typeConnection,printerCompany);
        addMes("ArbPrinterGolden: " + serverPrinter + "____"+  Integer.toString(modelPrinter));

        act =  activity;
        this.typeConnection = typeConnection;
        this.serverPrinter = serverPrinter.trim();
        this.modelPrinter = modelPrinter;
        this.printerCompany = printerCompany;
        startSetting();
        mPrinter = null;
        isConnected = false;
        try
        {
            // Bluetooth is the default for any kind other than Network or USB.
            ArbPrinterMHMClass.ConnectionPrinter connectionPrinter = ArbPrinterMHMClass.ConnectionPrinter.Bluetooth;

            if (typeConnection == ArbPrinterClass.TypeConnection.Network) // network
                connectionPrinter = ArbPrinterMHMClass.ConnectionPrinter.Network;
            else if (typeConnection == ArbPrinterClass.TypeConnection.USB) // USB
                connectionPrinter = ArbPrinterMHMClass.ConnectionPrinter.USB;
            mPrinter = new ArbPrinterMHM(activity, connectionPrinter, serverPrinter, modelPrinter);

            if (typeConnection == ArbPrinterClass.TypeConnection.Network)
            {
                // Network printers reconnect for each job, except model 5.
                isReconnectionPrinter = ( modelPrinter != 5);
            }

            if (!isReconnectionPrinter)
                ArbGlobal.addMes("Printer Fast:" + serverPrinter);

            // Close events from the MHM printer go to closePrinter, which clears isConnected.
            mPrinter.setOnSetClose( new ArbPrinterMHM.OnSetClose() {
                @Override
                public void onSetClose(Exception ex,boolean isError) {
                    closePrinter( ex, isError);
                }
            });
            mPrinter.setOnSetMes(new ArbPrinterMHM.OnSetMes() {
                @Override
                public void onSetMes(String mes, Exception ex) {

                    // The exception text is appended only when an exception is supplied.
                    if (ex == null)
                        ArbPrinterBase.addMes(mes);
                    else
                        ArbPrinterBase.addMes(mes + ":" + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            addMes("_" + serverPrinter);
            addError("Printer004", ex);
        }



    }

    /**
     * Always marks the printer disconnected; only an error close records it as offline and shows a
     * message.
     */
    public void closePrinter(Exception ex, boolean isError)
    {
        isConnected = false;
        if (isError) {
            addPrinterBase(serverPrinter,  false, R.string.printer_is_offline);
            if (ex != null)
                addMes(ex.getMessage());
            addMes( "No connectable device");
            showMes( R.string.no_connectable_printer);
        }
    }

    @Override
    public void disconnect()
    {
        // Acts only while connected, so a second call does nothing.
        if (this.isConnected) {
            try {
                this.isConnected = false;
                if (mPrinter != null)
                    mPrinter.disconnect();
            } catch (Exception ex) {
                addError( "Printer014", ex);
            }
        }
    }





    public void loadModel(Spinner mSpnSeries) {
        loadModel2(mSpnSeries, R.array.printer_list_mhm, 0);
    }

    @Override
    public boolean portOpen()
    {
        boolean sts = true;
        try {
            // If already connected, it returns true without reopening.
            if (!this.isConnected) {
                mPrinter.open();
                int index = 0;
                boolean isRun = true;
                // wait for the printer to report a connection
                do {
                    if (mPrinter.isConnected) {
                        addMes( "portOpen OK: " + serverPrinter);
                        isConnectPort = true;
                        addPrinterBase(serverPrinter,  true, R.string.successfully_connect_printer);
                        this.isConnected =  true;
                        isRun = false;
                    }
                    else
                        Thread.sleep(1);
                } while ((isRun) && (index++ <= 50000));

                // isRun is still true only if the printer never reported a connection before the
                // wait ran out.
                if (isRun) {
                    addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
                    sts = false;
                }
            }
        } catch (Exception ex) {
            sts = false;
            addError( "Printer004", ex);
            showMes( R.string.connect_the_printer_error);
            addMes("namePrinter: " + serverPrinter);
            addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
        }
        return sts;
    }
    @Override
    public boolean portClose() {
        // Always returns true; a failure is only logged.
        boolean sts = true;
        try
    {
        // Cleared before disconnecting, so it stays false even if disconnect throws.
        isConnected = false;
        if (( mPrinter != null)) {
            mPrinter.disconnect();
        }
        addMes("PortClose: " + serverPrinter);
    }
    catch (Exception ex)
    {
        addError("Printer014", ex );
    }
        return sts;
    }


    @Override
    public void printBmp(Bitmap bmp) throws Exception
    {
            mPrinter.printBitmap(bmp);
    }


    @Override
    public boolean printText(String text,boolean isSetText) throws Exception
    {
        super.printText(text,isSetText);
        // The flag is passed to the MHM printer unchanged.
        mPrinter.printText(text,isSetText);
        return true;
    }


    @Override
    public boolean printBarcode(String text, int widthbarcode, int heightbarcode)
    {
        boolean sts ;
        try
        {
            mPrinter.printBarcode(text,widthbarcode, heightbarcode);
            sts = true;
        } catch (Exception ex) {
            addError( "Printer021", ex);
            sts = false;
        }
        return sts;
    }

    @Override
    public void setCompletePrint() throws Exception{
        // Models 2, 6, 7 and 8 wait 400 ms, and all other models wait 10 ms, before the base
        // completion runs.
        if ((modelPrinter == 2 )|| (modelPrinter == 8) || (modelPrinter == 6) ||(modelPrinter == 7))
            ArbGlobal.sleepThread(400);
        else
            ArbGlobal.sleepThread(  10);


       super.setCompletePrint();
    }


    @Override
    public void cutPaper() throws Exception {
        // Models 6 and 7 never get a cut command.
        if ((modelPrinter != 6) &&(modelPrinter != 7))
            mPrinter.cutPaper();
    }

    @Override
    public void sendBuzzer() throws Exception {
        try{
            mPrinter.buzzer();
        }
        catch (Exception ex)
        {
            addError("Printer016", ex);
        }
    }
    @Override
    public void openCashDrawer() throws Exception {
        try{
            addMes("openCashDrawer");
            mPrinter.openCashDrawer();
        }
        catch (Exception ex)
        {
            addError("Drawer", ex);
        }
    }



}
