/*
 * Screen that downloads customers from the web, lists them through ImportCustomersAdapter and
 * saves them locally. onCreate wires the buttons and starts an ImportWeb request with
 * isImportCustomers set. The response text arrives in reloadList, which builds a new adapter from
 * it. Saving inserts the rows locally and then sends a second ImportWeb request carrying the
 * customers' web IDs with isDeleteCustomers set.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ImportCustomersWeb extends ImportWebActivity {
	/**
	 * Null until reloadList first runs, and replaced on each later call.
	 */
	private ImportCustomersAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.card_customers_web);
		try {
        	Global.setLayoutLang(this,R.id.layout_main);
	        
			TextView title = (TextView) findViewById(R.id.textTitle);
			title.setText(Global.getLang(R.string.web_customers_record));

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());

			ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
			imageRefresh.setOnClickListener(new refresh_click());

			ImageView imageSave = (ImageView) findViewById(R.id.imageSave);
			imageSave.setOnClickListener(new save_click());

	        Global.setColorLayout(this,R.id.layout_main,true);
			// The import starts as soon as the screen is built.
			importWeb();
	                    
		} catch (Exception er) {
			Global.addError("337", er);
		}
	}

	public void importWeb() {
		try {
			ImportWeb impWeb = new ImportWeb(this);
			impWeb.isImportCustomers = true;
			impWeb.execute();
		} catch (Exception er) {
			Global.addError("337", er);
		}
	}

	@Override
	public void reloadList(String responseStr) {
		try {
			ListView list = (ListView) findViewById(R.id.listCustomers);
			// A fresh adapter is built for each response, so any removal marks on the previous
			// list are dropped.
			adapter = new ImportCustomersAdapter(this, list, responseStr);
			list.setAdapter(adapter);
		} catch (Exception er) {
			Global.addError("337", er);
		}
	}

	@Override
	public void exportCustomers() {
		try {
			ExportWeb expWeb = new ExportWeb(this, Global.getPriceField(6));
			expWeb.isCustomers = true;
			expWeb.isGroups = false;
			expWeb.isMaterials = false;
			expWeb.isImages = false;
			expWeb.isOptions = false;
			expWeb.isGallery = false;
			expWeb.execute();
		} catch (Exception er) {
			Global.addError("143", er);
		}
	}
	
    private class menu_click implements View.OnClickListener {  	
        @Override
        public void onClick(View v) {
        	finish();
        }
     }

    private class refresh_click implements View.OnClickListener {  	
        @Override
        public void onClick(View v) {
        	// Re-importing replaces the adapter through reloadList, which discards the current
        	// marks.
        	importWeb();
        }
     }

    private class save_click implements View.OnClickListener {  	
        @Override
        public void onClick(View v) {
			try {
				// Nothing is saved or sent when the list is empty.
				if (adapter.getCountRow() != 0) {
					adapter.saveCustomers();

					// Remove the imported customers from the web side
					ImportWeb impWeb = new ImportWeb(ImportCustomersWeb.this);
					impWeb.isDeleteCustomers = true;
					impWeb.customersID = new int[adapter.getCountRow()];

					// The ID array is filled from adapter.row in order, one entry for each counted
					// row.
					for (int i = 0; i < impWeb.customersID.length; i++) {
						impWeb.customersID[i] = adapter.row[i].id;
					}

					impWeb.execute();
				}
			} catch(Exception er) {
				Global.addError("337", er);
			}
        }
     }
}
