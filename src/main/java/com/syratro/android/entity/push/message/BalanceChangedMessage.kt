/*
 * Handles a balance push without reading its body. It fetches the current balance from the server
 * and writes it into the stored logged-in user. Non-ok responses and request errors are only
 * logged.
 */
package com.syratro.android.entity.push.message

import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestApi

class BalanceChangedMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        // The balance always comes from loadUserBalance; the push itself supplies no value.
        requestApi(Api.getApiService().loadUserBalance(), object : ObserverResponseListener<BaseResponse<UserInfo.BalanceBean>> {
            override fun onNext(t: BaseResponse<UserInfo.BalanceBean>?) {
                if (t != null && t.isOk()) {
                    // If no user is logged in, loginUserInfo() returns null and both the update
                    // and saveOrUpdate are skipped.
                    UserDao.loginUserInfo()?.apply {
                        balance = t.data.balance
                    }?.saveOrUpdate()
                } else {
                    // A null response also reaches this branch and logs "null: null".
                    logd(TAG, "onNext: ${t?.code}: ${t?.message}")
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                // TAG is this subclass's simple name, as set by Message.
                loge(TAG, "handle.onError", e)
            }
        })
    }
}
