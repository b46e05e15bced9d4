package com.syratro.android.agora.rtc

import android.content.Context
import com.syratro.android.BaseApplication
import com.syratro.android.base.BaseActivity
import io.agora.rtc.RtcEngine

/**
 * 使用 rtc 基类 Activity
 * 1. 直接继承这个 Activity 可以获取 rtcEngine 实例(本质上是单例),这个实例在多个 Activity 中是同一个
 * 2. 实现 RtcEngineEventHandler 接口, 在继承这个类的 Activity 中就可以获取 Rtc 引擎回调了
 *    1. 实现 RtcEngineEventHandler 的 Activity 将会在 onStart 中添加 rtcEngineEventHandler 的回调引用
 *    2. 回调的引用在 Activity finish 或 onDestroy 时将会被移除
 * */
abstract class RtcBasedActivity : BaseActivity(), RtcEngineEventHandler {

    companion object {
        val application: BaseApplication
            get() = BaseApplication.getInstance()
        val context: Context
            get() = application.applicationContext
    }

    /**
     * Every subclass sees the same engine, since the manager is a process-wide singleton.
     */
    val rtcEngine: RtcEngine
        get() = rtcEngineManager.rtcEngine

    val rtcEngineManager: RtcEngineManager
        get() = RtcEngineManager.instance

    /**
     * The handler is added on every onStart (the proxy holds a set, so a repeat adds nothing) and
     * removed in finish or onDestroy. A stopped Activity still receives engine callbacks.
     */
    override fun onStart() {
        super.onStart()
        addRtcHandler(this)
    }

    override fun onDestroy() {
        removeRtcHandler(this)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        removeRtcHandler(this)
    }

    fun application(): BaseApplication = application as BaseApplication

    private fun addRtcHandler(eventHandling: RtcEngineEventHandler) {
        rtcEngineManager.addRtcHandler(eventHandling)
    }

    private fun removeRtcHandler(eventHandling: RtcEngineEventHandler) {
        rtcEngineManager.removeRtcHandler(eventHandling)
    }
}
