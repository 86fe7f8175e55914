/*
 * Stand-in for the Baidu location and map SDK (a device service and a map service that cannot
 * be had here), written for this project with only the members the app calls. The position and
 * the city come from the setting "baidu.location" (a Java system property, "latitude,longitude,city");
 * without it there is no fix.
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    public BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
