/*
 * Passes the user settings from a server response to the callback given at construction: the data
 * when the response is ok, otherwise null.
 */
package com.syratro.android.model.user

import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.progress.ObserverResponseListener

class UserSettingsListener(private val callback: (settings: UserInfo.SettingsBean?) -> Unit) : ObserverResponseListener<BaseResponse<UserInfo.SettingsBean>> {

    override fun onNext(t: BaseResponse<UserInfo.SettingsBean>?) {
        logd("UserDao", "loadUserSettings.onNext: ${t?.data}")

        // A null response is logged first, then raises NullPointerException instead of reaching
        // the callback.
        if (t == null)
            throw NullPointerException()

        if (t.isOk()) {
            callback(t.data)
        } else {
            callback(null)
        }
    }

    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
        // Errors are only logged, and the callback is not invoked, so callers receive nothing in
        // that case.
        loge("UserDao", "loadUserSettings.onError", e)
    }
}
