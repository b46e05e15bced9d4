/*
 * A process-wide singleton that lazily builds a camera capture manager whose frames pass through a
 * TiPreprocessor, then starts, stops and switches that camera. TiSDK is initialized once, when the
 * singleton is first created. getVideoManager creates the manager on demand, so onStart can be the
 * first call. pause and stopVideoManager only stop capture, while finish also drops the manager so
 * the next onStart builds a new one. When capture fails, the listener stops capture by itself.
 */
package com.syratro.android.agora.beauty.ti

import android.content.Context
import cn.tillusory.sdk.TiSDK
import com.syratro.android.BaseApplication
import com.syratro.android.utils.loge
import io.agora.capture.video.camera.CameraVideoManager
import io.agora.capture.video.camera.VideoCapture
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class BeautyManager private constructor() {
    private var mVideoManager: CameraVideoManager? = null

    private val CAPTURE_WIDTH = 1280
    private val CAPTURE_HEIGHT = 720
    private val CAPTURE_FRAME_RATE = 24

    companion object {
        val TAG = "BeautyManager"
        /**
         * Created on first access under a lock, so the SDK initialization in init runs once per
         * process.
         */
        val instance: BeautyManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BeautyManager()
        }
    }

    init {
        TiSDK.init("YOUR_TI_SDK_KEY", BaseApplication.getInstance())
    }

    private fun initializeVideoManager() {
        if (mVideoManager == null) {
            // The manager and the preprocessor both get the application context, not an
            // Activity's, so neither keeps a screen alive.
            mVideoManager = CameraVideoManager(context,
                    TiPreprocessor(context))
            mVideoManager!!.setCameraStateListener(object : VideoCapture.VideoCaptureStateListener {
                override fun onFirstCapturedFrame(width: Int, height: Int) {
                    loge("onFirstCapturedFrame: " + width + "x" + height)
                }

                override fun onCameraCaptureError(error: Int, msg: String) {
                    loge("onCameraCaptureError: error:" + error + " " + msg)
                    // Capture is stopped but the manager is kept, so a later onStart tries again
                    // with the same instance.
                    if (mVideoManager != null) {
                        mVideoManager!!.stopCapture()
                    }
                }
            })
            mVideoManager!!.setFacing(0)
            mVideoManager!!.setLocalPreviewMirror(0)
        }
    }

    private fun initializeVideoManagerAsync() {
        Thread(Runnable {
            initializeVideoManager()
        }).start()
    }

    fun onStart(width: Int = CAPTURE_WIDTH,
                height: Int = CAPTURE_HEIGHT,
                frameRate: Int = CAPTURE_FRAME_RATE) {
        // Size and frame rate are set before startCapture. For example, onStart() with no
        // arguments asks for 1280x720 at 24 fps.
        getVideoManager().apply {
            setPictureSize(width, height)
            setFrameRate(frameRate)
        }
        getVideoManager().startCapture()
    }

    fun pause() {
        mVideoManager?.stopCapture()
    }

    fun finish() {
        stopVideoManager()
        // Clearing the reference makes the next getVideoManager call build a fresh manager and
        // listener.
        mVideoManager = null
    }

    val context: Context
        get() = BaseApplication.getInstance().applicationContext

    fun getVideoManager(): CameraVideoManager {
        initializeVideoManager()
        return mVideoManager!!
    }

    fun stopVideoManager() {
        if (mVideoManager != null) {
            mVideoManager!!.stopCapture()
        }
    }

    fun switchCamera() {
        // Requires a manager created earlier by getVideoManager or onStart.
        mVideoManager!!.switchCamera()
        TiPreprocessor.isFrontCamera = !TiPreprocessor.isFrontCamera
    }
}
