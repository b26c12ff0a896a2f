/*
 * Stand-in for the Epson ePOS2 SDK's DiscoveryListener, not the real thing.
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
