/*
 * Finds network details of the device and searches its local subnet for a host with a given port
 * open. getLocalIpAddress supplies the device's IPv4 address; getAutoOpenPort derives the subnet
 * from it and probes each host in turn. Wi-Fi details come from the system Wi-Fi service of the
 * activity's application context.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ArbDbInternet {

    public static String getWifiName(ArbDbStyleActivity activity) {
        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String name = wifiInfo.getSSID();

        return ArbConvert.GetStr(name);
    }

    public static String getLocalIpAddress(ArbDbStyleActivity activity) {
        String ip = "";

        try {
            WifiManager myWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
            int ipAddress = myWifiInfo.getIpAddress();

            ip = Formatter.formatIpAddress(ipAddress);
            if (ip.equals("0.0.0.0") || ip.equals("")) {
                boolean isBreak = false;
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && !isBreak;) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements() && !isBreak;) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                ip = inetAddress.getHostAddress();
                                isBreak = true;
                            }
                        }
                    }
                }
                if (!isBreak) {
                    ip = "127.0.0.1";
                }
            }

        } catch (Exception ex) {
            ip = "127.0.0.1";
        }

        return ip;
    }

    public static String getAutoOpenPort(ArbDbStyleActivity activity, int port) {
        return getAutoOpenPort(activity, port, 10, false);
    }

    /**
     * Returns the first reachable host with the port open. When none is found or an error occurs,
     * it returns empty text, or error text when isMessage is true. Probing is sequential, so a
     * full scan can wait through up to 253 reachability timeouts of timeout milliseconds each,
     * plus the port checks.
     */
    public static String getAutoOpenPort(ArbDbStyleActivity activity, int port, int timeout, boolean isMessage) {

        String subnet = "";
        int l;

        try {
            subnet = ArbDbInternet.getLocalIpAddress(activity);
            if (subnet.indexOf(".") <= 0) {
                if (isMessage) {
                    subnet = "Error01: ";
                } else {
                    subnet = "";
                }
            } else {

                l = subnet.length() - 1;
                while (!subnet.substring(l, l+1).equals(".")) {
                    l--;
                }
                subnet = subnet.substring(0, l);

                // Tries hosts .1 through .253; a host counts only when it answers the reachability
                // check and ArbInternet.checkOpenPort accepts the port.
                for (int i = 1; i < 254; i++) {
                    String host = subnet + "." + i;
                    if (InetAddress.getByName(host).isReachable(timeout) && ArbInternet.checkOpenPort(activity, host, port)) {
                        return host;
                    }
                }

                if (isMessage) {
                    subnet = "Error02: ";
                } else {
                    subnet = "";
                }
            }
        } catch (Exception e) {
            if (isMessage) {
                subnet = "Error05: " + e.getMessage();
            } else {
                subnet = "";
            }
        }

        return subnet;
    }
}
