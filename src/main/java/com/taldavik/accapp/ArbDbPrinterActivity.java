/*
 * Sends print jobs for the current record of a card screen, either to a print server over a socket
 * or to the local printer helper in Global.printerGlobal. printPOS, printOrder and printOrderGUID
 * first check Global.isPrintOrdersServer(). When it holds, they pass the GUID to Global.act and
 * return; otherwise they fall through to local printing. Local printing is always posted with
 * runOnUiThread, and the receipt, bill and bond methods repeat it Setting.countPrint times, with
 * at least one copy. Methods without a guid parameter read currentGuid before posting, so the
 * queued job prints the record that was current when the call was made.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class ArbDbPrinterActivity extends ArbDbCardActivity {
	
	@Override
	public void startSetting() {
		super.startSetting();
	}
	
	/**
	 * In Waiter mode with a Bluetooth or USB printer for this user, the socket path is skipped, a
	 * message is logged and the receipt prints locally. Orders go over the socket only when
	 * isPrintOrder and Setting.isPrintingOrdersAutomatically are both true. An exception on the
	 * server path is logged and printing falls back to local.
	 */
	public void printPOS(final String guid, final boolean isPrintOrder, final boolean isLatinName, final String userGUID) {
		if(Global.isPrintOrdersServer()) {
			boolean isEnable = true;
			try {
				if(TypeApp.modeApp==ArbDbTypeApp.ModeApp.Waiter && Global.printerGlobal.isBluetoothOrUsbPrinter(userGUID)) {
	    		    isEnable = false;
	    	    }

				if(isEnable) {
					Global.act.setPrintPosSocket(guid, userGUID, isPrintOrder && Setting.isPrintingOrdersAutomatically, TypeApp.modeApp==ArbDbTypeApp.ModeApp.Waiter);
					// Returning here keeps the local print below from printing the same receipt a
					// second time.
					return;
				}else
	    		    Global.addMes("setPrintPos: Bluetooth");
			} catch (Exception e) {
				Global.addError("244", e);
			}
		}

	    runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() { 
	    	    int count = Setting.countPrint;
	    	    // A zero or negative copy count still prints once: countPrint 0 gives one copy and
	    	    // 3 gives three.
	    	    if(count<1) count = 1;
	    	    for(int i=0; i<count; i++)
	    	        Global.printerGlobal.printPOS(ArbDbPrinterActivity.this, guid, isPrintOrder, isLatinName, userGUID, Setting.isPrintRemoteSystem);
	        }  
	    }); 
	}

	/**
	 * Returns false when the order was routed to the print server, even if sending failed and was
	 * only logged. Returns true when local printing was queued; that print runs later, so true
	 * does not mean it succeeded.
	 */
	public boolean printOrder(final POS posRest, final boolean isLatinName) {
        final String guid = currentGuid;

		if(Global.isPrintOrdersServer()) {
			try {
				Global.act.setPrintOrderSocket(guid);
			} catch (Exception e) {
				Global.addError("244", e);
			}
			return false;
		}

		runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() { 
	    	    Global.printerGlobal.printOrder(ArbDbPrinterActivity.this, guid, posRest, isLatinName);
	        }  
	    }); 

	    return true;
	}

	/**
	 * Routes the same way as printOrder, but for an explicit GUID and with a null POS passed to
	 * the local printer.
	 */
	public boolean printOrderGUID(final String guid, final boolean isLatinName) {
		if(Global.isPrintOrdersServer()) {
			try {
				Global.act.setPrintOrderSocket(guid);
			} catch (Exception e) {
				Global.addError("244", e);
			}
			return false;
		}

		runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() { 
	    	    Global.printerGlobal.printOrder(ArbDbPrinterActivity.this, guid, null, isLatinName);
	        }  
	    }); 

	    return true;
	}

	public void printBill(final boolean isLatinName, final String userGUID) {
		printBill(currentGuid, isLatinName, userGUID);
	}

    /**
     * Bills never go through the print server. The final false argument marks a normal bill, while
     * printMigrate passes true for the same printer call.
     */
    public void printBill(final String guid, final boolean isLatinName, final String userGUID) {
	    runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() { 
	    	    int count = Setting.countPrint;
	    	    if(count<1) count = 1;
	    	    for(int i=0; i<count; i++)
	                Global.printerGlobal.printBill(ArbDbPrinterActivity.this, guid, isLatinName, userGUID, false);
	        }  
	    }); 
	}
	
	public void printMigrate(final boolean isLatinName, final String userGUID) {
        final String guid = currentGuid;
	    runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() { 
	    	    int count = Setting.countPrint;
	    	    if(count<1) count = 1;
	    	    for(int i=0; i<count; i++)
	                Global.printerGlobal.printBill(ArbDbPrinterActivity.this, guid, isLatinName, userGUID, true);
	        }  
	    }); 
	}

	public void printBond(final boolean isLatinName, final String userGUID) {
        final String guid = currentGuid;
	    runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() { 
	    	    int count = Setting.countPrint;
	    	    if(count<1) count = 1;
	    	    for(int i=0; i<count; i++)
	    	        Global.printerGlobal.printBond(ArbDbPrinterActivity.this, guid, isLatinName, userGUID);
	        }  
	    }); 
	}

	/**
	 * Mirrors printBond but calls the printer's POS-style bond layout, with the same copy-count
	 * clamp.
	 */
	public void printBondPos(final boolean isLatinName, final String userGUID) {
        final String guid = currentGuid;
	    runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() { 
	    	    int count = Setting.countPrint;
	    	    if(count<1) count = 1;
	    	    for(int i=0; i<count; i++)
	    	        Global.printerGlobal.printBondPos(ArbDbPrinterActivity.this, guid, isLatinName, userGUID);
	        }  
	    }); 
	}
}
