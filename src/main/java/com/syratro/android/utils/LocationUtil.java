/*
 * Runs a one-shot location request. startLocate stops and destroys any earlier client, builds a
 * new one that asks for a single fix with an address, and passes the result to the callback set
 * beforehand. An error code of 0 counts as success. Otherwise onFailed gets the SDK's code and
 * text, or -1 and null when no location arrives, and results are dropped when no callback is set.
 */
package com.syratro.android.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * One location fix through the AMap location SDK, handed to the callback.
 */
public class LocationUtil {

    public interface ILocationCallBack {
        void onSuccess(String str, double lat, double lgt, AMapLocation aMapLocation);

        void onFailed(int errorCode, String errorInfo);
    }

    private AMapLocationClient client;
    private ILocationCallBack callBack;

    public void setLocationCallBack(ILocationCallBack callBack) {
        this.callBack = callBack;
    }

    public void startLocate(Context context) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        // Releasing the previous client first keeps one client alive per instance when startLocate
        // is called again.
        stopLocation();
        client = new AMapLocationClient(context);
        client.setLocationOption(option);
        client.setLocationListener(location -> {
            if (callBack == null) {
                return;
            }
            if (location != null && location.getErrorCode() == 0) {
                callBack.onSuccess(location.getAddress(), location.getLatitude(), location.getLongitude(), location);
            } else {
                callBack.onFailed(location == null ? -1 : location.getErrorCode(), location == null ? null : location.getErrorInfo());
            }
        });
        client.startLocation();
    }

    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
            // onDestroy releases the client, so each later start needs a new one, which
            // startLocate builds.
            client.onDestroy();
            client = null;
        }
    }
}
