/*
 * Records a video with a JCameraView limited to recording and hands the file path back to the
 * caller as an activity result. Callers start it through actionVideoRecord with REQUEST_CODE.
 * Camera and audio-permission errors only show toasts and leave the screen open. The left button
 * closes the screen without a result. onResume and onPause are forwarded to the camera view.
 * uploadAuthVideo posts a video file as a multipart form together with an MD5 sign and finishes
 * only on a successful response.
 */
package com.syratro.android.ui.activity.video

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap

import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.MD5Util
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import com.tencent.qcloud.tim.uikit.component.video.JCameraView
import com.tencent.qcloud.tim.uikit.component.video.listener.ClickListener
import com.tencent.qcloud.tim.uikit.component.video.listener.ErrorListener
import com.tencent.qcloud.tim.uikit.component.video.listener.JCameraListener

import java.io.File

import kotlinx.android.synthetic.main.activity_video_record.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class VideoRecorderActivity : BaseActivity() {

    companion object {
        const val EXTRA_RECODE_URL = "extra_recode_url"
        /**
         * Callers match this code in onActivityResult to pick up EXTRA_RECODE_URL.
         */
        const val REQUEST_CODE = 754
        fun actionVideoRecord(activity: Activity) {
            activity.startActivityForResult(Intent(activity, VideoRecorderActivity::class.java), REQUEST_CODE)
        }
    }


    override fun getDarkMode(): Boolean = false
    override fun getPageName(): String = getString(R.string.video_recording)
    override fun getLayoutId(): Int  = R.layout.activity_video_record
    override fun getTranslucentStatus(): Boolean = true

    override fun initView() {
        // Restricts the camera button to recording, which is the path recordSuccess serves.
        jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER)
        jCameraView.setMediaQuality(1600000)
        //失败摄像头
        jCameraView.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                showCenterToast(getString(R.string.video_recording_error))
            }

            override fun AudioPermissionError() {
                showCenterToast(getString(R.string.turn_on_recording_permissions))
            }
        })
        jCameraView.setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap?) {
            }

            // url is the recorded file path reported by JCameraView and may be null; it travels
            // back to the caller as EXTRA_RECODE_URL with RESULT_OK.
            override fun recordSuccess(url: String?, firstFrame: Bitmap?, duration: Long) {
                val intent = Intent(this@VideoRecorderActivity, ModifyUserActivity::class.java)
                intent.putExtra(EXTRA_RECODE_URL, url)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        // Closing here skips setResult, so the caller receives RESULT_CANCELED and no path.
        jCameraView.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        })

    }

    /**
     * Sends the file at path as the form part "file" with MIME type video/mp4, using its file
     * name.
     */
    private fun uploadAuthVideo(path: String) {
        val file = File(path)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                file.getName(),
                RequestBody.create(MediaType.parse("video/mp4"), file)
            )
            .build()

        // The sign is the MD5 of a value built from UserDao.userId and the current time in
        // milliseconds, so it differs on each call.
        val sign = MD5Util.getMD5String((UserDao.userId + System.currentTimeMillis()).toString())
        Api.getBaseModel().subscribe(this, Api.getApiService().uploadAuthVideo(body, sign),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {
                    // Only an OK response closes the screen; otherwise the server's message is
                    // shown and the user stays here.
                    if (response.isOk()) {
                        showMessage(R.string.upload_success)
                        finish()
                    } else {
                        showMessage(response.message)
                    }
                }

                // Network or parsing failures show a fixed failure text instead of the server
                // message.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showMessage(getString(R.string.failure_upload_certified_video))
                }
            }, true, false)
    }


    override fun onResume() {
        super.onResume()
        // The camera view follows the activity lifecycle, resuming with it here and pausing with
        // it in onPause.
        jCameraView.onResume()
    }

    override fun onPause() {
        super.onPause()
        jCameraView.onPause()
    }
}
