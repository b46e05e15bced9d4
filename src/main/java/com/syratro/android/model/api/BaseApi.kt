/*
 * Builds Retrofit instances that share one setup: an OkHttp client with ten-second read, write and
 * connect timeouts, retry on connection failure, HeaderInterceptor followed by logging, and an
 * RxJava2 call adapter. Only the converter factory changes between calls.
 */
package com.syratro.android.model.api

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.syratro.android.model.interceptor.HeaderInterceptor
import com.syratro.android.utils.LogUtil
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object BaseApi {

    /** The default server; the JVM property syratro.api.baseUrl points the app at another one. */
    private const val BASE_URL = "https://api.example/api/app/"

    private const val CONNECT_TIME_OUT = 10L
    private const val READ_TIME_OUT = 10L

    /**
     * Each call builds a new OkHttpClient and a new Retrofit, and neither is cached.
     */
    fun getRetrofit(converterFactory: Converter.Factory): Retrofit {

        //日志拦截器
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
            LogUtil.e("HttpResponse", it)
        })
        // BODY level logs the headers and bodies of both requests and responses through LogUtil.e,
        // under the tag HttpResponse.
        logging.level = HttpLoggingInterceptor.Level.BODY

        //设置连接参数
        val client = OkHttpClient.Builder().readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(logging)
                .build()

        // The base URL comes from the system property on every call and falls back to BASE_URL, so
        // the non-null assertion always has a value.
        return Retrofit.Builder()
                .client(client)
                .baseUrl(System.getProperty("syratro.api.baseUrl", BASE_URL)!!)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
}
