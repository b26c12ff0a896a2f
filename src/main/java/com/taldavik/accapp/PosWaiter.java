/*
 * Turns the shared touch point-of-sale screen into a waiter view. onCreate hides the bill
 * navigation, totals, saving, printing and other controls, shows order printing, switches to table
 * mode and limits the table list. It then has startSettingWaiter load the current user's Hosts
 * permissions on a background thread. Those permissions are applied on the UI thread, where they
 * can show again the print-waiter, open-drawer and print-title controls that onCreate hid.
 * stateButton and setInfoNumber are emptied so the base screen's versions do nothing here.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class PosWaiter extends PosTouchBase {
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
			findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
			findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
			findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
			findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
			
			findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
			findViewById(R.id.layoutDelivery).setVisibility(View.GONE);
			findViewById(R.id.layoutGrid).setVisibility(View.GONE);
			findViewById(R.id.layoutNumber).setVisibility(View.GONE);
			
			findViewById(R.id.layoutNext).setVisibility(View.GONE);
			findViewById(R.id.layoutLast).setVisibility(View.GONE);
			findViewById(R.id.layoutPrior).setVisibility(View.GONE);
			findViewById(R.id.layoutFirst).setVisibility(View.GONE);
			
			findViewById(R.id.layoutTax).setVisibility(View.GONE);
			findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			findViewById(R.id.layoutNet).setVisibility(View.GONE);
			
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
			findViewById(R.id.layoutPrint).setVisibility(View.GONE);
			
			findViewById(R.id.layoutPrintOrders).setVisibility(View.VISIBLE);
			
			
			
			isTableUsed=true;
			isTable=true;
			// Only rows with IsView=1 whose HostGUID equals either the fixed GUID or the current
			// user's GUID are offered as tables.
			editTables.whereField= "(IsView=1) and ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '" + Global.userGUID +"'))";
			// Runs after the hiding above, so the permission result can turn the drawer and print
			// controls back on instead of being hidden again.
			startSettingWaiter();
			
			LinearLayout layout_total_tax =(LinearLayout) findViewById(R.id.layout_total_tax);
			// Zero width with weight 1 makes the totals/tax block take its share of the parent's
			// free width by weight rather than a fixed width.
			android.widget.LinearLayout.LayoutParams childParam1 = 
					new android.widget.LinearLayout.LayoutParams(0 , android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			childParam1.weight=1.0f;
			layout_total_tax.setLayoutParams(childParam1);
			
		} catch (Exception e) {
			Global.addError("269", e);
		}
	   }
	   @Override
	   public void stateButton(){
		   //Override
	   }
	   @Override
	   public void setInfoNumber() throws Exception{
		   //Override
	   }
	   /**
	    * Reads the print, close and edit flags from the Hosts row of Global.userGUID off the UI
	    * thread, then applies the visibility rules on the UI thread. The wait dialog is closed in
	    * every case, even when the query throws.
	    */
	   public void startSettingWaiter(){
			 Thread thread  = new Thread()
			    {
			        @Override
			        public void run() {
			        	   boolean isWaiterPrint=false;
			        	   boolean isWaiterClose=false;
			               ArbDbCursor c=null;
			               try {
			            	   try {
			   					String sql = "select IsPrint, IsClose, IsEdit from Hosts where GUID = '" + Global.userGUID +"'";
			   					c=Global.conSync().rawQuery(sql);
			   					// When no Hosts row matches, both flags stay false and
			   					// Setting.isAllowModifyAfterPrinting keeps its previous value.
			   					c.moveToFirst();
			   					if (!c.isAfterLast()) {
			   						isWaiterPrint =c.getBool("IsPrint");
			   						isWaiterClose=c.getBool("IsClose");
			   						// Stored straight into the shared setting from the worker
			   						// thread, not passed to the UI runnable like the other two
			   						// flags.
			   						Setting.isAllowModifyAfterPrinting=c.getBool("IsEdit");
			   					}
							}finally{
								if (c !=null){
									c.close();
								}
							}
			   				// Final copies are needed because the anonymous Runnable can only
			   				// capture effectively final locals.
			   				final boolean isWaiterPrintEnd= isWaiterPrint;
			   				final boolean isWaiterCloseEnd= isWaiterClose;
			   				
			   				 // Views may only be changed on the UI thread, so the visibility
			   				 // changes are posted there; they may run after closeDialogWait below.
			   				 runOnUiThread(new Runnable() {
			                     @Override
			                     public void run() {
			    					  try {
			    						  // Only a waiter allowed both to print and to close gets
			    						  // the print-waiter and open-drawer controls back.
			    						  if ((isWaiterPrintEnd)&&(isWaiterCloseEnd)) {
			    							  findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);
			    							  findViewById(R.id.layoutOpenDrawer).setVisibility(View.VISIBLE);
			    						  }
			    						  if (isWaiterPrintEnd){
			    							  // With print allowed, the print title is shown and
			    							  // wired to print_title_click only when isShowPrint
			    							  // is false; otherwise it is left untouched.
			    							  if  (!isShowPrint){
				    					    	    LinearLayout layoutPrintTitle =(LinearLayout)findViewById(R.id.layoutPrintTitle);
				    					    	    layoutPrintTitle.setVisibility(View.VISIBLE);
				    						        layoutPrintTitle.setOnClickListener(new print_title_click());
				    						        Global.addMes("layoutPrintTitle");
			    						        }
			    						  }else {
			    							  // Without print rights the print title is hidden
			    							  // whatever isShowPrint holds.
			    							  findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
			    						  }
			    					  } catch (Exception e) {
			    						  Global.addError("200",e);
			    					  }
			                     }
			    				 });
				  
						} catch (Exception e) {
							Global.addError("200",e);
						}finally{
							closeDialogWait(null);
						}
			        }
			    };
			    thread.start();
	   }

}
