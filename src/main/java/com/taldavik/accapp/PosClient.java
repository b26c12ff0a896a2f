/*
 * POS client activity that holds the POS configuration fields and manages a modal "sending to
 * server" progress dialog. showDialogSend opens the dialog and arms a 15-second timer.
 * closeDialogSend dismisses it once the send completes. If the timer fires first, it closes the
 * same dialog and shows a send-error message.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class PosClient extends PosBase {
	public String posName;
	public int posType;
	public boolean isUnity;
	public boolean isUseQuickPrice;
	public boolean isNotes;
	public boolean isTable;
	public int defStateBill;
	public int defTypeBill;
	public int defPayType;
	public String defCustGUID;
	public boolean isShowCloseBills;
	public boolean isShowGift;
	public boolean isShowDeleteBills; 
	public boolean isShowHoldBills; 
	public boolean isShowUserOnlyBills;
	public boolean isAllowCancel;
	public boolean isShowState; 	
	// ---Internal---
	public String priceField = "Consumer";
	private int countHold = 0;
	private ProgressDialog dialogSend; 
	public boolean isTableUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void showDialogSend() {
    	try {
    		// Opens a new dialog only when none is currently showing, so repeated calls do not
    		// stack dialogs or timers.
    		if (dialogSend == null || !dialogSend.isShowing()) {
				dialogSend = ProgressDialog.show(this, "", Global.getLang(R.string.meg_send_server), true);
				// The Handler binds to the calling thread, so the timeout check runs there rather
				// than on the Timer's thread.
				final Handler handler = new Handler();
				final ProgressDialog dialogOwn = dialogSend;
				Timer timerSend = new Timer();
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            	// Comparing with dialogOwn stops an old timer from closing a newer
                            	// dialog. The error message appears only if this call actually
                            	// dismissed a showing dialog.
                            	if (dialogSend == dialogOwn && closeDialogSend())
                            		Global.showMes(R.string.meg_error_send);
                            }
                        });
					}		
		        };
				// 1000 * 15 = 15000 ms timeout.
				timerSend.schedule(timerTask, 1000 * 15);
	    	}
    	} catch (Exception err) {
    		Global.addError("297", err);
        }
     }
     /**
      * Returns true only when it dismissed a dialog that was showing. It returns false if there is
      * no dialog, the dialog is already hidden, or dismiss throws.
      */
     public boolean closeDialogSend() {
     	boolean res = false;
    	try {
    		Global.addMes("closeDialogSend");
    		if (dialogSend != null) {
    			if (dialogSend.isShowing()) {
    				dialogSend.dismiss();
    				res = true;
    			}    			
    		}
    	} catch (Exception err) {
    		Global.addError("297", err);
        }
    	return res;
     }
}
