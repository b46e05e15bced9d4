/*
 * Runs the broadcaster screen with Ti beauty processing. Local video is captured by BeautyManager
 * rather than by the engine directly. setupLocalVideo creates the preview surface and starts
 * BeautyManager. joinLiveChannel then points the RTC engine at an RtcVideoConsumer before the base
 * class joins. onDestroy shuts BeautyManager down only under the conditions below.
 */
package com.syratro.android.ui.activity.livechat

import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.tillusory.sdk.TiSDKManager
import cn.tillusory.tiui.TiPanelLayout
import com.syratro.android.R
import com.syratro.android.agora.beauty.ti.BeautyManager
import com.syratro.android.agora.beauty.ti.RtcVideoConsumer
import com.syratro.android.utils.PermissionUtil

/**
 * Ti SDK 美颜推流直播
 */
class LiveChatBroadcasterTiActivity : LiveChatBroadcasterDefaultActivity() {

    override fun getActivityClass(): Class<*> {
        return LiveChatBroadcasterTiActivity::class.java
    }

    private fun initTiLayout() {
        val tiLayout = TiPanelLayout(this).init(TiSDKManager.getInstance())
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addContentView(tiLayout, params)
    }

    override fun initBeauty() {
    }

    override fun setupLocalVideo() {
        // The preview is kept in the inherited field so it can also be handed to BeautyManager
        // below.
        mLocalVideoPreview = SurfaceView(this)
        mLocalVideoPreview?.let {
            // Draws this surface above other SurfaceViews in the window.
            it.setZOrderMediaOverlay(true)
            // Clears any earlier preview so a repeated setup does not stack surfaces.
            findViewById<FrameLayout>(R.id.fl_local_container).removeAllViews()
            // A width and height of -1 equal MATCH_PARENT.
            findViewById<FrameLayout>(R.id.fl_local_container).addView(it, -1, -1)
            // Re-raises the zoom icon within its parent after the preview is added.
            findViewById<ImageView>(R.id.iv_zoom).bringToFront()
        }
        BeautyManager.instance.getVideoManager().setLocalPreview(mLocalVideoPreview)
        // Starts the beauty pipeline with fixed values 640, 360 and 15.
        BeautyManager.instance.onStart(640, 360, 15)
    }

    override fun joinLiveChannel() {
        // The video source is set before the base join runs, so the channel uses frames from the
        // beauty pipeline.
        rtcEngine.setVideoSource(RtcVideoConsumer())
        super.joinLiveChannel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // BeautyManager is released only when the call permission is granted and the screen was
        // not closed by a call.
        if (PermissionUtil.isGrantedCall()) {
            if (!mFinishByCall) {
                BeautyManager.instance.finish()
            }
        }
    }

}
