/*
 * A lazily created, process-wide holder of one RtcEngine that sends all engine callbacks through a
 * single RtcEngineEventHandlerProxy, to which screens add and remove handlers. The constructor
 * creates the engine. After destroy, the rtcEngine getter recreates it on demand while the proxy
 * stays. renewToken and joinChannel act only on an existing engine, so after destroy they do
 * nothing until rtcEngine is read again.
 */
package com.syratro.android.agora.rtc

import android.content.Context
import com.syratro.android.BaseApplication
import com.syratro.android.utils.logd
import io.agora.rtc.RtcEngine
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 *
 * RTC 音视频信息获取单例
 *
 * 主要负责 RtcEngine 的初始化工作
 * */
class RtcEngineManager private constructor() {

    companion object {
        private const val TAG = "RtcEngineManager"

        val instance: RtcEngineManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RtcEngineManager()
        }
    }

    private var mRtcEngine: RtcEngine? = null

    private val application: BaseApplication
        get() = BaseApplication.getInstance()

    private val context: Context
        get() = application.applicationContext

    private lateinit var mRtcEngineEventHandler: RtcEngineEventHandlerProxy

    init {
        initRtcEngine()
    }

    /**
     * After destroy, this creates a new engine that keeps the same proxy, so added handlers carry
     * over.
     */
    private fun initRtcEngine() {
        if (mRtcEngine == null) {

            if (!::mRtcEngineEventHandler.isInitialized) {
                mRtcEngineEventHandler = RtcEngineEventHandlerProxy()
            }
            mRtcEngine = RtcEngine.create(
                    BaseApplication.getInstance().applicationContext,
                    "YOUR_AGORA_APP_ID",
                    mRtcEngineEventHandler
            )
            // Dual-stream mode makes the engine publish a low-quality video stream alongside the
            // high-quality one.
            mRtcEngine?.enableDualStreamMode(true)
            mRtcEngine?.setRemoteDefaultVideoStreamType(0)

        }
    }

    val rtcEngine: RtcEngine
        get() {
            initRtcEngine()
            return mRtcEngine!!
        }

    /**
     * The proxy is set up in the constructor, so adding works even while no engine exists.
     */
    fun addRtcHandler(handler: RtcEngineEventHandler) {
        mRtcEngineEventHandler.addEventHandler(handler)
    }

    fun removeRtcHandler(handler: RtcEngineEventHandler) {
        mRtcEngineEventHandler.removeEventHandler(handler)
    }

    fun renewToken(token: String) {
        logd("RtcEngineManager", "renewToken")
        mRtcEngine?.renewToken(token)
    }

    fun joinChannel(token: String,
                    channelName: String,
                    userId: Int) {
        mRtcEngine?.joinChannel(token, channelName, "", userId)
    }

    fun destroy() {
        if (mRtcEngine != null) {
            // RtcEngine.destroy is static and releases the engine. Clearing the field lets the
            // rtcEngine getter create a new one.
            RtcEngine.destroy()
            mRtcEngine = null
        }
    }

}
