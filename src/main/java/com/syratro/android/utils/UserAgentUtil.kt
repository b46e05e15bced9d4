/*
 * Builds a browser-style User-Agent string from the device model, Android release, app version and
 * current network type.
 */
package com.syratro.android.utils

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils

object UserAgentUtil {

    fun getUserAgent(): String {
        val deviceModel = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        // Wi-Fi is checked first, so a device connected to both reports Wifi. The language field
        // is fixed at zh_CN.
        val netType = when {
            NetworkUtils.isWifiConnected() -> "Wifi"
            NetworkUtils.isMobileData() -> "MobileNetwork"
            else -> "Unknown"
        }
        return "Mozilla/5.0 (APP; Android $androidVersion; $deviceModel/$androidVersion) MidaApp/${AppUtils.getAppVersionName()} NetType/$netType Language/zh_CN"
    }
}
