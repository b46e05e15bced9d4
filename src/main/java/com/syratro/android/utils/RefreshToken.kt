/*
 * Makes one request through requestApi and uses only a reply that is ok, has data and carries a
 * non-empty token. The token and cname are stored in UserDao first, then the chat client is
 * renewed with that same token; any other reply changes nothing.
 */
package com.syratro.android.utils

import android.text.TextUtils
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.launch.UserTokenInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.rtm.ChatManager
import com.syratro.android.utils.progress.ObserverResponseListener

/**
 * Fetches a new RTM token, stores it and renews the chat client with it (its listener's onTokenExpired).
 */
fun refreshToken() {
    requestApi(Api.getApiService().loadPushToken(), object : ObserverResponseListener<BaseResponse<UserTokenInfo>> {
        override fun onNext(t: BaseResponse<UserTokenInfo>?) {
            val info = t?.data
            if (t?.isOk == true && info != null && !TextUtils.isEmpty(info.token)) {
                UserDao.rtmToken = info.token
                UserDao.rtmUid = info.cname
                ChatManager.instance.renewToken(info.token)
            }
        }

        // A failed request is only logged; the stored token and the chat client stay as they were,
        // and no retry is made here.
        override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            loge("声网Token刷新失败=${e?.message}")
        }
    })
}
