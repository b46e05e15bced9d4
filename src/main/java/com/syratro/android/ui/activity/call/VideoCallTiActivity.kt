/*
 * Video call variant that routes camera frames through BeautyManager. After the base engine init,
 * it installs RtcVideoConsumer as the video source. It hands the local preview to BeautyManager,
 * which starts capture at 640x360 and 30 fps. Camera switching and teardown also go through
 * BeautyManager.
 */
package com.syratro.android.ui.activity.call

import android.view.SurfaceView
import com.syratro.android.R
import com.syratro.android.agora.beauty.ti.BeautyManager
import com.syratro.android.agora.beauty.ti.RtcVideoConsumer
import com.syratro.android.utils.PermissionUtil

class VideoCallTiActivity : VideoCallActivity() {
    override val activityClass: Class<*>
        get() = VideoCallTiActivity::class.java


    override fun initRtcEngine() {
        super.initRtcEngine()
        rtcEngine.setVideoSource(RtcVideoConsumer());
    }

    override fun setupLocalVideo() {
        mLocalVideoPreview =  findViewById<SurfaceView>(R.id.tv_surface_view_mine)
        // Puts the local preview surface above the remote video surface.
        mLocalVideoPreview?.setZOrderOnTop(true)
        BeautyManager.instance.getVideoManager().setLocalPreview(mLocalVideoPreview)
        BeautyManager.instance.onStart(640, 360, 30);
    }


    override fun switchCamera() {
        BeautyManager.instance.switchCamera();
    }


    override fun finish() {
        // BeautyManager is released only when call permissions are granted, before the base class
        // finishes.
        if (PermissionUtil.isGrantedCall()) {
            BeautyManager.instance.finish()
        }
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
