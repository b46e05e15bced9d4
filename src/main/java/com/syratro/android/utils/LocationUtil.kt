package com.syratro.android.utils

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption

/**
 * One location fix through the AMap location SDK, handed to the callback.
 */
class LocationUtil {

    interface ILocationCallBack {
        fun onSuccess(str: String?, lat: Double, lgt: Double, aMapLocation: AMapLocation?)

        fun onFailed(errorCode: Int, errorInfo: String?)
    }

    private var client: AMapLocationClient? = null
    private var callBack: ILocationCallBack? = null

    fun setLocationCallBack(callBack: ILocationCallBack) {
        this.callBack = callBack
    }

    fun startLocate(context: Context) {
        val option = AMapLocationClientOption()
        option.isOnceLocation = true
        option.isNeedAddress = true
        client = AMapLocationClient(context).apply {
            setLocationOption(option)
            setLocationListener { location ->
                if (location != null && location.errorCode == 0) {
                    callBack?.onSuccess(location.address, location.latitude, location.longitude, location)
                } else {
                    callBack?.onFailed(location?.errorCode ?: -1, location?.errorInfo)
                }
            }
            startLocation()
        }
    }

    fun stopLocation() {
        client?.stopLocation()
        client?.onDestroy()
        client = null
    }
}
