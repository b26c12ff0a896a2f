/*
 * Stand-in for the Epson ePOS2 SDK's FilterOption, not the real thing.
 */
package com.epson.epos2.discovery;

public class FilterOption {

    int deviceType = Discovery.TYPE_ALL;
    int epsonFilter = Discovery.FILTER_NONE;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }

}
