/*
 * Stand-in for the Baidu location and map SDK (a device service and a map service that cannot
 * be had here), written for this project with only the members the app calls. The position and
 * the city come from the setting "baidu.location" (a Java system property, "latitude,longitude,city");
 * without it there is no fix.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers with the configured city when the position is the configured one, else with
     * RESULT_NOT_FOUND.
     */
    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                String[] setting = LocationClient.setting();
                if (setting != null && setting.length == 3 && option.location != null
                        && Math.abs(option.location.latitude - Double.parseDouble(setting[0].trim())) < 1e-6
                        && Math.abs(option.location.longitude - Double.parseDouble(setting[1].trim())) < 1e-6) {
                    ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
                    address.city = setting[2].trim();
                    result.setAddressDetail(address);
                } else {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
