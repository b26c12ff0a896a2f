/*
 * Builds the device list and shows the dialog from inside the constructor, before the caller can
 * call setOnSetDevice. The listener is only read later, when a row is tapped. Rows show the name
 * and address, and a parallel list holds just the addresses at the same index.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.dalvevex.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices. The chosen device's address goes to OnSetDevice.
 */
public class ArbDeviceBluetooth {

    private OnSetDevice mOnSetDevice;

    public ArbDeviceBluetooth(Activity a) {
        try {
            // When this check fails, no dialog appears and nothing is reported here.
            if (!new ArbPrinterBase(a).isEnableBluetooth()) {
                return;
            }

            // This is final because the click listener captures it. Row `which` maps to
            // `address.get(which)`.
            final ArrayList<String> address = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                address.add(device.getAddress());
                names.add(device.getName() + "\n" + device.getAddress());
            }

            if (names.size() == 0) {
                ArbGlobal.showMes(a, R.string.no_connectable_printer);
                return;
            }

            new AlertDialog.Builder(a).setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A tap before any listener is set does nothing.
                    if (mOnSetDevice != null) {
                        mOnSetDevice.onSetDevice(address.get(which));
                    }
                }
            }).show();
        } catch (Exception e) {
            // If a failure happens before the dialog is shown, it is only logged.
            ArbGlobal.addError("Bluetooth01", e);
        }
    }

    public void setOnSetDevice(OnSetDevice l) {
        mOnSetDevice = l;
    }

    public interface OnSetDevice {
        void onSetDevice(String address);
    }

}
