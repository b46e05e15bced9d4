/*
 * Signs every outgoing OkHttp request by gathering its query parameters and, for form bodies, its
 * form fields into a key-sorted map, then adding device, session, channel and signature headers
 * before passing the request on. SignUtils computes the signature header from a random nonce, a
 * random seconds value, an adjusted timestamp and the converted parameter map. The same nonce,
 * seconds and time are also sent as their own headers.
 */
package com.syratro.android.model.interceptor

import android.text.TextUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.TimeUtils
import com.syratro.android.BaseApplication
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.SignUtils
import com.syratro.android.utils.UserAgentUtil
import com.syratro.android.utils.getChannelId
import com.syratro.android.utils.translateStrToMapStr
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.util.TreeMap
import java.util.UUID

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // A fresh value for each request, sent both as X-Request-ID and inside the signature, so
        // both must use this one value.
        val nonce = UUID.randomUUID().toString()
        // A whole number from 0 to 29, because Math.random() is always below 1 and toInt
        // truncates.
        val secs = (Math.random() * 30).toInt()
        // Unix seconds shifted by UserDao.timeDecStr; for example, 1000000 ms now with an offset
        // of 5 gives 1000 - 5 = 995.
        val time = (TimeUtils.getNowMills() / 1000) - UserDao.timeDecStr
        var request = chain.request()
        val requestBody = request.body()
        val parameter = TreeMap<String, String>()

        val httpUrl = request.url().newBuilder().build()
        val queryParameterNames = httpUrl.queryParameterNames()
        // 将Get请求参数添加至新TreeMap,进行签名
        if (queryParameterNames.isNotEmpty()) {
            for (key in queryParameterNames) {
                if (!TextUtils.isEmpty(key)) {
                    // A repeated query key keeps only its first value, and keys that are empty are
                    // skipped.
                    parameter[key] = httpUrl.queryParameter(key) ?: ""
                }
            }
        }

        //将POST表单请求参数添加至新TreeMap,进行签名
        if (requestBody is FormBody) {
            for (i in 0 until requestBody.size()) {
                val key = requestBody.encodedName(i)
                val value = requestBody.value(i)
                // This overwrites a query parameter with the same name, because form fields are
                // added after the query parameters.
                parameter[key] = value
            }
        }
        val parameters = translateStrToMapStr(parameter)

        // addHeader appends, so any header the request already carries is kept alongside these.
        request = request.newBuilder()
                .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                .addHeader("Session-Id", DeviceUtils.getUniqueDeviceId())
                .addHeader("Authorized-Key", UserDao.userToken ?: "")
                .addHeader("X-Request-ID", nonce)
                .addHeader("X-Channel", getChannelId(BaseApplication.getInstance()))
                .addHeader("X-Secs", secs.toString())
                .addHeader("X-Mac", EncodeUtils.urlEncode(SignUtils.getBasicPassWd(nonce, parameters, secs, time)))
                .addHeader("X-Time", time.toString())
                .addHeader("X-Aid", DeviceUtils.getAndroidID())
                .addHeader("Content-Type", "text/html; charset=utf-8")
                .build()
        return chain.proceed(request)
    }
}
