/*
 * Static helpers for checking and requesting the app's permissions. They check the floating-window
 * permission through WindowPermissionCheck and camera plus microphone access through
 * PermissionUtils. The request result is passed back to the caller's Boolean callback.
 */
package com.syratro.android.utils

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.PermissionUtils
import com.syratro.android.BaseApplication

class PermissionUtil {

    companion object {

        /**
         * 判断是否开启APP窗口权限
         * @return true 开启， false 未开启
         */
        fun isWindowPermission(): Boolean {
            // Uses the application context, so this can be called without an Activity.
            return WindowPermissionCheck.checkPermission(BaseApplication.getInstance())
        }


        /**
         * 判断摄像头和录音权限
         */
        fun isGrantedCall(): Boolean {
            // Returns true only when both CAMERA and RECORD_AUDIO are granted.
            return PermissionUtils.isGranted(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        }


        fun requestCall(activity: FragmentActivity, callBack:(Boolean)->Unit) {
            // The wrapper lambda passes requestAppPermissions' Boolean result on to callBack
            // unchanged.
            requestAppPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), callBack = {
                callBack(it)
            })
        }

    }
}
