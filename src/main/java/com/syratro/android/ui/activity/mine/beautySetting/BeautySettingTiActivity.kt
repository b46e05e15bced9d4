/*
 * Builds a beauty-setting page around the Ti SDK. A Ti control panel is overlaid on the layout,
 * BeautyManager renders the local preview into local_video_view, and the shared RtcEngine from
 * RtcEngineManager takes its frames from an RtcVideoConsumer. BeautyManager is started in onStart.
 * On finish it is finished outright; otherwise onStop only stops its video manager, with mFinished
 * deciding between the two.
 */
package com.syratro.android.ui.activity.mine.beautySetting

import android.view.SurfaceView
import android.widget.FrameLayout

import cn.tillusory.sdk.TiSDKManager
import cn.tillusory.tiui.TiPanelLayout

import com.syratro.android.R
import com.syratro.android.agora.beauty.ti.BeautyManager
import com.syratro.android.agora.beauty.ti.RtcVideoConsumer
import com.syratro.android.agora.rtc.RtcEngineManager
import com.syratro.android.base.BaseActivity

import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoEncoderConfiguration

open class BeautySettingTiActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_beauty_setting_ti

    /**
     * Set in finish so that onStop does not stop the video manager a second time after
     * BeautyManager.finish has run.
     */
    private var mFinished: Boolean = false

    /**
     * Read from the manager on each access, so the engine comes from RtcEngineManager rather than
     * being created here.
     */
    private val rtcEngine: RtcEngine
        get() = RtcEngineManager.instance.rtcEngine

    override fun getTranslucentStatus(): Boolean = true

    override fun getPageName(): String
        = "美颜设置"

    override fun initView() {
        initTiLayout()
        initVideoModule()
        initializeAgoraEngine()
    }

    /**
     * 添加Ti面板
     */
    private fun initTiLayout() {
        val tiPanelLayout = TiPanelLayout(this).init(TiSDKManager.getInstance())
        // -1 is MATCH_PARENT for both sizes, so the panel covers the whole content area above the
        // layout.
        addContentView(tiPanelLayout, FrameLayout.LayoutParams(-1, -1))
    }

    /**
     * 初始化本地视频模块
     */
    private fun initVideoModule() {
        BeautyManager.instance.getVideoManager().setLocalPreview(findViewById<SurfaceView>(R.id.local_video_view))
    }

    private fun initializeAgoraEngine() {
        rtcEngine.enableVideo()
        //设置外部视频源
        rtcEngine.setVideoSource(RtcVideoConsumer())
        //设置视频属性
        rtcEngine.setVideoEncoderConfiguration(
                VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_640x360,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                        VideoEncoderConfiguration.STANDARD_BITRATE,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                )
        )
        rtcEngine.enableLocalAudio(false) //不采集麦克风数据
    }

    override fun onStart() {
        super.onStart()
        BeautyManager.instance.onStart()
    }

    override fun finish() {
        mFinished = true
        BeautyManager.instance.finish()
        super.finish()
    }

    override fun onStop() {
        super.onStop()
        // On an ordinary stop, such as going to the background, only the video manager is stopped,
        // because a finishing page has already been handled in finish.
        if (!mFinished) {
            BeautyManager.instance.stopVideoManager()
        }
    }
}
