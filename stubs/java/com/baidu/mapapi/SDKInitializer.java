/*
 * Stand-in for the Baidu location and map SDK (a device service and a map service that cannot
 * be had here), written for this project with only the members the app calls. The position and
 * the city come from the setting "baidu.location" (a Java system property, "latitude,longitude,city");
 * without it there is no fix.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** Nothing to set up: the stand-in needs no key or native library. */
    public static void initialize(Context ctx) {
    }
}
