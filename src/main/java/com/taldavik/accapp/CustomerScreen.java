/*
 * Drives a customer-facing LCD through the IWoyouService AIDL service. The constructor binds to
 * the service on the given POS activity; when the connection arrives the stub is wrapped and a
 * greeting is shown, and onDestroy unbinds. sendText draws the text into a bitmap via
 * CustomerPrint and pushes it, sending LCD command 1 once and skipping a repeat of the text last
 * sent. Calls made before the service connects or after it disconnects fail on the null service
 * and are only logged.
 */
package com.taldavik.accapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class CustomerScreen {
    //------------------------------------------------------------------------------------
    private IWoyouService woyouService;
    //------------------------------------------------------------------------------------
    private POS act;
    //------------------------------------------------------------------------------------
	private ServiceConnection connService = new ServiceConnection() {
        //------------------------------------------------------------------------------------
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later sendText calls throw inside their try and be
            // logged instead of reaching a dead binder.
            woyouService = null;
            }
        //------------------------------------------------------------------------------------
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Only from here is woyouService usable, so the greeting is sent now rather than
                // from the constructor, whose bind completes asynchronously.
                woyouService = IWoyouService.Stub.asInterface(service);
                startLCD();
            } catch (Exception er) {
                Global.addError("102", er);
                }
            }
        };
    //------------------------------------------------------------------------------------
    public CustomerScreen(POS getAct) {
        try {
            act = getAct;
            //-------------------------------------------------------------------------------------------------------------------
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            // BIND_AUTO_CREATE starts the service if it is not running; the package and action
            // must match the service's. A failure here is logged under 101 and leaves woyouService
            // null.
            act.bindService(intent, connService, Context.BIND_AUTO_CREATE);
            //------------------------------------------------------------------------------------
        } catch (Exception er) {
            Global.addError("101", er);
            }
        }
    //------------------------------------------------------------------------------------
    protected void onDestroy() {
        // This plain class gets no lifecycle callback, so its owner must call this to release the
        // binding made in the constructor.
        try {
            //------------------------------------------------------------------------------------
            act.unbindService(connService);
            //------------------------------------------------------------------------------------
        } catch (Exception er) {
            Global.addError("123", er);
            }
        }
    //------------------------------------------------------------------------------------
    public void startLCD() {
        sendText(Global.getLang("Hello"));
        }
    //------------------------------------------------------------------------------------
    public void sendText(String text1) {
        // A single line is sent with an empty second line, which CustomerPrint draws as one
        // full-height row.
        try {
            //---------------------------------------------
            sendText(text1, "");
            //---------------------------------------------
        } catch (Exception er) {
            Global.addError("106", er);
        }
    }
    //------------------------------------------------------------------------------------
    private String hold1 = "";
    /**
     * hold1 and hold2 cache the last pair sent; isStart stays true until the first sendText call.
     */
    private String hold2 = "";
    private boolean isStart = true;
    //------------------------------------------------------------------------------------
    public void sendText(String text1, String text2) {
        try {
            // isStart is cleared before the command is sent, so if this first call throws, for
            // example while woyouService is still null, command 1 is not tried again.
            if (isStart) {
                isStart = false;
                //----------------------------------------------
                // Initialise the LCD on first use
                woyouService.sendLCDCommand(1);
            }
            //------------------------------------------------------------------------------------
            if (!(hold1.equals(text1)) || !(hold2.equals(text2))) {
                //----------------------------------------------
                hold1 = text1;
                // The cache is updated before drawing, so identical text after a failed send is
                // skipped; a change to either line triggers a redraw.
                hold2 = text2;
                //----------------------------------------------
                Bitmap temp = (new CustomerPrint()).Excute(text1, text2);
                woyouService.sendLCDBitmap(temp, null);
                // The bitmap is freed right after sendLCDBitmap returns, since a fresh one is
                // created for every change.
                Global.freeBitmap(temp);
                //----------------------------------------------
            }
        } catch (Exception er) {
            Global.addError("104", er);
        }
    }
    //------------------------------------------------------------------------------------
}
