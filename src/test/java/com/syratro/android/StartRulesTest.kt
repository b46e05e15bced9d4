/*
 * Checks rules the app and test server enforce around start-up. Requests must carry an intact
 * signature. A session the server refuses sends the app back to login. A login counts only for a
 * finished profile and, while the female-verify flag is on, a verified woman. Failed requests are
 * sorted into ExceptionHandle codes. apiChanging builds a client from the app's own Retrofit setup
 * plus one network interceptor, so a request can be altered after signing and before it goes out.
 */
package com.syratro.android

import com.google.gson.JsonParseException
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.launch.LaunchInfo
import com.syratro.android.host.Host
import com.syratro.android.model.api.Api
import com.syratro.android.model.api.ApiService
import com.syratro.android.model.api.BaseApi
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ExceptionHandle.ResponeThrowable
import com.syratro.android.utils.progress.ObserverResponseListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ConnectException
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class StartRulesTest {
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    /** The app's own client, with [change] made to each request after the app has signed it. */
    private fun apiChanging(change: (Request) -> Request): ApiService {
        // Starting from the app's configured Retrofit keeps its base URL, converters and client
        // interceptors.
        val retrofit = BaseApi.getRetrofit(GsonConverterFactory.create())
        val client = (retrofit.callFactory() as OkHttpClient).newBuilder()
            .addNetworkInterceptor { it.proceed(change(it.request())) }.build()
        return retrofit.newBuilder().client(client).build().create(ApiService::class.java)
    }

    @Test
    fun serverAcceptsSignedRequestsOnly() {
        // The unaltered request gets code 0 in its response body.
        assertEquals(0, Api.getApiService().launchApp("official").blockingFirst().code)
        val forgedMac = apiChanging { it.newBuilder().header("X-Mac", "Zm9yZ2Vk").build() }
        // Replacing the X-Mac header makes the server answer with code 403.
        assertEquals(403, forgedMac.launchApp("official").blockingFirst().code)
        // Changing only the channel_id query parameter also yields 403, so the signature covers
        // the query as well.
        val changedParam = apiChanging { it.newBuilder().url(it.url().newBuilder().setQueryParameter("channel_id", "other").build()).build() }
        assertEquals(403, changedParam.launchApp("official").blockingFirst().code)
    }

    @Test
    fun refusedSessionLogsOutToLogin() {
        host.loggedIn("13800000001")
        host.loggedIn("13800000001", keep = false) // the account signs in on another phone
        host.launch()
        // The launch's session check is refused, so the app ends on the login screen with the
        // local token and user info cleared.
        host.reach(OneKeyLoginActivity::class.java)
        assertTrue(UserDao.userToken.isNullOrEmpty())
        assertNull(UserDao.loginUserInfo())
    }

    @Test
    fun loginNeedsCompletedProfileAndVerifiedWomen() {
        host.loggedIn("13900002001") // new account, profile not completed
        // A login is stored here, but isLogin stays false while the profile is not complete.
        assertFalse(UserDao.isLogin())
        UserDao.enableFemaleVerify = true
        host.loggedIn("13800000004") // woman under review
        assertFalse(UserDao.isLogin())
        // isLogin reads enableFemaleVerify on every call: the same stored woman under review
        // counts as logged in once the flag is off.
        UserDao.enableFemaleVerify = false
        assertTrue(UserDao.isLogin())
        UserDao.enableFemaleVerify = true
        host.loggedIn("13800000002") // verified woman
        assertTrue(UserDao.isLogin())
    }

    @Test
    fun requestErrorsGetTheirCodes() {
        // Points at port 1 on localhost only while this Retrofit is built, then puts the test
        // server back. The test expects the client built here to keep port 1.
        System.setProperty("syratro.api.baseUrl", "http://127.0.0.1:1/api/app/")
        val unreachable = BaseApi.getRetrofit(GsonConverterFactory.create()).create(ApiService::class.java)
        System.setProperty("syratro.api.baseUrl", server.baseUrl())
        var error: ResponeThrowable? = null
        Api.getBaseModel().subscribe(host.app, unreachable.launchApp("official"),
            object : ObserverResponseListener<BaseResponse<LaunchInfo>> {
                override fun onNext(t: BaseResponse<LaunchInfo>) {}
                // The error arrives asynchronously, so the test polls until it is set.
                override fun onError(e: ResponeThrowable) { error = e }
            })
        assertTrue(host.runUntil { error != null })
        // The subscriber receives UNKNOWN, while classifying the wrapped cause again gives
        // NETWORK_ERROR.
        assertEquals(ExceptionHandle.UNKNOWN, error!!.code)
        assertEquals(ExceptionHandle.NETWORK_ERROR, ExceptionHandle.handleException(error!!.cause).code)
        // Timeouts and JSON parse failures each map to their own code.
        assertEquals(ExceptionHandle.TIMEOUT_ERROR, ExceptionHandle.handleException(SocketTimeoutException()).code)
        assertEquals(ExceptionHandle.PARSE_ERROR, ExceptionHandle.handleException(JsonParseException("x")).code)
        assertTrue(error!!.cause is ConnectException)
    }
}
