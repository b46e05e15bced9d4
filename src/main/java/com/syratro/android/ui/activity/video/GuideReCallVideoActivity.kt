/*
 * Shows an incoming video-call screen for a guide recall. It previews the local camera through an
 * Agora RtcEngine, plays a call tone and fills in the caller's name, ID and avatar from the
 * GuideRecallInfo passed in the intent. A 60-second countdown, the hang-up button and the answer
 * button all lead to exitRoom. exitRoom sends a "LocalCanceled" custom IM message to the peer,
 * reports the hang-up to the server and closes the screen. onDestroy clears the global call flag,
 * stops the tone, disposes the countdown and destroys the engine.
 */
package com.syratro.android.ui.activity.video

import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.GsonUtils
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.EventGuideCall
import com.syratro.android.entity.chat.CustomMsgData
import com.syratro.android.entity.push.GuideRecallInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.SoundPoolUtil
import com.syratro.android.utils.countDown
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.sendImCustomMessage

import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_recall_guide_video.*

import org.greenrobot.eventbus.EventBus

class GuideReCallVideoActivity : BaseActivity() {

    private lateinit var mUserInfo: GuideRecallInfo
    private lateinit var mRtcEngine: RtcEngine
    /**
     * Holds the countdown subscription from initData; disposing it in onDestroy stops further
     * ticks and the automatic exitRoom once the screen is gone.
     */
    private var mDisposable: Disposable? = null

    companion object {
        private const val EXTRA_USER_INFO = "extra_user_info"

        fun actionRecallGuideVideo(
            activity: Context,
            data: GuideRecallInfo
        ) {
            val intent = Intent(activity, GuideReCallVideoActivity::class.java)
            intent.putExtra(EXTRA_USER_INFO, data)
            // FLAG_ACTIVITY_NEW_TASK lets the launch succeed from a non-Activity Context, such as
            // an application or service context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    override fun getPageName(): String = getString(R.string.video_callback_page)

    override fun getLayoutId(): Int = R.layout.activity_recall_guide_video
    override fun getTranslucentStatus(): Boolean = true

    override fun initView() {
        // Raised for the lifetime of this screen and cleared again in onDestroy.
        BaseApplication.IS_CALL = true
        // The engine must exist before setupLocalVideo, because that method reads the lateinit
        // mRtcEngine.
        initializeAgoraEngine()
        setupLocalVideo()
        SoundPoolUtil.play(R.raw.call_tone, true)
        // initData assigns mUserInfo, so it must run before the click listeners can fire exitRoom,
        // which reads it.
        initData()
        tv_hang_up.setOnClickListener { exitRoom() }

        // Answering runs the same cancel path (IM message, hang-up request, finish) and then posts
        // EventGuideCall carrying UserDao.vipEnableThreshold for a subscriber to act on.
        tv_answer.setOnClickListener {
            exitRoom()
            EventBus.getDefault().post(EventGuideCall(UserDao.vipEnableThreshold))
        }
    }

    private fun initializeAgoraEngine() {
        mRtcEngine = RtcEngine.create(baseContext, "YOUR_AGORA_APP_ID", null)
        mRtcEngine.enableVideo()
        mRtcEngine.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_960x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
    }

    private fun setupLocalVideo() {
        val surfaceView = RtcEngine.CreateRendererView(baseContext)
        surfaceView?.setZOrderMediaOverlay(true)

        // If CreateRendererView returns null, nothing is added to the layout, but the canvas is
        // still configured with that view.
        surfaceView?.let { surface_view_mine?.addView(it) }
        // A uid of 0 targets the local user, and hidden render mode scales the preview to fill the
        // view by cropping.
        mRtcEngine.setupLocalVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0))
        mRtcEngine.startPreview()
    }

    private fun initData() {
        // Requires the extra written by actionRecallGuideVideo.
        mUserInfo = intent.getParcelableExtra(EXTRA_USER_INFO)
        tv_call_title.text = "${mUserInfo.nick_name}${getString(R.string.want_invite_video)}"
        tv_nickname.text = mUserInfo.nick_name
        tv_userid.text = "ID:${mUserInfo.user_id}"
        ImageLoaderUtil.loadCircleImgWithPlaceholder(
            this,
            iv_user_avatar,
            mUserInfo.avatar,
            R.mipmap.img_girl_avatar
        )
        //进行倒计时 60秒未接听自动挂断
        mDisposable =
            countDown(60, true, {
                // For example, a tick value of 45 shows "45" followed by the automatic hang-up
                // text.
                tv_hang_up_title.text = "$it${getString(R.string.hang_up_automatically)}"
            }, {
                // When the countdown ends unanswered, the same path as pressing hang up runs.
                exitRoom()
            })
    }

    private fun exitRoom() {
        val peerId = mUserInfo.user_id
        val nickName = mUserInfo.nick_name
        // The peer is told about the cancellation with a "CALL" message whose JSON payload is
        // CustomMsgData("Video", 0L, "LocalCanceled").
        sendImCustomMessage(
            peerId,
            nickName,
            "CALL",
            getString(R.string.string_cancelled),
            GsonUtils.toJson(CustomMsgData("Video", 0L, "LocalCanceled"))
        )
        // The request is fired and finish follows at once; both the response and any error are
        // ignored.
        callGuideHangUp()
        finish()
    }

    private fun callGuideHangUp() {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService()
                .callGuideHangUp(mUserInfo.user_id, 3),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.IS_CALL = false
        // Stops the tone started in initView before releasing the sound pool.
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        mDisposable?.dispose()
        // Releases the engine created by RtcEngine.create in initializeAgoraEngine.
        RtcEngine.destroy()
    }
}
