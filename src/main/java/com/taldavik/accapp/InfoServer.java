/*
 * Builds and shows, from its constructor, a dialog with this device's local IP address, the ports
 * of the enabled servers and a list of the clients of the two servers passed in. The OK button
 * closes it, and the refresh button asks Global.act to refresh the servers and then closes the
 * dialog without reopening it.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLServer;

public class InfoServer 
{
	public InfoServer(ArbSQLServer serverSQL, ArbSQLServer hostsSQL)
	{
		try
	  {
			final Dialog dialog = new Dialog(Global.act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.server_info);
			Global.setLayoutLang(dialog, R.id.layout_main);
			Global.setColorLayout(null,dialog,R.id.layout_main,true);
			
			TextView textTitle = (TextView)dialog.findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.information));
			
			TextView textServer = (TextView)dialog.findViewById(R.id.textServer);
			textServer.setText(ArbDbInternet.getLocalIpAddress(Global.act));
			TextView textPort = (TextView)dialog.findViewById(R.id.textPort);
			// With both servers enabled the text is portSQL and portHosts joined by '/', e.g. 1433
			// and 8080 give "1433/8080"; with neither enabled it stays empty.
			String strPort="";
			if (Setting.isServerSQL)
				strPort=Integer.toString(Setting.portSQL);
			if (Setting.isServerHosts)
			{
				if (!strPort.equals(""))
					strPort+="/";
				strPort+=Integer.toString(Setting.portHosts);
			}
			textPort.setText(strPort);

			ArbSQLClass.ClientSQL[] c1=null;
			ArbSQLClass.ClientSQL[] c2=null;
			// A null server leaves its client array null when passed to ServerAdapter.
			if (serverSQL!=null)
				c1 = serverSQL.client;
			if (hostsSQL!=null)
				c2 = hostsSQL.client;
			ListView listClient = (ListView)dialog.findViewById(R.id.listClient);
			ServerAdapter adapter = new ServerAdapter(c1,c2);
			listClient.setAdapter(adapter);
		
			Button buttonOK = (Button)dialog.findViewById(R.id.buttonOK);
			buttonOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			Button buttonRefresh = (Button)dialog.findViewById(R.id.buttonRefresh);
			buttonRefresh.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Global.act.refreshServer();
					dialog.dismiss();
				}
			});
			
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
	  }
	  catch (Exception e)
	  {
	    Global.addError("321", e);
	  }
	}
}
