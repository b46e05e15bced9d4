/*
 * Runs one video call screen on the Agora RTC engine, from ringing through the live call, the
 * floating mini window and hang-up. The two companion starters put the peer's CallUserInfo, the
 * mIsCallee flag and a call type into the Intent. initView reads them, creates the engine with a
 * local preview and a network probe, then either joins the channel at once (type 5) or rings with
 * a 60-second auto hang-up. The first decoded remote frame drives setupRemoteVideo, which switches
 * to the talking layout and starts the duration timer and the token renewal loop. RTM invitation
 * events arrive over EventBus, and endCall, onDestroy and the overlay code all share the flags
 * mVideoTalking and mVideoTalkComplete.
 */
package com.syratro.android.ui.activity.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.lxj.xpopup.core.BasePopupView
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.agora.rtm.RtmConstant
import com.syratro.android.common.tttcallback.CallAcceptInfo
import com.syratro.android.entity.CallUserInfo
import com.syratro.android.entity.chat.CustomMsgData
import com.syratro.android.entity.event.EventHideActivity
import com.syratro.android.entity.event.EventRechargeShow
import com.syratro.android.entity.event.EventRtmCall
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.rtm.ChatManager
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.popup.TipsPopup
import com.syratro.android.ui.view.FloatView
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.SoundPoolUtil
import com.syratro.android.utils.SystemHelper
import com.syratro.android.utils.TimeUtil
import com.syratro.android.utils.WindowPermissionCheck
import com.syratro.android.utils.countDown
import com.syratro.android.utils.countDownRequest
import com.syratro.android.utils.loge
import com.syratro.android.utils.sendImCustomMessage
import com.syratro.android.utils.setTopApp
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showFloatPermissionPopup
import com.syratro.android.utils.showGiftPopup
import com.syratro.android.utils.showPopup
import com.syratro.android.utils.showRechargeCoin

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.internal.LastmileProbeConfig
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_video_talk.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener, overlay-permission listener and app foreground/background
 * listener, so all three sets of callbacks act on the same call state held in the fields below.
 */
class VideoTalkActivity : BaseVideoTalkActivity(), View.OnClickListener, WindowPermissionCheck.OnWindowPermissionListener, Utils.OnAppStatusChangedListener {

    companion object {
        /**
         * Intent extra keys shared by the two starters and by initIntent and initController;
         * EXTRA_ACCEPT_DATA is only read when the call type is 5.
         */
        private const val EXTRA_REQUEST_DATA = "extra_request_data"
        private const val EXTRA_REQUEST_FLAG = "extra_request_flag"
        private const val EXTRA_CALL_TYPE = "extra_call_type"
        private const val EXTRA_ACCEPT_DATA = "extra_accept_data"

        /**
         * Wakes and unlocks the device through SystemHelper, then starts the screen in a new task
         * kept out of Recents; FLAG_ACTIVITY_NEW_TASK is what lets a non-Activity context start an
         * activity.
         */
        fun actionVideoTalk(context: Context, callUserInfo: CallUserInfo, isCallee: Boolean, callType: Int) {
            SystemHelper.wakeUpAndUnlock()
            val intent = Intent(context, VideoTalkActivity::class.java)
            intent.putExtra(EXTRA_REQUEST_DATA, callUserInfo)
            // Sets the class loader used to unmarshal the Parcelable extras when the intent is
            // read back.
            intent.setExtrasClassLoader(CallUserInfo::class.java.classLoader)
            intent.putExtra(EXTRA_REQUEST_FLAG, isCallee)
            intent.putExtra(EXTRA_CALL_TYPE, callType)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(intent)
        }

        /**
         * Works like actionVideoTalk but also carries the CallAcceptInfo and puts no isCallee
         * flag, so initIntent falls back to mIsCallee = true.
         */
        fun actionSpeedVideo(context: Context, callAcceptInfo: CallAcceptInfo, callUserInfo: CallUserInfo, callType: Int) {
            SystemHelper.wakeUpAndUnlock()
            val intent = Intent(context, VideoTalkActivity::class.java)
            intent.putExtra(EXTRA_REQUEST_DATA, callUserInfo)
            intent.setExtrasClassLoader(CallUserInfo::class.java.classLoader)
            intent.putExtra(EXTRA_ACCEPT_DATA, callAcceptInfo)
            intent.setExtrasClassLoader(CallAcceptInfo::class.java.classLoader)
            intent.putExtra(EXTRA_CALL_TYPE, callType)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(intent)
        }
    }

    /**
     * Set in initIntent, which initView runs first; initController and the touch listener read it
     * afterwards.
     */
    private lateinit var mCallUserInfo: CallUserInfo
    /**
     * Duration timer started by handleTime; disposed by endCall and onDestroy.
     */
    private var mTimeDisposable: Disposable? = null
    /**
     * 60-second ring timeout from initController; disposed once video shows, when the call ends
     * and in onDestroy.
     */
    private var mCountDownDisposable: Disposable? = null
    private var mShowScoreFlag = false
    /**
     * Becomes true only in showVideoView; it picks the end message text, whether exitRoom cancels
     * or refuses an invitation, and whether onDestroy leaves the channel.
     */
    private var mVideoTalking = false
    /**
     * Talk time in seconds, written by the timer ticks and sent with the hang-up message and to
     * invitationHangUp.
     */
    private var mDuration: Long = 0
    private var mNickName: String? = null
    private var mIsCallee = true
    /**
     * Permission popup from showFloatWindow; hideActivityEvent checks whether it is on screen, and
     * onDestroy dismisses it.
     */
    private var mFloatPopupView: BasePopupView? = null
    /**
     * Flipped each time the small view is tapped; addSurfaceToGroup reads it to decide which
     * renderer draws on top.
     */
    private var mSwitchSurface = false
    private var mIsLookTa = false
    private var mShowRecharge = false
    /**
     * Set once by endCall; onBackground, the timer ticks and the delayed tip in showTipMessage
     * check it.
     */
    private var mVideoTalkComplete = false
    /**
     * Pending token refresh request from renNewToken, replaced on each round.
     */
    private var mCountDownRequet: Disposable? = null
    private var mFloatWindow: FloatView? = null
    /**
     * Whether the overlay permission was granted through WindowPermissionCheck; onForeground
     * closes the mini window while it is false.
     */
    private var mFloatSuccess = false
    /**
     * Call type from the intent, default 1; types 3 and 5 have their own branches below.
     */
    private var mCallType = 1
    /**
     * Once-guard for handleTime, so repeated showVideoView calls do not start a second timer.
     */
    private var startTime: Boolean = false
    private var mTalkTimeFormat = ""
    /**
     * Beauty defaults; initBeauty overwrites them from UserDao, and onLastmileProbeResult applies
     * them.
     */
    private var lighteningContrastLevel = 1
    private var lighteningLevel = 0.7f
    private var smoothnessLevel = 0.5f
    private var rednessLevel = 0.1f
    /**
     * Agora delivers these callbacks off the main thread, so each one that touches views or ends
     * the call posts its work with runOnUiThread.
     */
    private val mRtcEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            loge("加入频道成功 uid=$uid")
        }

        override fun onTokenPrivilegeWillExpire(token: String?) {
            super.onTokenPrivilegeWillExpire(token)
            loge("onTokenPrivilegeWillExpire")
        }

        override fun onRequestToken() {
            super.onRequestToken()
            loge("onRequestToken")
        }

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
            loge("远程视频第一帧解码成功 uid=$uid")
            // The remote renderer is built only after a frame from that uid has been decoded, so
            // the talking layout appears only when video actually arrives.
            runOnUiThread { setupRemoteVideo(uid) }
        }

        override fun onConnectionLost() {
            super.onConnectionLost()
            loge("网络连接中断，且 SDK 无法在 10 秒内连接服务器回调")
            // Fires when the connection cannot be restored; endCall runs with its default sendMsg
            // = true.
            runOnUiThread { endCall() }
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            super.onConnectionStateChanged(state, reason)
            loge("onConnectionStateChanged state=$state  reason=$reason")
        }

        override fun onNetworkTypeChanged(type: Int) {
            super.onNetworkTypeChanged(type)
            loge("onNetworkTypeChanged=$type")
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            loge("onUserOfflineuid=$uid  redson=$reason")
            runOnUiThread {
                // sendMsg is true only for call type 5, so in the other types the peer's leaving
                // ends the call without sending an IM message from here.
                endCall(mCallType == 5)
            }
        }

        override fun onLastmileQuality(quality: Int) {
            super.onLastmileQuality(quality)
            // Quality from the pre-call probe, so talking = false and every level gets a label.
            runOnUiThread { handleVideoTalkQuality(quality, false) }
        }

        override fun onLastmileProbeResult(result: IRtcEngineEventHandler.LastmileProbeResult?) {
            super.onLastmileProbeResult(result)
            runOnUiThread {
                // The first probe result stops the test, turns on beauty with the level fields,
                // and hides the quality label.
                mRtcEngine.stopLastmileProbeTest()
                mRtcEngine.setBeautyEffectOptions(true, BeautyOptions(lighteningContrastLevel, lighteningLevel, smoothnessLevel, rednessLevel))
                tv_talk_quality_des.visibility = View.GONE
            }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            super.onNetworkQuality(uid, txQuality, rxQuality)
            // Only the uplink quality is shown; with talking = true, handleVideoTalkQuality labels
            // just levels 3 to 6.
            runOnUiThread { handleVideoTalkQuality(txQuality, true) }

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_talk
    }

    override fun initView() {
        // Global in-call flag; onDestroy clears it.
        BaseApplication.IS_CALL = true
        // onDestroy unregisters the same listener.
        AppUtils.registerAppStatusChangedListener(this)
        // The order matters: initIntent fills mCallUserInfo and the flags, initData creates the
        // engine that initController may join with, and the listeners read mCallUserInfo.
        initIntent()
        initData()
        handleListener()
        initController()
        initBeauty()

    }

    /**
     * 获取美颜设置
     */
    private fun initBeauty() {
        val beauty = UserDao.loadBeautyDao()
        // With no stored beauty settings the field defaults stay.
        beauty?.let {
            lighteningContrastLevel = beauty.lighteningContrast
            lighteningLevel = beauty.lightening
            smoothnessLevel = beauty.smoothness
            rednessLevel = beauty.redness
        }

    }

    private fun handleListener() {
        tv_zoom.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_beauty_settings.setOnClickListener(this)
        tv_hang_up.setOnClickListener(this)
        tv_answer.setOnClickListener(this)
        tv_send_gift.setOnClickListener(this)
        tv_looked.setOnClickListener(this)
        fl_surface_view_mine.setOnClickListener(this)
        // Before the call connects, a girl user pressing the remote area loads the avatar with
        // loadImgWithPlaceholder, and releasing reloads it with loadImgBlur. Returning true
        // consumes every touch on this view.
        fl_surface_view_other.setOnTouchListener { _, event ->


            if (!mVideoTalking && UserDao.isGirl()) {
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    ImageLoaderUtil.loadImgWithPlaceholder(this, iv_remote_thumb, mCallUserInfo.avatar, R.mipmap.img_speed_chat_bg)
                } else if (event != null && event.action == MotionEvent.ACTION_UP) {
                    ImageLoaderUtil.loadImgBlur(this, iv_remote_thumb, mCallUserInfo.avatar, R.mipmap.img_speed_chat_bg)
                }
            }
            true
        }

    }

    private fun initController() {
        // The ring tone loops until SoundPoolUtil.cancel runs in showVideoView,
        // acceptRemoteInvitation, endCall or onDestroy.
        SoundPoolUtil.play(R.raw.call_tone, true)
        val drawableLeft = if (mIsLookTa) {
            R.mipmap.img_look_hide
        } else {
            R.mipmap.img_look_display
        }
        tv_looked.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0)
        // The two layouts are exclusive: with mIsCallee the operate row with hang-up shows,
        // otherwise the answer row.
        ll_operate_layout.visibility = if (!mIsCallee) {
            View.GONE
        } else {
            View.VISIBLE
        }
        ll_answer_layout.visibility = if (mIsCallee) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // mUserId belongs to the base class; the hang-up message, the base invitation handlers and
        // the gift and profile screens all use it.
        mUserId = mCallUserInfo.id
        mNickName = mCallUserInfo.nick_name
        ImageLoaderUtil.loadImgBlur(this, iv_remote_thumb, mCallUserInfo.avatar, R.mipmap.img_speed_chat_bg)
        // The placeholder is the avatar of the other gender from the current user.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(this, iv_user_avatar, mCallUserInfo.avatar, if (UserDao.isGirl()) R.mipmap.img_boy_avatar else R.mipmap.img_girl_avatar)
        tv_nickname?.text = mNickName
        tv_userid?.text = "ID:$mUserId"
        tv_coin_num?.text = "${mCallUserInfo.settings.video_price}金币/分钟"
        // 通话类型5：已带接听数据，直接加入频道
        if (mCallType == 5) {
            // Type 5 already carries the accept data, so joinChannel runs at once, with no ring
            // timeout and no call title.
            val callAcceptInfo = intent.getParcelableExtra<CallAcceptInfo>(EXTRA_ACCEPT_DATA)
            joinChannel(callAcceptInfo)

        } else {
            tv_call_title.text = if (mIsCallee) "正在呼叫${mNickName}..." else "${mNickName}想与你聊天"
            if (!mIsCallee) {
                SoundPoolUtil.vibrate()
            }
            // Counts down from 60 and ends the call when it completes; each tick shows the seconds
            // left, for example "45s".
            mCountDownDisposable = countDown(60, true, { time ->
                tv_hang_up_title.text = "${time}s后未接将会自动挂断"
            }, {
                endCall()
            })
        }
    }

    private fun initData() {
        // Creates the engine, starts the local preview and launches the network probe before
        // initController can join.
        initAgoraEngineAndJoinChannel()
        // mIsLookTa is true while hidden (the labels then offer to show again); the stored flags
        // are true while seeing and seen.
        mIsLookTa = !(if (UserDao.isGirl()) UserDao.enableSeeHe else UserDao.enableSeeMe)
        tv_looked.text = if (UserDao.isGirl()) {
            "不看TA"
        } else {
            "不让TA看我"
        }
    }

    private fun initIntent() {
        // Missing extras fall back to mIsCallee = true and call type 1.
        mCallUserInfo = intent.getParcelableExtra(EXTRA_REQUEST_DATA)
        mIsCallee = intent.getBooleanExtra(EXTRA_REQUEST_FLAG, true)
        mCallType = intent.getIntExtra(EXTRA_CALL_TYPE, 1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePopupEvent(event: EventRechargeShow) {
        // Tracks whether a recharge popup is showing, as reported by EventRechargeShow.
        mShowRecharge = !event.dismiss
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideActivityEvent(event: EventHideActivity) {
        // When hiding is requested and no permission popup is on screen, showFloatWindow asks for
        // permission. Every other case, including hide = false, goes to openFloat, which returns
        // early if the window is already shown.
        if (event.hide && ((null != mFloatPopupView && !mFloatPopupView!!.isShow) || null == mFloatPopupView)) {
            showFloatWindow(this, false)
        } else {
            openFloat()
        }
    }

    override fun onForeground(activity: Activity?) {
        // closeFloatWindow(false) also starts this activity again.
        if (!mFloatSuccess) {
            //小窗口权限授权失败，应用从后台回到前台，需要关闭小窗口
            closeFloatWindow(false)
        }

    }

    override fun onSuccess(requestCode: Int) {
        // Only the overlay request code counts; a grant opens the mini window straight away.
        if (requestCode == WindowPermissionCheck.REQUEST_CODE) {
            mFloatSuccess = true
            openFloat()
        }
    }

    override fun onFailure() {
        mFloatSuccess = false
        closeFloatWindow(false)
    }

    override fun onBackground(activity: Activity?) {
        // Going to the background opens the mini window on its own only with permission, during a
        // live call that has not ended.
        if (WindowPermissionCheck.checkPermission(BaseApplication.getInstance()) && mVideoTalking && !mVideoTalkComplete) {
            openFloat()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the result to WindowPermissionCheck, which answers through onSuccess or onFailure
        // on this activity.
        WindowPermissionCheck.onActivityResult(this, requestCode, this)
    }

    /**
     * callBack runs only when permission is already granted. Otherwise the system request is made
     * and its outcome arrives later through onSuccess or onFailure, which open or close the window
     * themselves; callBack is then never called.
     */
    fun applyOverlayPermission(callBack: (success: Boolean) -> Unit) {
        if (WindowPermissionCheck.checkPermission(this@VideoTalkActivity)) {
            callBack(true)
        } else {
            WindowPermissionCheck.requestOverlayPermission(this@VideoTalkActivity)
        }
    }

    private fun showScorePopup() {
        // Only finishes the activity.
        finish()
    }

    /**
     * @param sendMsg 是否给对方发送通话结束消息
     */
    fun endCall(sendMsg: Boolean = true) {
        // Only the mIsCallee side sends the end message. Its payload type is LocalCanceled before
        // the call connects and Hangup after, and the text shows either the formatted talk time or
        // the cancel text.
        if (mIsCallee && sendMsg) {
            val customMsgData = CustomMsgData("Video", mDuration, if (!mVideoTalking) "LocalCanceled" else "Hangup")
            val json = GsonUtils.toJson(customMsgData)
            mNickName?.let {
                sendImCustomMessage(mUserId, it, "CALL", if (mVideoTalking) "通话时长$mTalkTimeFormat" else if (mIsCallee) "已取消" else "已挂断", json)
            }

        }
        // Stops the looping ring and plays the break tone once.
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        SoundPoolUtil.play(R.raw.call_break, false)
        // Marked before the timers are disposed, so onBackground and the delayed tip in
        // showTipMessage treat the call as over.
        mVideoTalkComplete = true
        mTimeDisposable?.dispose()
        mCountDownDisposable?.dispose()
        // Reports the hang-up to the base class with the elapsed seconds.
        invitationHangUp(mDuration)
        // 小窗口正在显示，应从小窗口挂断
        if (mFloatWindow != null && mFloatWindow!!.isShown) {
            closeFloatWindow(true)
        } else {
            exitRoom()
            // Both branches finish the activity, because showScorePopup only calls finish.
            if (!mVideoTalking || mShowScoreFlag) {
                finish()
            } else {
                showScorePopup()
            }
        }
    }

    private fun exitRoom() {
        // Brings the app to the top and leaves the RTC channel.
        setTopApp()
        leaveChannel()
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        // The invitation is only tidied up before the call connects: without mIsCallee the stored
        // remote invitation is refused, with mIsCallee the stored local invitation is cancelled.
        // After connecting, neither call is made.
        if (!mVideoTalking && !mIsCallee) {
            ChatManager.instance.getRtmClient()?.rtmCallManager?.refuseRemoteInvitation(BaseApplication.getInstance().remoteInvitation, null)
        } else if (!mVideoTalking && mIsCallee) {
            ChatManager.instance.getRtmClient()?.rtmCallManager?.cancelLocalInvitation(BaseApplication.getInstance().localInvitation, null)
        }
    }


    private fun acceptVideoTalk() {
        // The answer button stays disabled until the accept succeeds; video appears only when
        // onFirstRemoteVideoDecoded fires.
        enableAnswer(false)
        acceptRemoteInvitation()
    }

    /**
     * The only place that sets mVideoTalking. It stops the ring and the ring timeout and swaps the
     * layout to in-call controls.
     */
    private fun showVideoView() {
        mVideoTalking = true
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        mCountDownDisposable?.dispose()
        user_layout.visibility = View.GONE
        tv_coin_num.visibility = View.GONE
        ll_answer_layout.visibility = View.GONE
        fl_surface_view_other.visibility = View.VISIBLE
        ll_operate_layout.visibility = View.VISIBLE
        tv_zoom.visibility = View.VISIBLE
        tv_send_gift.visibility = View.VISIBLE
        tv_beauty_settings.visibility = View.VISIBLE
        tv_time.visibility = View.VISIBLE
        tv_looked.visibility = View.VISIBLE
        tv_hang_up_title.text = "已接通"
        tv_call_title.text = "正在与${mNickName}视频通话"
        tv_hang_up_title.visibility = View.GONE
        handleTime()
    }

    /**
     * The getter and setter expose the once-guard of handleTime; setStartTime(false) would let the
     * timer start again.
     */
    fun getStartTime(): Boolean {
        return startTime
    }

    fun setStartTime(startTime: Boolean) {
        this.startTime = startTime
    }

    private fun handleTime() {
        if (startTime) {
            return
        }
        startTime = true
        // 通话类型3：60秒免费体验通话
        if (mCallType == 3) {
            if (UserDao.isGirl()) {
                iv_user_welfare.visibility = View.VISIBLE
            } else {
                UserDao.enjoyTodayFate = false
            }
            // Counts down from 60. Example: at time = 45 the label reads "45s", mDuration becomes
            // 15 and mTalkTimeFormat is built from 15000 ms.
            mTimeDisposable = countDown(60, true, { time ->
                if (!mVideoTalkComplete) {
                    tv_time.text = "${time}s后免费体验时间结束"
                    mDuration = 60 - time
                    mTalkTimeFormat = TimeUtil.getTimeSmartFormat(mDuration * 1000)

                } else {
                    tv_time.text = "体验时间已结束"
                    endCall()
                }
            })
        } else {
            // The ring timeout is disposed again; this timer counts up from 0, so at time = 75
            // mDuration is 75 and the label is formatted from 75000 ms.
            mCountDownDisposable?.dispose()
            mTimeDisposable = countDown(0, false, { time ->
                if (!mVideoTalkComplete) {
                    mDuration = time
                    mTalkTimeFormat = TimeUtil.getTimeSmartFormat(time * 1000)
                    tv_time.text = mTalkTimeFormat
                }
            })
            // Applies the stored look preference to the engine, either muting all remote streams
            // or turning off the local camera.
            if (UserDao.appGirlStyle) {
                tv_looked.text = if (mIsLookTa) "看TA" else "不看TA"
                mRtcEngine.muteAllRemoteVideoStreams(mIsLookTa)
            } else {
                tv_looked.text = if (mIsLookTa) "让TA看我" else "不让TA看我"
                mRtcEngine.enableLocalVideo(!mIsLookTa)
            }

        }
    }

    /**
     * Builds a new remote renderer for uid in RENDER_MODE_HIDDEN, which fills the view and crops
     * the overflow. It then reapplies the look preference, now that a remote stream exists.
     */
    fun setupRemoteVideo(uid: Int) {
        fl_surface_view_other?.visibility = View.VISIBLE
        mSurfaceViewOther = RtcEngine.CreateRendererView(baseContext)
        mRtcEngine.setupRemoteVideo(VideoCanvas(mSurfaceViewOther, VideoCanvas.RENDER_MODE_HIDDEN, uid))
        fl_surface_view_other.addView(mSurfaceViewOther)
        if (UserDao.isGirl()) {
            mRtcEngine.muteAllRemoteVideoStreams(mIsLookTa)
        } else {
            mRtcEngine.enableLocalVideo(!mIsLookTa)
        }
        showVideoView()
        // timeoutSeconds comes from the base class and sets the delay before the first token
        // refresh.
        renNewToken(timeoutSeconds)

    }


    /**
     * Waits timeoutSeconds, then calls invitationRefreshToken. On code 0 it renews the RTC token
     * and calls itself with the returned timeout, so the loop runs until endCall or onDestroy
     * disposes mCountDownRequet. Code 90001 ends the call, and any other code schedules nothing
     * more here.
     */
    fun renNewToken(timeoutSeconds: Long) {
        mCountDownRequet = countDownRequest(timeoutSeconds, timeoutSeconds, Api.getApiService().invitationRefreshToken(), { code, body, time ->
            if (code == 0) {
                mCountDownRequet?.dispose()
                val result = body?.data?.next_refresh_token!!
                // Example: next_refresh_token = 0 shows the low-balance popup, whose button opens
                // recharge; the token is still renewed.
                if (result < 1) {
                    showPopup(this, TipsPopup(this, TipsPopup.Body("余额不足", "你们的通话即将中断\n要保持与TA通话请及时充值哦", "去充值")) {
                        showRechargeCoin(this)
                    }).toggle()
                }
                mRtcEngine.renewToken(body?.data?.token)
                renNewToken(body?.data!!.timeout_seconds.toLong())
            } else if (code == 90001) {
                endCall()
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is swallowed, so the call can only be left through the hang-up and cancel buttons
        // or endCall.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Clears the in-call flag, unregisters the app-status listener, closes popups and stops
        // sounds and all three timers.
        BaseApplication.IS_CALL = false
        super.onDestroy()
        AppUtils.unregisterAppStatusChangedListener(this)
        mFloatPopupView?.dismiss()
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        mCountDownDisposable?.dispose()
        mTimeDisposable?.dispose()
        mCountDownRequet?.dispose()
        // The channel is left here only for a call that connected to video.
        if (mVideoTalking) {
            leaveChannel()
        }
        mRtcEngine.stopPreview()
        mRtcEngine.disableVideo()
        mRtcEngine.disableAudio()
        // Clears the invitations stored in BaseApplication, so exitRoom or acceptRemoteInvitation
        // in a later call cannot act on these ones.
        BaseApplication.getInstance().setRemoteInvitation(null)
        BaseApplication.getInstance().setLocalInvitation(null)
        // Destroying the engine comes last, after preview, video and audio are stopped; mRtcEngine
        // must not be used after this.
        RtcEngine.destroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The callback runs only when permission is already granted; otherwise the grant comes
            // back through onSuccess.
            R.id.tv_zoom -> applyOverlayPermission {
                if (it) {
                    openFloat()
                } else {
                    closeFloatWindow(false)
                }
            }
            R.id.tv_cancel -> endCall()
            R.id.tv_hang_up -> endCall()
            R.id.tv_answer -> acceptVideoTalk()
            // Opens the mini window the same way as zoom and also opens PersonCenterActivity for
            // mUserId.
            R.id.tv_beauty_settings -> applyOverlayPermission {
                if (it) {
                    openFloat()
                } else {
                    closeFloatWindow(false)
                }
                PersonCenterActivity.actionPersonCenter(this, mUserId)
            }

            R.id.tv_send_gift -> {
                // The popup's callback returns whether the mini window opened; without permission
                // it shows the permission popup and returns false.
                showGiftPopup(this, mUserId, 2) {
                    if (WindowPermissionCheck.checkPermission(this)) {
                        openFloat()
                        true
                    } else {
                        showFloatWindow(this, false)
                        false
                    }

                }
            }
            R.id.tv_looked -> {
                // Flips the preference: a girl user mutes or unmutes all remote video, and anyone
                // else turns the local camera off or on, so the peer stops or resumes seeing them.
                mIsLookTa = !mIsLookTa
                if (UserDao.isGirl()) {
                    tv_looked.text = if (mIsLookTa) "看TA" else "不看TA"
                    mRtcEngine.muteAllRemoteVideoStreams(mIsLookTa)
                } else {
                    tv_looked.text = if (mIsLookTa) "让TA看我" else "不让TA看我"
                    mRtcEngine.enableLocalVideo(!mIsLookTa)
                }
                val drawableLeft = if (mIsLookTa) {
                    R.mipmap.img_look_hide
                } else {
                    R.mipmap.img_look_display
                }
                tv_looked.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0)
            }
            R.id.fl_surface_view_mine -> {
                // Swaps the two renderers between the containers: both are detached, so each
                // parent is null and each is added to the other container. The remote renderer
                // gets setZOrderMediaOverlay(true) so it draws over the full-screen one.
                mSwitchSurface = !mSwitchSurface
                removeRemoteVideo()
                removeLocalVideo()
                if (mSurfaceViewOther != null) {
                    mSurfaceViewOther!!.setZOrderMediaOverlay(true)
                    if (mSurfaceViewOther!!.parent == null) {
                        fl_surface_view_mine?.addView(mSurfaceViewOther)
                    } else {
                        (mSurfaceViewOther!!.parent as ViewGroup).removeView(mSurfaceViewOther!!)
                    }
                }

                if (mSurfaceViewMine != null) {
                    mSurfaceViewMine!!.setZOrderMediaOverlay(false)
                    if (mSurfaceViewMine!!.parent == null) {
                        fl_surface_view_other?.addView(mSurfaceViewMine)
                    } else {
                        (mSurfaceViewMine!!.parent as ViewGroup).removeView(mSurfaceViewMine!!)
                    }
                }

                //重新获取两个容器中的SurfaceView
                val downChildCount = fl_surface_view_mine?.childCount ?: 0
                // After the swap the fields follow containers, not streams: mSurfaceViewMine
                // becomes whatever renders in fl_surface_view_mine, and the last SurfaceView child
                // wins. A second tap swaps them back.
                for (i in 0 until downChildCount) {
                    if (fl_surface_view_mine.getChildAt(i) is SurfaceView) {
                        mSurfaceViewMine = fl_surface_view_mine.getChildAt(i) as SurfaceView
                    }
                }

                val upChildCount = fl_surface_view_other?.childCount ?: 0
                for (i in 0 until upChildCount) {
                    if (fl_surface_view_other.getChildAt(i) is SurfaceView) {
                        mSurfaceViewOther = fl_surface_view_other.getChildAt(i) as SurfaceView
                    }
                }

            }
        }
    }

    /**
     * Only detaches the renderer; the engine keeps its canvas.
     */
    private fun removeLocalVideo() {
        mSurfaceViewMine?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
        }

    }

    private fun removeRemoteVideo() {
        if (mSurfaceViewOther != null && mSurfaceViewOther!!.parent != null) {
            (mSurfaceViewOther!!.parent as ViewGroup).removeView(mSurfaceViewOther!!)
        }
    }


    private fun enableAnswer(enable: Boolean) {
        // Also swaps the icon to the disabled variant so the state is visible.
        tv_answer.isEnabled = enable
        tv_answer.setCompoundDrawablesWithIntrinsicBounds(0, if (enable) R.mipmap.img_call_answer else R.mipmap.img_call_answer_disable, 0, 0)
    }


    /**
     * Returns early if the window is already shown. Otherwise it sends the task to the back and
     * builds a FloatView on the application context so it can outlive this activity's window, then
     * moves both renderers into it.
     */
    fun openFloat() {
        if (mFloatWindow != null && mFloatWindow!!.isShown) {
            return
        }
        moveTaskToBack(true)
        mFloatWindow = FloatView(BaseApplication.getInstance(), 0, 0)
        val rootView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.alert_float_video_layout, null)
        val fl_surface_view_mine = rootView.findViewById<FrameLayout>(R.id.fl_surface_view_mine)
        val surface_view_another = rootView.findViewById<FrameLayout>(R.id.surface_view_another)

        // The float's fl_surface_view_mine receives mSurfaceViewOther and surface_view_another
        // receives mSurfaceViewMine, following addSurfaceToGroup's parameter order.
        addSurfaceToGroup(fl_surface_view_mine, surface_view_another)
        mFloatWindow?.setElevationShadow(Color.parseColor("#f0ce9e"), 10f)
        mFloatWindow?.addView(rootView)
        mFloatWindow?.addToWindow()
        // Tapping the mini window empties its containers, detaching the renderers, then
        // closeFloatWindow(false) starts this activity again, where onNewIntent puts them back.
        rootView?.setOnClickListener {
            fl_surface_view_mine?.removeAllViews()
            surface_view_another?.removeAllViews()
            closeFloatWindow(false)
        }
    }

    /**
     * With destroy the activity finishes. Without it, the app's launch intent is started first if
     * the app is in the background, then this activity is started in a new task.
     */
    fun closeFloatWindow(destroy: Boolean) {
        mFloatWindow?.removeAllViews()
        mFloatWindow?.removeFromWindow()
        mFloatWindow = null
        if (destroy) {
            moveTaskToBack(false)
            finish()
        } else {
            if (!AppUtils.isAppForeground()) {
                val homeIntent = packageManager.getLaunchIntentForPackage(packageName)
                startActivity(homeIntent)
            }
            val intent = Intent(BaseApplication.getInstance(), VideoTalkActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * While a call is live, the renderers go back into the full-screen layout: remote into
     * fl_surface_view_other, local into fl_surface_view_mine.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (mVideoTalking) {
            addSurfaceToGroup(fl_surface_view_other, fl_surface_view_mine)
            // As at the start, the full-screen renderer stays below and the small one over it.
            mSurfaceViewOther?.setZOrderOnTop(false)
            mSurfaceViewOther?.setZOrderMediaOverlay(false)
            mSurfaceViewMine?.setZOrderMediaOverlay(true)
        }
    }

    /**
     * Whatever the parameter names say, the first container receives mSurfaceViewOther and the
     * second mSurfaceViewMine. Both targets and each renderer's current parent are emptied first.
     * With mSwitchSurface false the remote renderer is ordered on top.
     */
    private fun addSurfaceToGroup(flSurfaceViewMine: FrameLayout?, flSurfaceViewOther: FrameLayout?) {
        flSurfaceViewMine?.removeAllViews()
        flSurfaceViewOther?.removeAllViews()
        mSurfaceViewOther?.let {
            if (it.parent != null && it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeAllViews()
            }
            it.setZOrderOnTop(if (mSwitchSurface) false else true)
            it.setZOrderMediaOverlay(if (mSwitchSurface) false else true)
            flSurfaceViewMine?.addView(it)
        }

        mSurfaceViewMine?.let {
            if (it.parent != null && it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeAllViews()
            }
            it.setZOrderOnTop(if (mSwitchSurface) true else false)
            it.setZOrderMediaOverlay(if (mSwitchSurface) true else false)
            flSurfaceViewOther?.addView(it)
        }
    }

    /**
     * If the user accepts the popup, permission is requested or used. If they decline, the window
     * is closed only when restart is true; with restart false a decline does nothing.
     */
    private fun showFloatWindow(activity: Activity, restart: Boolean) {
        mFloatPopupView = showFloatPermissionPopup(activity) {
            if (restart || it) {
                if (it) {
                    applyOverlayPermission {
                        if (it) {
                            openFloat()
                        } else {
                            closeFloatWindow(false)
                        }
                    }
                } else {
                    closeFloatWindow(false)
                }
            }
        }
    }

    /**
     *
     * 初始化AgoraEngine、本地视频并检测网络
     */
    private fun initAgoraEngineAndJoinChannel() {
        // All of this runs before joinChannel, so the preview and the probe start while the call
        // is still ringing.
        initializeAgoraEngine()
        setupLocalVideo()
        checkVideoTalkNetStatus()
    }

    private fun setupLocalVideo() {
        // The local renderer goes into the small container with setZOrderMediaOverlay(true) so it
        // sits above the remote one; uid 0 in the canvas means the local user.
        mSurfaceViewMine = RtcEngine.CreateRendererView(baseContext)
        mSurfaceViewMine?.setZOrderMediaOverlay(true)
        mSurfaceViewMine?.let {
            fl_surface_view_mine?.addView(it)
        }
        mRtcEngine.setupLocalVideo(VideoCanvas(mSurfaceViewMine, VideoCanvas.RENDER_MODE_HIDDEN, 0))
        mRtcEngine.startPreview()
    }

    private fun checkVideoTalkNetStatus() {
        // Probes both directions with the given expected bitrates; results arrive through
        // onLastmileQuality and onLastmileProbeResult.
        val config = LastmileProbeConfig()
        config.probeUplink = true
        config.probeDownlink = true
        config.expectedUplinkBitrate = 5000
        config.expectedDownlinkBitrate = 5000
        mRtcEngine.startLastmileProbeTest(config)
    }


    private fun initializeAgoraEngine() {
        // The engine reports to mRtcEventHandler and encodes 960x720 at 30 fps with the standard
        // bitrate in fixed portrait.
        mRtcEngine = RtcEngine.create(baseContext, "YOUR_AGORA_APP_ID", mRtcEventHandler)
        mRtcEngine.enableVideo()
        mRtcEngine.setVideoEncoderConfiguration(VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_960x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT))
    }

    fun handleVideoTalkQuality(quality: Int, talking: Boolean) {
        // Before the call every level gets a label. During the call, levels 1, 2 and 8 and unknown
        // values fall to txt_quality_empty. Example: quality 2 with talking = true gives the empty
        // text; quality 4 gives txt_quality_bad either way.
        val description: Int = when {
            quality == 1 && !talking -> R.string.txt_quality_excellent
            quality == 2 && !talking -> R.string.txt_quality_good
            quality == 3 -> R.string.txt_quality_poor
            quality == 4 -> R.string.txt_quality_bad
            quality == 5 -> R.string.txt_quality_vbad
            quality == 6 -> R.string.txt_quality_down
            quality == 8 && !talking -> R.string.txt_quality_detecting
            !talking -> R.string.txt_quality_unknown
            else -> R.string.txt_quality_empty
        }
        // The label is made visible on every update, so onNetworkQuality brings it back after the
        // probe result hid it.
        tv_talk_quality_des.visibility = View.VISIBLE
        tv_talk_quality_des.setText(description)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtmCallEvent(callEvent: EventRtmCall) {
        // Each event goes to its base-class handler with mUserId. Remote cancel and local refuse
        // show a tip that ends the call three seconds later. Local failure shows its tip without
        // ending the call, and remote failure ends it at once.
        when (callEvent.type) {
            RtmConstant.onRemoteInvitationCanceled -> {
                //对方取消呼叫
                "对方已取消通话".showTipMessage()
                remoteInvitationCanceled(mUserId)

            }
            RtmConstant.onRemoteInvitationRefused -> {
                //已拒绝对方来电
                remoteInvitationRefused(mUserId)
            }
            RtmConstant.onLocalInvitationFailure -> {
                //呼叫对方失败
                getString(R.string.txt_mobile_not_inside).showTipMessage(false)
                localInvitationFailure(mUserId)

            }
            RtmConstant.onLocalInvitationRefused -> {
                //对方正忙
                "对方正忙".showTipMessage()
                localInvitationRefused(mUserId)

            }
            RtmConstant.onLocalInvitationCanceled -> {
                //已主动取消通话
                localInvitationCanceled(mUserId)
            }
            RtmConstant.onRemoteInvitationFailure -> {
                //远程邀请失败
                remoteInvitationFailure(mUserId)
                runOnUiThread {
                    endCall()
                }
            }
            RtmConstant.onLocalInvitationAccepted -> {
                //对方接听通话
                localInvitationAccepted(mUserId)
            }
            RtmConstant.onRemoteInvitationAccepted -> {
                //远程邀请接受
                remoteInvitationAccepted(mUserId)

            }
            RtmConstant.onLocalInvitationReceivedByPeer -> {
                //呼叫对方成功，等待对方接听

                localInvitationReceivedByPeer(mUserId)

            }


        }

    }

    /**
     * With complete, endCall runs 3000 ms later, posted through the hang-up title view, unless the
     * call has already ended by then.
     */
    private fun String.showTipMessage(complete: Boolean = true) {
        showCenterToast(this)
        if (complete) {
            tv_hang_up_title.postDelayed({
                // Skips the end when hang-up already ran in the meantime, which keeps endCall from
                // running twice.
                if (!mVideoTalkComplete) {
                    endCall()
                }
            }, 3000)
        }


    }


    /**
     * Accepts the invitation stored in BaseApplication. With none stored nothing happens, and on
     * failure only a log is written; in both cases the answer button stays disabled from
     * acceptVideoTalk.
     */
    private fun acceptRemoteInvitation() {
        val remoteInvitation = BaseApplication.getInstance().remoteInvitation
        remoteInvitation?.let {
            ChatManager.instance.getRtmClient()?.rtmCallManager?.acceptRemoteInvitation(remoteInvitation, object : ResultCallback<Void> {
                override fun onSuccess(p0: Void?) {
                    loge("接听成功")
                    enableAnswer(true)
                    SoundPoolUtil.cancel()
                    SoundPoolUtil.release()
                }

                override fun onFailure(p0: ErrorInfo?) {
                    loge("接听失败=${p0?.errorDescription}")
                }
            })
        }
    }
}
