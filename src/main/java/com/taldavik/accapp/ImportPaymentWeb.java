/*
 * Activity that pulls payments from the web and lists them. onCreate wires the header buttons and
 * calls importWeb, which runs an ImportWeb payment job on a background thread. When that job has
 * stored the payments it calls reloadList on the UI thread, which builds a fresh
 * ImportPaymentAdapter from the database and attaches it. The refresh button repeats the import,
 * and the menu button closes the activity.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ImportPaymentWeb extends ImportWebActivity
{
	private ImportPaymentAdapter adapter;
	
	@Override
  protected void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.import_payment_web);
      try
      {
      	Global.setLayoutLang(this, R.id.layout_main);
      	
      	TextView textTitle = (TextView) findViewById(R.id.textTitle);
      	textTitle.setText(Global.getLang(R.string.web_customers_record));
      	
      	ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
      	imageMenu.setOnClickListener(new ImportPaymentWeb.menu_click());

      	ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
      	imageRefresh.setOnClickListener(new refresh_click());

      	ImageView imageSave = (ImageView) findViewById(R.id.imageSave);
      	imageSave.setOnClickListener(new save_click());

			Global.setColorLayout(this, R.id.layout_main,true);
      	
      	// The list stays empty until the background import finishes and calls reloadList.
      	importWeb();
      }
      catch (Exception e)
      {
        Global.addError("337",e);
      }
	}
	
	public void importWeb()
	{
		try
		{
			ImportWeb importWeb = new ImportWeb(this);
			importWeb.isImportPayment = true;
			importWeb.execute();
		}
		catch (Exception e)
		{
			Global.addError("337",e);
		}		
	}
	
	/**
	 * The source text is not used here; the new adapter rereads PaymentsWeb, and replacing the
	 * adapter drops any rows marked in the old one.
	 */
	@Override
	public void reloadList(String source)
	{
		try
		{
			ListView list = (ListView) findViewById(R.id.listCustomers);
			adapter = new ImportPaymentAdapter(ImportPaymentWeb.this);
			list.setAdapter(adapter);
		}
		catch (Exception e)
		{
			Global.addError("337",e);
		}		
	}
	  
	private class menu_click implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	}

	private class refresh_click implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
		  	importWeb();
		}
	}

	private class save_click implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				int rowCount = adapter.rowCount;
			}
			catch (Exception e)
			{
				Global.addError("337",e);
			}		
		}
	}

}
