/*
 * Stand-in for the Epson ePOS2 SDK's Discovery, not the real thing. It searches no network: it
 * reports the paired Bluetooth devices (with FILTER_NAME only those named "TM-...") as "BT:<mac>"
 * targets, at once, on the calling thread.
 */
package com.epson.epos2.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.epson.epos2.Epos2Exception;

public class Discovery {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_PRINTER = 1;
    public static final int FILTER_NONE = 0;
    public static final int FILTER_NAME = 1;

    public static void start(Context context, FilterOption filterOption, DiscoveryListener listener) throws Epos2Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String name = device.getName();
            if (filterOption.epsonFilter != FILTER_NAME || (name != null && name.startsWith("TM-"))) {
                listener.onDiscovery(new DeviceInfo(name, "BT:" + device.getAddress()));
            }
        }
    }

    public static void stop() throws Epos2Exception {
    }

}
