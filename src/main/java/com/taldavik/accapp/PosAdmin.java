/*
 * POS screen that lists balances for admin users and shows their total in the title bar.
 * reloadBalance fetches the data on a worker thread behind a progress dialog. It then builds an
 * AdminAdapter and switches to the UI thread to attach the adapter and set the title. The refresh
 * image triggers the same reload.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;

public class PosAdmin extends PosClient {
	private ArbDbClass.AdminUsers[] adminUsers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isCardOptions = false;
        setContentView(R.layout.pos_admin);
        // Registers this activity as the shared Global.posBase.
        Global.posBase = this;
        startSetting();
        Global.setLayoutLang(this, R.id.layout_main);
        Global.setColorLayout(this, R.id.layout_main);
        
        reloadBalance();
    }
	@Override
	public void startSetting() {
		super.startSetting();
	    try {
	    	TextView textTitle = (TextView)findViewById(R.id.textTitle);
			// Title shows the balance label until a load finishes and replaces it with the total.
			textTitle.setText(Global.getLang(R.string.balance));	    	
	    	// ---Click Refresh---
	    	ImageView imageRefresh = (ImageView)findViewById(R.id.imageRefresh);
	    	imageRefresh.setOnClickListener(new refresh_click());
	    	reloadBalance();        	
	    } catch (Exception err) {
    		Global.addError("052", err);
        } 
	}
	private void reloadBalance() {
		try {
			// The dialog is shown on the calling thread and cancelled in the worker's finally
			// block, so it closes whether the load succeeds or throws.
			final ProgressDialog dialog1 = ProgressDialog.show(PosAdmin.this, "", ArbDbGlobal.getLang(R.string.loading_please_wait), true); 
		    new Thread() {
		        public void run() {
		            try {
		            	sleep(1);
		            	BalanceAll balance = new BalanceAll();		        	
		            	// The balance query runs off the UI thread; views are touched only inside
		            	// the runOnUiThread block.
		            	ArbDbClass.AdminUsers[] adminUsers = balance.getBalanceAll();
						final AdminAdapter adapter = new AdminAdapter(PosAdmin.this, adminUsers);
			            runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								ListView listAdmin = (ListView)findViewById(R.id.listAdmin);
								listAdmin.setAdapter(adapter);
								TextView textTitle = (TextView)findViewById(R.id.textTitle);
								textTitle.setText(ArbDbFormat.price(adapter.getTotal()));
							}
			            });
		            } catch (Exception err) {
		        		Global.addError("526", err);
		            } finally {
		            	dialog1.cancel();
		            }
		        }
		    }.start();
		    
    	} catch (Exception err) {
    		Global.addError("621", err);
        }
	}
    // ---Click---
	public class refresh_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			reloadBalance();		
		}
	}
}
