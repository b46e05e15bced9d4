/*
 * Logs the user out through UserDao.loginOutService once a cancel-order call ends, whether a
 * response arrives or an error is reported; the response content is not checked.
 */
package com.syratro.android.model.user

import android.content.Context
import com.syratro.android.base.BaseResponse
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener

class CancelOrderCallback(private val context: Context) : ObserverResponseListener<BaseResponse<Any>> {

    override fun onNext(t: BaseResponse<Any>) {
        UserDao.loginOutService(context)
    }

    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
        UserDao.loginOutService(context)
    }
}
