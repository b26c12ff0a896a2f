/*
 * Runs one web sync job on a background thread behind a progress dialog and hands results back to
 * the activity on the UI thread. The public flags pick the job before execute is called and are
 * checked in the order import customers, delete customers, import payments, so only the first flag
 * set runs. The payment job fetches the server's payment list, inserts each record into
 * PaymentsWeb, asks the server to delete that record by id, then calls reloadList. The delete job
 * reads customersID, which must be filled first.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;

import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ImportWeb
{
	private ImportWebActivity act;
	/**
	 * Created on the UI thread by showDialog and closed by dismissDialog, which the same worker
	 * thread posts after it.
	 */
	private ProgressDialog dialog;
	
	public int customersID[];
	
	public boolean isDeleteCustomers=false;
	public boolean isImportCustomers=false;
	public boolean isImportPayment=false;
	
  public ImportWeb(ImportWebActivity a)
  {
  	act = a;
  }
  
	/**
	 * A ProgressDialog has to be created and closed on the UI thread, so both dialog helpers post
	 * there instead of touching the dialog from the worker.
	 */
	private void showDialog(final String title)
	{
		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dialog = ProgressDialog.show(act, "", Global.getLang("Sync "+title+". Please wait..."), true);
			}
		});
	}

	private void dismissDialog()
	{
		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dialog.dismiss();
			}
		});
	}

  public void execute()
  {
    Thread thread = new Thread()
    {
    	@Override
    	public void run()
      {
    		// Each job catches its own exceptions, so dismissDialog is still reached when a job
    		// fails.
    		try
    		{
    			if (isImportCustomers)
	    		{
	    			showDialog("Customers");
	    			importCustomers();
	    			dismissDialog();
	    		}
	    		else if (isDeleteCustomers)
	    		{
	    			showDialog("Customers");
	    			deleteCustomers();
	    			dismissDialog();
	    		}
	    		else if (isImportPayment)
	    		{
	    			showDialog("Payment");
	    			importPayment();
	    			dismissDialog();
	    		}
    		}
    		catch (Exception e)
    		{
    			Global.addError("139",e);
    		} 
      }
    };
    thread .start();
  }

  private void importCustomers()
  {
  	try
  	{
			final String s = new GetUrlWeb().getURL( "&full_register=ok" );
			act.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					act.reloadList(s);
				}
			});
  	}
    catch (Exception e)
    {
      Global.addError("143",e);
    } 
  }
  
  private void importPayment()
  {
  	try
  	{
  		final String s = new GetUrlWeb().getURL( "&full_payment=ok" );
  		// Storing runs before reloadList is posted, so the adapter built there already sees the
  		// new PaymentsWeb rows.
  		savePayment(s);
  		
			act.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					act.reloadList(s);
				}
			});
  	}
    catch (Exception e)
    {
      Global.addError("143",e);
    } 
  }

  private void deleteCustomers()
  {
  	try
  	{
  		// A null customersID throws here; the error is logged under 143 and no reload or export
  		// happens.
  		for (int i=0; i<customersID.length; i++)
  		{
  			new GetUrlWeb().getURL( "&delete_register=ok&id="+Integer.toString(customersID[i]) );
    	}
  		// Switches the flags so a later execute on this object imports customers instead of
  		// deleting again.
  		isDeleteCustomers = false;
  		isImportCustomers = true;
  		
			act.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					act.reloadList("");
					act.exportCustomers();
				}
			});
  	}
    catch (Exception e)
    {
      Global.addError("143",e);
    } 
  }

  private void deletePayment(int id)
  {
  	try
  	{
			new GetUrlWeb().getURL( "&delete_payment=ok&id="+Integer.toString(id) );
  	}
    catch (Exception e)
    {
      Global.addError("143",e);
    } 
  }

  /**
   * Parses records ending in ';' with fields separated by ','; text after the last ';' is ignored.
   * Each record needs at least seven commas: field 2 is the server id, fields 3 to 5 are customer
   * guid, bill guid and reference, field 7 is the amount, and fields 1 and 6 are read but not
   * used. For example "a,12,cg,bg,r,x,250.5,z;" inserts amount 250.5 and then deletes id 12 on the
   * server.
   */
  public void savePayment(String s)
  {
    try
    {
    	int number = Global.getMaxNumber("PaymentsWeb");
    	
    	String sql = 
    	" insert into PaymentsWeb "+
    	" (Number, GUID, CustomerGUID, BillGUID, Reference, Amount, Notes, ModifiedDate, UserGUID) "+
    	" values "+
    	" (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    	      
			String s1,s2;
			int i=0;
			ArbDbStatement insertStatement;
			// Records are separated by ';', fields by ','
    	while (s.indexOf(";")>=0)
    	{
    		i = s.indexOf(";");
    		s1 = s.substring(0, i);
    		s = s.substring(i+1,s.length());
    		
    		// A record with too few commas makes indexOf return -1 and substring throw; parsing
    		// stops there, earlier records stay inserted, and the error is logged under 505.
    		i = s1.indexOf(",");
        s2 = s1.substring(0, i).trim();
				s1 = s1.substring(i+1,s1.length());
				
				i = s1.indexOf(",");
        s2 = s1.substring(0, i).trim(); // ID
				int id = ArbConvert.StrToInt(s2);
				s1 = s1.substring(i+1,s1.length());
				
    		i = s1.indexOf(",");
        s2 = s1.substring(0, i).trim(); // CustomerGUID
				s1 = s1.substring(i+1,s1.length());
				String custGUID = s2;

				i = s1.indexOf(",");
        s2 = s1.substring(0, i).trim(); // BillGUID
				s1 = s1.substring(i+1,s1.length());
				String billGUID = s2;

				i = s1.indexOf(",");
        s2 = s1.substring(0, i).trim(); // Reference
				s1 = s1.substring(i+1,s1.length());
				String reference = s2;
				
				i = s1.indexOf(",");
        s2 = s1.substring(0, i).trim();
				s1 = s1.substring(i+1,s1.length());

				i = s1.indexOf(",");
        s2 = s1.substring(0, i).trim(); // Amount
				s1 = s1.substring(i+1,s1.length());
				double amount = ArbConvert.StrToDouble(s2);

        insertStatement = Global.con().compileStatement(sql);

	      int index = 1;
	      // Pre-incrementing continues numbering after the value getMaxNumber returned, e.g. 40
	      // gives 41, 42 and so on for successive records.
	      insertStatement.bindInt  (index++, ++number);
	      insertStatement.bindGuid (index++,Global.newGuid()); // GUID
	      insertStatement.bindStr  (index++,custGUID); // CustomerGUID
	      insertStatement.bindStr  (index++,billGUID); // BillGUID
	      insertStatement.bindStr  (index++,reference);
	      insertStatement.bindDouble(index++,amount);
	      insertStatement.bindStr  (index++,""); // Notes
	      insertStatement.bindDateTime(index++,Global.getDateTimeNow());
	      insertStatement.bindGuid (index++,Global.userGUID); 
				insertStatement.executeInsert();
				
				// The server copy is deleted only after the local insert returned, one request per
				// record.
				deletePayment(id);
    	}	
    }
    catch (Exception e)
    {
      Global.addError("505",e);
    } 
  }

}
