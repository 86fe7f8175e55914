/*
 * Stand-in for the Baidu location and map SDK (a device service and a map service that cannot
 * be had here), written for this project with only the members the app calls. The position and
 * the city come from the setting "baidu.location" (a Java system property, "latitude,longitude,city");
 * without it there is no fix.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms one fix per request, otherwise one fix every scanSpan ms while started. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
