/*
 * Reads the device's last known position from the network location provider and returns it as a
 * latitude and longitude pair. getLocation returns null when coarse location permission is not
 * granted, when the network provider is absent, or when it has no last fix; in those cases it also
 * shows the string resource meg_sure_settings_location. An exception also gives null but shows
 * nothing.
 */
package com.dalvevex.arbdatabase;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class ArbDbLocation {

    /**
     * An inner, non-static class, so it is created through an ArbDbLocation instance; both
     * coordinates default to 0.0.
     */
    public class DbLocation {
        public double lat = 0.0;
        public double lon = 0.0;
    }

    public DbLocation getLocation(Context context) {
        DbLocation location;
        LocationManager mgr;
        List<String> allProviders;
        Location loc;

        try {
            int n = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
            if (n == PackageManager.PERMISSION_GRANTED) {
                mgr = (LocationManager)context.getSystemService(android.content.Context.LOCATION_SERVICE);
                allProviders = mgr.getAllProviders();
                if (allProviders != null && allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    // Only the cached fix is read and no new location update is requested, so the
                    // result may be old or null.
                    loc = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc != null) {
                        location = new DbLocation();
                        location.lat = loc.getLatitude();
                        location.lon = loc.getLongitude();
                    } else {
                        location = null;
                    }
                } else {
                    location = null;
                }
            } else {
                location = null;
            }
            if (location == null) {
                ArbDbGlobal.showMes(R.string.meg_sure_settings_location);
            }
        } catch(Exception e) {
            location = null;
        }

        return location;
    }
}
