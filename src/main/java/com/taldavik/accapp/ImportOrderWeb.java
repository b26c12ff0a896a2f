/*
 * Pulls pending orders from the web on a background thread, stores them and their items in the
 * local OrdersWeb and OrdersItemsWeb tables, and then opens the OrderWeb screen. execute starts
 * the thread, which shows a progress dialog, runs importOrders and dismisses the dialog; both
 * dialog calls are posted to the UI thread and share the dialog field. saveOrders works in three
 * passes. It first inserts each order and sets its bill state on the web, then fetches and saves
 * each order's items, and finally asks the web to delete each imported order.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;

import java.util.Arrays;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ImportOrderWeb {
    private ArbDbStyleActivity act;

    public ImportOrderWeb(ArbDbStyleActivity activity) {
    	act = activity;
    }

	/**
	 * Set by the task showDialog posts and read by the task dismissDialog posts. Both are posted
	 * from the same thread in that order, so the dismiss runs after the show.
	 */
	private ProgressDialog dialog;
	private void showDialog(final String str) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = ProgressDialog.show(act, "", Global.getLang("Sync " + str + ". Please wait..."), true);
			}
		});
	}
	
	private void dismissDialog() {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

    /**
     * Returns at once; all network and database work runs on the new thread. importOrders catches
     * its own errors, so the dialog is still dismissed when the import fails.
     */
    public void execute() {
		Thread t=new Thread() {
			@Override
			public void run() {
				try {
           			showDialog("Orders");
					importOrders();
           			dismissDialog();
				}catch (Exception er) {		
					Global.addError("139",er);
				}
			};
		};t.start();
    }

	private void importOrders() {
		try {
			String response = "";
            GetUrlWeb getUrl = new GetUrlWeb();                
            response = getUrl.getURL("&full_orders=ok");
            saveOrders(response);

            // The OrderWeb screen is started after saving, whether or not any order was parsed.
            act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		            Intent intent = new Intent(ImportOrderWeb.this.act, OrderWeb.class);
					act.startActivity(intent);
				}
			});

            Global.addMes(response);
        } catch (Exception er) {
			Global.addError("143", er);
        }
	}

	private void saveOrders(String str) {
		try {
			String OrdersSQL = " insert into OrdersWeb "+
					" (Number, GUID, CustomerGUID, Date, DateTime, PayType, BillGUID, Notes, WebID, ModifiedDate, UserGUID) "+
					" values "+
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			// Order numbers continue from the table's current highest Number.
			int maxNumber=Global.getMaxNumber("OrdersWeb");

			// Starts with room for 1000 orders and grows when full.
			int[] orderID = new int[1000];
			int indexOrderID = -1;
			String orderCustomerGUID;
			int orderPayType;
			String orderBillGUID;
			String orderDate;
			String orderNotes;

			String h;

			// Each order ends with ';' and its fields are separated by ','
			while(str.indexOf(";")>=0){
				int j = str.indexOf(";");
				h = str.substring(0,j);
				str = str.substring(j+1,str.length());

				j = h.indexOf(",");
				// The index is advanced before the capacity check. The 1001st order (index 1000)
				// doubles the array from 1000 to 2000 slots.
				indexOrderID++;
				if (indexOrderID >= orderID.length) {
					orderID = Arrays.copyOf(orderID, orderID.length * 2);
				}
				// The first field is read and discarded.
				h.substring(0,j).trim();
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				// The web order ID is kept so that, once all orders are inserted, the items can be
				// fetched and the order deleted on the web.
				orderID[indexOrderID] = ArbConvert.StrToInt(h.substring(0,j).trim());
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				orderCustomerGUID = (h.substring(0,j).trim());
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				orderPayType = ArbConvert.StrToInt(h.substring(0,j).trim());
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				orderBillGUID = (h.substring(0,j).trim());
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				orderDate = (h.substring(0,j).trim());
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				orderNotes = Global.restoreCurrect(h.substring(0,j).trim());

				maxNumber++;

				ArbDbStatement st = Global.con().compileStatement(OrdersSQL);

				int k=1;
				st.bindInt(k, maxNumber); k++;
				st.bindGuid(k, Global.newGuid()); k++;
				st.bindGuid(k, orderCustomerGUID); k++;
				// The Date column gets today's date, while DateTime gets the date field from the
				// response. Each order also gets a new local GUID.
				st.bindDateTime(k, Global.getDateNow()); k++;
				st.bindDate(k, orderDate); k++;
				st.bindInt(k, orderPayType); k++;
				st.bindGuid(k, orderBillGUID); k++;
				st.bindStr(k, orderNotes); k++;
				st.bindInt(k, orderID[indexOrderID]); k++;
				st.bindDateTime(k, Global.getDateTimeNow()); k++;
				st.bindGuid(k, Global.userGUID);
				st.executeInsert();

				// Each bill is set to state 1 on the web right after its order is inserted.
				setStateBill(orderBillGUID ,1);
			}
			int i = 0;
			for(i=0; i<=indexOrderID; i++){				
	        	String responseOrderItems = "";
	            GetUrlWeb getUrl = new GetUrlWeb();                
	            responseOrderItems = getUrl.getURL("&full_orderitmes=ok&order_id="+Integer.toString(orderID[i]));
	            // The new local GUIDs are not kept during parsing, so each is looked up by WebID.
	            // It then becomes ParentGUID of that order's items.
	            String guidOrder = Global.con().getValueGuid("OrdersWeb", "GUID", "WebID="+Integer.toString(orderID[i]));
	            saveOrderItems(responseOrderItems,guidOrder);
	        }

			i = 0;
			// Deletion requests are sent only after all items are fetched. An exception in any
			// earlier step skips them.
			for (i = 0; i <= indexOrderID; i++) {
				GetUrlWeb getUrl = new GetUrlWeb();
				getUrl.getURL("&delete_order=ok&order_id="+ Integer.toString(orderID[i]));
			}
        } catch (Exception er) {
			Global.addError("599", er);
        }
	}

	private void setStateBill(String billGUID,int state) {
        try {
			GetUrlWeb getUrl = new GetUrlWeb();
			getUrl.getURL("&statebill=ok&state=" + Integer.toString(state) + "&bill_guid="+billGUID);
        } catch (Exception er) {
			Global.addError("143", er);
        }
	}

	/**
	 * Parses one order's items and inserts them under the order GUID passed in. Number restarts at
	 * 1 for each order.
	 */
	private void saveOrderItems(String str,String order) {
		try {
			String OrderItemsSQL = " insert into OrdersItemsWeb "+
					" (Number, GUID, MaterialGUID, Qty, Price, Unity, Notes, Printer, ParentGUID, ModifiedDate, UserGUID) "+
					" values "+
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			int maxNumber=0;
			String materialGUID;
			double qty=0;
			double price=0;
			int unity=0;
			String notes;
			String h;

			while(str.indexOf(";")>=0){
				int j = str.indexOf(";");
				h = str.substring(0,j);
				str = str.substring(j+1,str.length());

				// Skip the first two fields
				j = h.indexOf(",");
				// This statement's result is discarded; the next line does the actual cut.
				h.substring(j+1,h.length());
				h = h.substring(j+1,h.length());
				j = h.indexOf(",");
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				materialGUID = (h.substring(0,j).trim());
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				qty = ArbConvert.StrToDouble(h.substring(0,j).trim());
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				price = ArbConvert.StrToDouble(h.substring(0,j).trim());
				h = h.substring(j+1,h.length());
				
				j = h.indexOf(",");
				unity = ArbConvert.StrToInt(h.substring(0,j).trim());
				h = h.substring(j+1,h.length());

				j = h.indexOf(",");
				Global.addMes("--------------------notes");
				notes =h.substring(0,j).trim();
				Global.addMes(notes);
				notes =Global.restoreCurrect(notes);
				Global.addMes(notes);
				// A zero price falls back to the material's Consumer value. Single quotes in the
				// GUID are doubled for the SQL literal.
				if (price==0) {
					price = Global.con().getValueDouble("Materials", "Consumer", "GUID = '" + materialGUID.replace("'", "''") + "'",0);
				}

				maxNumber++;

				ArbDbStatement st = Global.con().compileStatement(OrderItemsSQL);

				int k=1;
				st.bindInt(k, maxNumber); k++;
				st.bindGuid(k, Global.newGuid()); k++;
				st.bindGuid(k, materialGUID); k++;
				st.bindDouble(k, qty); k++;
				st.bindDouble(k, price); k++;
				st.bindInt(k, unity); k++;
				st.bindStr(k, notes); k++;
				// Printer is stored as 0.
				st.bindInt(k, 0); k++;
				st.bindGuid(k, order); k++;
				st.bindDateTime(k, Global.getDateTimeNow()); k++;
				st.bindGuid(k, Global.userGUID);
				st.executeInsert();
			}
			// Shown once for each order whose items this method handles.
			Global.showMes(R.string.meg_added_successfully);				
		} catch (Exception er) {
			Global.addError("600", er);
		}
	}
}
