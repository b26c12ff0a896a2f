/*
 * Finds a reachable server by opening TCP connections on one port. getAutoIP keeps the configured
 * ArbDbSetting.serverDB if it answers, otherwise sweeps three widening host ranges around the
 * device's own address within its prefix and returns the first that connects. Each candidate goes
 * to the OnSetServer listener before its connect, and setting isStop ends a sweep with an empty
 * result.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ArbAutoIP 
{
	private int port=2525;
	public ArbAutoIP(int portSet)
	{
		port=portSet;
		isStop=false;
	}
	public interface OnSetServer
	{
		void onSetServer(String ipServer);
	}
	public boolean isStop=false;
	public OnSetServer mOnSetServer;
	
	private String getIPSearach()
	{
		String res="192.168.2.";
		try
		{
			String ip = ArbDbInternet.getLocalIpAddress(ArbDbGlobal.activity);
			if(	ip.indexOf(".")>0)
			{
				String ip2=ip;
				int pos=0;
				while(ip2.indexOf(".")>=0)
				{
					pos=ip2.indexOf(".");
					ip2=ip2.substring(pos+1, ip2.length());
				}
				res=ip.substring(0, ip.length()-ip2.length());
			}	
		}
		catch (Exception e)
		{
			ArbDbGlobal.addError("0077", e);
		} 
		return res;
	}
	/**
	 * Last octet minus the offset, floored at 0, e.g. 37 with minus 25 gives 12; 0 when the
	 * address has no usable dot, and 1 if the lookup throws.
	 */
	private int getIPStart(int minus)
	{
		int res=1;
		try
		{
			String ip = ArbDbInternet.getLocalIpAddress(ArbDbGlobal.activity);
			if(	ip.indexOf(".")>0)
			{
				String ip2=ip;
				int pos=0;
				while(ip2.indexOf(".")>=0)
				{
					pos=ip2.indexOf(".");
					ip2=ip2.substring(pos+1, ip2.length());
				}
				res=ArbConvert.StrToInt(ip2)-minus;
				if(res<=0 )res=0;
			}
			else
			{
				res=0;
			}
		}
		catch (Exception e)
		{
			ArbDbGlobal.addError("0047", e);
		}
		return res;
	}
	
	/**
	 * The listener hears the address before the connect is tried with the given millisecond
	 * timeout; any failure yields false.
	 */
	private boolean checkSocket(String serverSocket, int timeOut)
	{
		boolean res=false;
		try
		{
            setServer(serverSocket);
			Socket socket=new Socket();
			socket.connect(new InetSocketAddress(serverSocket, port), timeOut);
			socket.close();
            res=true;
		}
		catch(Exception e)
		{}
        return res;
	}
	public String getAutoIP()
	{
		try
		{ 
			String search="";
			if(ArbDbSetting.serverDB.equals("") || checkSocket(ArbDbSetting.serverDB, 1000)==false)
			{
				Thread.sleep(1);
				String ip=getIPSearach();

				// With own octet 37 the passes try .13 to .62, then .1 to .100 (37 minus 50 floors
				// to 0), then .1 to .255, with longer timeouts each pass.
				int start=getIPStart(25);
				Thread.sleep(1000);
				// 50
				for(int i=1;i<=50;i++)
				{
					search=ip+Integer.toString(start+i);
					if(checkSocket(search, 100)==true)
					{
						return search;
					}
					if(isStop)return "";
					Thread.sleep(100);
				}
				Thread.sleep(1000);
				start=getIPStart(50);
				// 100
				for(int i=1;i<=100;i++)
				{
					search=ip+Integer.toString(start+i);
					if(checkSocket(search, 150)==true)
					{
						return search;
					}
					if(isStop)return "";
					Thread.sleep(50);
				}
				Thread.sleep(1000);
				start=getIPStart(255);
				// 255
				for(int i=1;i<=255;i++)
				{
					search=ip+Integer.toString(start+i);
					if(checkSocket(search, 200)==true)
					{
						return search;
					}
					if(isStop)return "";
					Thread.sleep(10);
				}
			}
			else
			{
				ArbDbGlobal.addMes("SettingIP: "+ArbDbSetting.serverDB);
				return ArbDbSetting.serverDB;
			}
		}
		catch (Exception e)
		{
			ArbDbGlobal.addError("0012", e);
		}
		return "";
	}
	public void setOnSetServer(OnSetServer g)
	{
		mOnSetServer=g;
	}
	public void setServer(String ipServer)
	{
		try
		{
			if(mOnSetServer!=null)mOnSetServer.onSetServer(ipServer);
		}
		catch(Exception e)
		{
			ArbDbGlobal.addError("0195", e);
		}
	}
}
