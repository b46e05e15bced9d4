/*
 * Runs one audio or video call screen on top of an RTC engine, driven by call-signaling events
 * from EventBus and by a server API. The companion's action picks the concrete subclass from the
 * call type, then either starts it or hands its intent to a notification. initView reads the
 * extras, enters CALLING, obtains permissions and starts the engine. Signaling events then move
 * the screen through ViewMode via switchView, where each step pairs abstract UI hooks with
 * countdown timers. Accepted invitations lead to joinChannel and a repeating token refresh, and a
 * FloatView can replace the screen while the call continues in the background.
 */
package com.syratro.android.ui.activity.call

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.WindowManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.agora.rtc.RtcBasedActivity
import com.syratro.android.agora.rtc.RtcEngineManager
import com.syratro.android.agora.rtm.RtmConstant
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.tttcallback.CallAcceptInfo
import com.syratro.android.entity.CallUserInfo
import com.syratro.android.entity.chat.CustomMsgData
import com.syratro.android.entity.event.EventRTCKickout
import com.syratro.android.entity.event.EventRtmCall
import com.syratro.android.manager.CallManager
import com.syratro.android.manager.NotificationManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.popup.FreeEndPopup
import com.syratro.android.ui.popup.TipsPopup
import com.syratro.android.ui.view.FloatView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.PermissionUtil
import com.syratro.android.utils.SoundPoolUtil
import com.syratro.android.utils.SystemHelper
import com.syratro.android.utils.TimeUtil
import com.syratro.android.utils.WindowPermissionCheck
import com.syratro.android.utils.countDown
import com.syratro.android.utils.countDownRequest
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.loge
import com.syratro.android.utils.logd
import com.syratro.android.utils.postDelayed
import com.syratro.android.utils.sendImCustomMessage
import com.syratro.android.utils.setTopApp
import com.syratro.android.utils.showCenterLongToast
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showConfirm
import com.syratro.android.utils.showGiftPopup
import com.syratro.android.utils.showPopup
import com.syratro.android.utils.showRechargeCoin
import com.syratro.android.utils.progress.ObserverResponseListener

import io.agora.rtc.Constants
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses supply the engine setup, the remote audio and video views, the float window and the
 * UI for each ViewMode. This base class owns the timers, the sounds, the signaling reactions and
 * the hang-up sequence.
 */
abstract class CallActivity : RtcBasedActivity(), Utils.OnAppStatusChangedListener {

    companion object {
        private const val EXTRA_CALL_USER = "EXTRA_CALL_USER"
        private const val EXTRA_CALL_IS_CALLEE = "EXTRA_CALL_IS_CALLEE"
        private const val EXTRA_CALL_TYPE = "EXTRA_CALL_TYPE"
        private const val EXTRA_CALL_IS_LOCAL = "EXTRA_CALL_IS_LOCAL"
        private const val EXTRA_CALL_IS_PAY_USER = "EXTRA_CALL_IS_PAY_USER"
        private const val EXTRA_CALL_AMOUNT = "EXTRA_CALL_AMOUNT"
        private const val TAG = "CallActivity"

        /**
         * Builds the call intent and shows it right away when the app is in the foreground, or
         * through a call notification otherwise. The default arguments describe a non-local call
         * with no payment check.
         */
        fun action(callUserInfo: CallUserInfo, isCallee: Boolean, callType: CallManager.CallType, isLocal: Boolean = false,
                   isPayUser: Boolean = false, amount: Int = 0) =
                logd(TAG, "action: $isCallee, $callType, $callUserInfo").run {
                    EventBus.getDefault().post(EventRtmCall(255))
                    SystemHelper.wakeUpAndUnlock() // 唤醒屏幕
                    // Video calls open VideoCallTiActivity and every other call type opens
                    // AudioCallActivity, so both must extend this class and read the same extras.
                    val intent = Intent(context, if (callType.isVideo) VideoCallTiActivity::class.java else AudioCallActivity::class.java)
                            .putExtra(EXTRA_CALL_USER, callUserInfo)
                            .putExtra(EXTRA_CALL_IS_CALLEE, isCallee)
                            .putExtra(EXTRA_CALL_TYPE, callType)
                            .putExtra(EXTRA_CALL_IS_LOCAL, isLocal)
                            .putExtra(EXTRA_CALL_IS_PAY_USER, isPayUser)
                            .putExtra(EXTRA_CALL_AMOUNT, amount)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Sets the loader used to unmarshal the Parcelable CallUserInfo extra when the
                    // receiving screen reads it back.
                    intent.setExtrasClassLoader(CallUserInfo::class.java.classLoader)
                    // In the background the intent is not started here; NotificationManager
                    // receives it together with the caller and the call type.
                    if (AppUtils.isAppForeground())
                        actionIntent(intent)
                    else
                        NotificationManager.instance.notifyCall(callUserInfo, callType, intent)
                }

        /**
         * Top activity from before the call screen opened. The no-funds and free-call popups in
         * timedRequestToken and onRemoteInvitationAccepted are shown over it rather than over this
         * screen.
         */
        internal var mLastActivity: Activity? = null
        private var mLastRemoteVideoState = Constants.REMOTE_VIDEO_STATE_STOPPED

        /**
         * The top activity is captured before startActivity, so it refers to the screen the call
         * was launched from and not to the new call screen.
         */
        fun actionIntent(intent: Intent) {
            mLastActivity = ActivityUtils.getTopActivity()
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Each mode maps to exactly one switchViewTo step in switchView, and viewMode always holds the
     * last mode passed there.
     */
    enum class ViewMode(val value: Int) {
        CALLING(1),
        ACCEPTING(2),
        ACCEPTED(3),
        BE_HANG_UP(4),
        HANG_UP(5);
    }

    /**
     * The tag goes into the JSON extension of the call-log message, and the text becomes the
     * message body when no connected time was counted. Both are read once, when the enum class is
     * first initialized.
     */
    enum class FinishType(val value: Int, val tag: String, val text: String) {
        LOCAL_CANCELED(1, "LocalCanceled", getKtString(R.string.string_cancelled)),
        REMOTE_REFUSED(2, "RemoteRefused", getKtString(R.string.rejected)),
        HANG_UP(4, "HangUp", getKtString(R.string.hung_up));
    }

    /**
     * Both lateinit properties are set in initView, so anything that runs before initView and
     * reads them throws.
     */
    lateinit var callUserInfo: CallUserInfo
    lateinit var callType: CallManager.CallType
    var isCallee = false

    /**
     * Only isNoFunds reads these two values; they come from the launch extras and cannot be
     * changed from outside.
     */
    var isPayUser = false
        private set
    var amount = 0
        private set
    /**
     * When true, accept skips permissions and signaling and goes straight to acceptLocal.
     */
    var mIsLocal = false

    /**
     * Disposable of the periodic token refresh; timedRequestToken replaces it and
     * clearTokenRequester cancels it.
     */
    private var mTokenRequester: Disposable? = null
    /**
     * Holds the single active screen countdown, so each showTimerTo step clears it before starting
     * a new one.
     */
    private var mTimer: Disposable? = null
    /**
     * Refresh interval in seconds that was last scheduled. It starts at 60 until joinChannel
     * stores the server's timeout_seconds, and timedRequestToken compares it with each new
     * response.
     */
    internal var mLastTokenRequestSeconds = 60
    /**
     * Connected seconds as counted by the accepted-state timer. sendCallLog and CallManager.hangUp
     * read it when the call ends.
     */
    var duration: Long = 0L
    var viewMode: ViewMode = ViewMode.CALLING
    // 通话记录时记录状态
    private var mFinishType = FinishType.HANG_UP
    /**
     * The getter ignores the stored value and asks UserDao on every read.
     */
    var isFemale: Boolean = false
        get() = UserDao.isGirl()

    /**
     * FLAG_SECURE keeps the call window out of screenshots, screen recordings and non-secure
     * displays.
     */
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).also {
        // 是否允许截屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Extras are read before switchView(CALLING) because playTone checks isCallee and the timers
     * need callType.
     */
    override fun initView() {
        callType = intent.getSerializableExtra(EXTRA_CALL_TYPE) as CallManager.CallType
        callUserInfo = intent.getParcelableExtra(EXTRA_CALL_USER)
        isCallee = intent.getBooleanExtra(EXTRA_CALL_IS_CALLEE, false)
        mIsLocal = intent.getBooleanExtra(EXTRA_CALL_IS_LOCAL, false)
        isPayUser = intent.getBooleanExtra(EXTRA_CALL_IS_PAY_USER, false)
        amount = intent.getIntExtra(EXTRA_CALL_AMOUNT, 0)
        // Reset here so a video state left over from a previous call screen cannot block
        // setupRemoteVideo.
        mLastRemoteVideoState = Constants.REMOTE_VIDEO_STATE_STOPPED
        // onDestroy unregisters the same listener.
        AppUtils.registerAppStatusChangedListener(this)
        // CALLING starts the ringtone and the 60-second unanswered countdown before the engine
        // exists, so that countdown also runs while permission is pending.
        switchView(ViewMode.CALLING)
        requestPermissionAndInitEngine()
        initListeners()
    }

    /**
     * With permission the engine starts at once. Otherwise the system request runs, and only a
     * full grant reaches initEngine.
     */
    private fun requestPermissionAndInitEngine() {
        if (PermissionUtil.isGrantedCall()) {
            initEngine()
        } else {
            PermissionUtil.requestCall(this) { allGranted ->
                if (allGranted) {
                    // runOnUiThread keeps initEngine on the main thread, whichever thread delivers
                    // the permission result.
                    runOnUiThread { initEngine() }
                } else {
                    // A denial only shows a toast: the screen stays in CALLING until its countdown
                    // calls hangUp.
                    showCenterToast(getString(R.string.agree_authorization_video_call))
                }
            }
        }
    }

    /**
     * viewMode is assigned before dispatch, so the UI hooks already see the new mode. Callers on
     * other threads wrap this call in runOnUiThread.
     */
    protected fun switchView(viewMode: ViewMode): Unit = viewMode.run {
        this@CallActivity.viewMode = viewMode
        when (viewMode) {
            CallActivity.ViewMode.ACCEPTED -> switchViewToAccepted()
            CallActivity.ViewMode.CALLING -> switchViewToCalling()
            CallActivity.ViewMode.BE_HANG_UP -> switchViewToBeHangUp()
            CallActivity.ViewMode.HANG_UP -> switchViewToHangUp()
            CallActivity.ViewMode.ACCEPTING -> switchViewToAccepting()
        }
    }

    /**
     * ACCEPTING changes only the UI and leaves mTimer alone. The 60-second calling countdown
     * therefore keeps running, and can still hang up, until onUserJoined switches to ACCEPTED.
     */
    fun switchViewToAccepting() = showAcceptingUI()

    /**
     * The UI is shown first, then the calling countdown is replaced by the talk timer that fills
     * duration.
     */
    private fun switchViewToAccepted() {
        showAcceptedUI()
        showTimerToAccepted()
    }

    private fun switchViewToCalling() {
        playTone()
        showCallingUI()
        showTimerToCalling()
    }

    /**
     * Stops the screen timer and the token refresh and shows the hanging-up text. It neither stops
     * sounds nor finishes the activity.
     */
    private fun switchViewToBeHangUp() {
        showBeHangUpUI()
        clearTimer()
        clearTokenRequester()
        setTimerText(getString(R.string.hanging_up))
    }

    private fun switchViewToHangUp() {
        showHangUpUI()
        setTimerText(getString(R.string.hung_up))
        // This one-step countdown is not stored in mTimer, so clearTimer cannot cancel it. finish
        // runs once its callback reports zero remaining.
        countDown(1, true, callBack = {
            if (it <= 0) finish()
        })
    }

    /**
     * Disposes and forgets the timer only if it is still live; an already disposed timer stays
     * referenced until it is replaced.
     */
    private fun clearTimer() = mTimer?.let {
        if (!it.isDisposed) {
            mTimer?.dispose()
            mTimer = null
        }
    }

    /**
     * The callback gets the seconds left. With 45 left, the text shows 45 in the auto-hang-up
     * message; at 0 it shows the not-connected text and calls hangUp.
     */
    private fun showTimerToCalling() {
        clearTimer()
        mTimer = countDown(60, true, callBack = {
            runOnUiThread {
                if (it > 0) {
                    setTimerText(String.format(getString(R.string.missed_hang_up_automatically), it.toString()))
                } else {
                    setTimerText(getString(R.string.user_not_connected))
                    hangUp()
                }
            }
        })
    }

    private fun showTimerToAccepted() {
        clearTimer()
        // Experience calls allow a fixed 60 seconds and count duration as the elapsed part. With
        // 45 left, duration is 15; at zero, duration is set to 60 and the call is hung up.
        if (callType.isExp) {
            mTimer = countDown(60, true, callBack = {
                if (it > 0) {
                    setTimerText(String.format(getString(R.string.end_of_experience_time), it.toString()))
                    duration = 60 - it
                } else {
                    setTimerText(getString(R.string.experience_time_has_ended))
                    duration = 60L
                    hangUp()
                }
            })
        } else {
            // Other calls count upward with no limit, and duration follows the count. At 75 the
            // text shows TimeUtil's format of 75000 ms.
            mTimer = countDown(0, false, callBack = {
                duration = it
                setTimerText(TimeUtil.getTimeSmartFormat(it * DateUtils.SECOND_IN_MILLIS))
            })
        }
    }

    /**
     * With overlay permission the float window opens at once. Without it, only the system request
     * is launched, and its result arrives later through onActivityResult and
     * mWindowPermissionListener rather than through this lambda.
     */
    protected fun requestAndOpenFloatWindowPermission() =
            applyOverlayPermission { g -> if (g) switchFloatWindow() else closeFloatWindow(false) }

    /**
     * The gift popup gets the peer id and 2 for video or 3 for audio. Its callback returns true
     * only when switchFloatWindow ran; otherwise it asks whether to request overlay permission and
     * returns false.
     */
    protected fun showGiftBox() = showGiftPopup(this, callUserInfo.id,
            if (callType.isVideo) 2 else 3) {
        return@showGiftPopup if (WindowPermissionCheck.checkPermission(this@CallActivity)) {
            switchFloatWindow()
            true
        } else {
            showConfirm(this@CallActivity,
                    getString(R.string.open_application_floating_window),
                    callBack = {
                        if (it) {
                            requestAndOpenFloatWindowPermission()
                        }
                    })
            false
        }
    }

    /**
     * Only the caller side writes the call log into the chat, so one call produces one log
     * message. Exceptions are caught and logged, so hangUp continues.
     */
    private fun sendCallLog() {
        if (isCallee) return
        try {
            val callType = if (callType.isVideo) "Video" else "Audio"
            val ext = GsonUtils.toJson(CustomMsgData(callType, duration, mFinishType.tag))
            // With duration 75 the body is the duration label followed by the formatted 75000 ms.
            // With duration 0 it is the FinishType text, such as the rejected string after a
            // refusal.
            sendImCustomMessage(callUserInfo.id, callUserInfo.nick_name, "CALL",
                    if (duration > 0)
                        "${getString(R.string.call_duration)}${TimeUtil.getTimeSmartFormat((duration * DateUtils.SECOND_IN_MILLIS))}"
                    else
                        mFinishType.text,
                    ext)
        } catch (e: Exception) {
            e.printStackTrace()
            loge(TAG, "sendCallLog.error", e)
        }
    }

    /**
     * Any ringtone is stopped first so the one-shot break sound plays alone.
     */
    private fun playCallBreak() {
        stopSound()
        SoundPoolUtil.play(R.raw.call_break, false)
    }

    /**
     * The ringtone loops until stopSound runs, which happens in joinChannel, in playCallBreak and
     * in onDestroy. Only the callee also gets vibration.
     */
    private fun playTone() {
        stopSound()
        SoundPoolUtil.play(R.raw.call_tone, true)
        if (isCallee) {
            SoundPoolUtil.vibrate()
        }
    }

    private fun stopSound() {
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
    }

    /**
     * When isFinish is true the call is hung up two seconds after the toast. hangUp's isHungUp
     * guard makes the call a no-op if the call has already ended.
     */
    private fun showTipMessage(tipMessage: String, isFinish: Boolean = true) {
        showCenterLongToast(tipMessage)
        if (isFinish) {
            postDelayed({ -> hangUp() }, 2000)
        }
    }

    /**
     * The order is: local calls, then permission, then balance, then CallManager.accept. Success
     * only moves to ACCEPTING; the channel is joined separately, when the
     * onRemoteInvitationAccepted event's request returns accept info.
     */
    fun accept() {
        if (mIsLocal) {
            acceptLocal()
            return
        }
        if (PermissionUtil.isGrantedCall()) {
            if (isNoFunds()) {
                FreeEndPopup.showForNoFunds(this) {
                    hangUp()
                }
                return
            }
            CallManager.accept {
                if (it) {
                    switchView(ViewMode.ACCEPTING)
                } else {
                    hangUp()
                }
            }
        } else {
            // Without call permission, confirming re-runs the permission request and engine start,
            // and the user then has to press accept again.
            showConfirm(this@CallActivity,
                    getString(R.string.agree_authorization_video_call),
                    callBack = {
                        if (it) {
                            requestPermissionAndInitEngine()
                        }
                    })
        }
    }

    /**
     * Checks the balance only for paying users with a positive price. For example, isPayUser true
     * with amount 30 and balance 20 gives true, while amount 0 always gives false.
     */
    fun isNoFunds(): Boolean {
        return if (isPayUser && amount > 0) {
            val user = UserDao.loginUserInfo()
            user?.balance!! < amount
        } else {
            false
        }
    }

    /**
     * A local call is never joined: accepting only shows the one-minute shortage popup, which
     * hangs up from its callback.
     */
    private fun acceptLocal() {
        FreeEndPopup.showForNoFunds(this, getString(R.string.insufficient_one_minute)) {
            hangUp()
        }
    }

    /**
     * Returns early once CallManager reports the call hung up, so repeated triggers from timers,
     * events and popups end the call only once. The log is sent before CallManager.hangUp so it
     * uses the duration and finish type from this moment.
     */
    fun hangUp() {
        if (CallManager.isHungUp) {
            return
        }

        sendCallLog()

        setTopApp()
        playCallBreak()
        CallManager.hangUp(duration)

        // hangUp is reached from RTC, timer and popup callbacks, so the view switch is posted to
        // the main thread. Leaving the channel happens right after, without waiting for the
        // switch.
        runOnUiThread {
            switchView(ViewMode.HANG_UP)
        }

        leaveChannel()
    }

    /**
     * Same pattern as clearTimer: only a live requester is disposed and cleared.
     */
    internal fun clearTokenRequester() {
        mTokenRequester?.apply {
            if (!isDisposed) {
                mTokenRequester?.dispose()
                mTokenRequester = null
            }
        }
    }

    /**
     * Schedules invitationRefreshToken through countDownRequest, passing seconds as both timing
     * arguments, after cancelling any earlier schedule so that only one refresh chain exists.
     */
    protected fun timedRequestToken(seconds: Long) {
        logd(TAG, "timedRequestToken")
        clearTokenRequester()
        mTokenRequester = countDownRequest(seconds, seconds, Api.getApiService().invitationRefreshToken()) { code, response, _ ->
            logd(TAG, "timedRequestToken.Success: $code, ${response!!.data}")
            // Codes other than the three handled here are ignored, and the current schedule keeps
            // running.
            when (code) {
                0 -> {
                    // If the server returns a timeout different from the stored one, the running
                    // schedule is dropped. After the token is renewed, it is rebuilt with the new
                    // interval: for example, stored 60 and returned 30 leads to
                    // timedRequestToken(30).
                    if ((mLastTokenRequestSeconds != response.data?.timeout_seconds)) {
                        logd(TAG, "timedRequestToken.Success -> clearTokenRequester")
                        clearTokenRequester()
                    }
                    // When next_refresh_token is below 1, a recharge prompt appears, but the
                    // returned token is still renewed.
                    if (response.data?.next_refresh_token!! < 1) {
                        showPopup(this@CallActivity, TipsPopup(this@CallActivity,
                                TipsPopup.Body(getString(R.string.insufficient_balance), getString(R.string.interrupted_recharge), getString(R.string.to_recharge)),
                                mCallBack = {
                                    showRechargeCoin(this@CallActivity)
                                })).toggle()
                    }
                    logd(TAG, "timedRequestToken.Success -> renewToken")
                    RtcEngineManager.instance.renewToken(response.data!!.token)

                    if ((mLastTokenRequestSeconds != response.data?.timeout_seconds)) {
                        logd(TAG, "timedRequestToken.Success -> Re timedRequestToken")
                        timedRequestToken(response.data!!.timeout_seconds.toLong())
                    }
                }
                // Code 90001 hangs up and shows the no-funds popup over mLastActivity with an
                // empty callback.
                90001 -> {
                    hangUp()
                    FreeEndPopup.showForNoFunds(mLastActivity!!) {
                    }
                }
                // Code 90011 shows the free-call popup only when free_call_used is set, then
                // always shows the server message.
                90011 -> {
                    if (response.data.free_call_used) {
                        FreeEndPopup.showForFreeCall(mLastActivity!!) {
                        }
                    }
                    showCenterLongToast(response.message)
                }
            }
        }
    }

    /**
     * Ringing stops when a channel is joined. The server's timeout seeds both
     * mLastTokenRequestSeconds and the first refresh interval.
     */
    private fun joinChannel(acceptInfo: CallAcceptInfo) {
        stopSound()
        mLastTokenRequestSeconds = acceptInfo.timeout_seconds
        // This side joins with its own user id as the RTC uid. onUserJoined matches the peer the
        // same way, by comparing uid with callUserInfo.id.
        rtcEngineManager.joinChannel(acceptInfo.token, acceptInfo.channel_id, UserDao.userId)
        timedRequestToken(acceptInfo.timeout_seconds.toLong())
    }

    private fun leaveChannel() = rtcEngine.leaveChannel()

    /**
     * Joining only logs; the screen changes when the peer's onUserJoined arrives.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) = logd(TAG, "onJoinChannelSuccess: $channel, $uid, $elapsed")

    /**
     * Any peer leaving ends the call; a dropped connection also shows a toast first.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        logd(TAG, "onUserOffline: $uid, $reason")
        if (reason == Constants.USER_OFFLINE_DROPPED) {
            showCenterLongToast(getString(R.string.user_dropped_disconnected))
        }

        hangUp()
    }

    /**
     * Joins by uids other than the peer's are ignored, so only the expected peer can move the
     * screen to ACCEPTED.
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {
        logd(TAG, "onUserJoined: $uid, $elapsed")
        if (uid == callUserInfo.id) {
            runOnUiThread {
                switchView(ViewMode.ACCEPTED)
            }
        }
    }

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        logd(TAG, "onRemoteVideoStateChanged: $uid, $state, $reason, $elapsed, $mLastRemoteVideoState")
        // The remote view is set up when decoding starts, but not when it resumes from FROZEN, so
        // a frozen stream keeps its existing view. mLastRemoteVideoState lives in the companion
        // object and is reset in initView for each new call screen.
        if (state == Constants.REMOTE_VIDEO_STATE_DECODING && mLastRemoteVideoState != Constants.REMOTE_VIDEO_STATE_FROZEN) {
            runOnUiThread { setupRemoteVideo(uid) }
        }
        mLastRemoteVideoState = state
    }

    /**
     * Unlike video, every switch to decoding calls setupRemoteAudio again, with no check of the
     * previous state.
     */
    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        logd(TAG, "onRemoteAudioStateChanged: $uid, $state, $reason, $elapsed")
        if (state == Constants.REMOTE_AUDIO_STATE_DECODING) {
            runOnUiThread { setupRemoteAudio(uid) }
        }
    }

    protected abstract fun setupRemoteVideo(userId: Int)
    protected abstract fun setupRemoteAudio(userId: Int)

    /**
     * Connection problems only show toasts here. The call ends through onUserOffline, kickout or
     * the timers.
     */
    override fun onConnectionLost() {
        logd(TAG, "onConnectionLost")
        showCenterToast(getString(R.string.network_connection_interrupted))
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        logd(TAG, "onConnectionStateChanged: $state, $reason")
        when (state) {
            Constants.CONNECTION_STATE_CONNECTING -> showCenterToast(getString(R.string.network_connecting))
            Constants.CONNECTION_STATE_CONNECTED -> showCenterToast(getString(R.string.network_connected))
            Constants.CONNECTION_STATE_RECONNECTING -> showCenterToast(getString(R.string.network_re_connecting))
            Constants.CONNECTION_STATE_FAILED -> showCenterToast(getString(R.string.network_connection_failed))
            Constants.CONNECTION_STATE_DISCONNECTED -> showCenterToast(getString(R.string.network_connection_disconnect))
        }
    }

    override fun useEventBus() = true

    override fun getTranslucentStatus() = true

    /**
     * While the float window is showing the call is meant to continue, so the timers, sounds and
     * CallManager state are left alone. The app-status listener is removed in both cases.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppUtils.unregisterAppStatusChangedListener(this)
        if (!inFloatWindow) {
            clearTokenRequester()
            clearTimer()
            stopSound()
            CallManager.hangUp()
        }
    }

    /**
     * A kickout event ends the call through the normal hangUp sequence.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRTCKickout(event: EventRTCKickout) {
        hangUp()
    }

    /**
     * mFinishType is set before the handler that may end the call, so sendCallLog already sees the
     * refusal or cancellation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtmCallEvent(callEvent: EventRtmCall) {
        when (callEvent.type) {
            RtmConstant.onLocalInvitationReceivedByPeer -> {
                onLocalInvitationReceivedByPeer()
                showTipMessage(getString(R.string.other_side_party_is_ringing), false)
            }
            RtmConstant.onLocalInvitationAccepted -> {
                onLocalInvitationAccepted()
            }
            RtmConstant.onLocalInvitationRefused -> {
                mFinishType = FinishType.REMOTE_REFUSED
                onLocalInvitationRefused()
                // A refusal of our invitation uses the server's reason when present and hangs up
                // two seconds later.
                showTipMessage(callEvent.reason
                        ?: getString(R.string.other_side_party_is_busy), isFinish = true)
            }
            RtmConstant.onLocalInvitationFailure -> {
                onLocalInvitationFailure()
                showTipMessage(getString(R.string.call_error))
            }
            RtmConstant.onLocalInvitationCanceled -> {
                mFinishType = FinishType.LOCAL_CANCELED
                onLocalInvitationCanceled()
                // A local cancel only shows a toast, with no delayed hangUp scheduled.
                showTipMessage(getString(R.string.string_cancelled), isFinish = false)
            }
            RtmConstant.onRemoteInvitationAccepted -> {
                onRemoteInvitationAccepted()
            }
            RtmConstant.onRemoteInvitationRefused -> {
                mFinishType = FinishType.REMOTE_REFUSED
                onRemoteInvitationRefused()
                showTipMessage(getString(R.string.rejected), false)
            }
            RtmConstant.onRemoteInvitationFailure -> {
                onRemoteInvitationFailure()
                showTipMessage(getString(R.string.call_error))
            }
            // A remote cancel hangs up at once. The delayed hangUp from showTipMessage then
            // returns early through the isHungUp guard.
            RtmConstant.onRemoteInvitationCanceled -> {
                mFinishType = FinishType.LOCAL_CANCELED
                hangUp()
                onRemoteInvitationCanceled()
                showTipMessage(getString(R.string.other_side_cancel_call))
            }
            else -> {
            }
        }
    }

    /**
     * The caller side gets its channel, token and refresh interval here and joins the channel. If
     * the request errors, it is only logged, and the 60-second calling countdown stays the path
     * that ends the call.
     */
    private fun onLocalInvitationAccepted() = Api.getBaseModel().subscribe(this, Api.getApiService().localInvitationAccepted(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<CallAcceptInfo>> {
                override fun onNext(t: BaseResponse<CallAcceptInfo>) {
                    logd(TAG, "localInvitationAccepted: ${callUserInfo.id}: ${t.data}")
                    if (t.isOk() && (t.data != null)) {
                        joinChannel(t.data!!)
                    } else {
                        showCenterToast(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "localInvitationAccepted.Error: ${callUserInfo.id}: ${e?.localizedMessage}")
                }
            })

    /**
     * Like the other report requests below, except remoteInvitationAccepted, this sends the peer
     * id as a string and only logs the reply; nothing in the call flow waits for it.
     */
    private fun onLocalInvitationCanceled() = Api.getBaseModel().subscribe(this, Api.getApiService().localInvitationCanceled(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                    logd(TAG, "localInvitationCanceled: ${callUserInfo.id}: ${t.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "localInvitationCanceled.Error: ${callUserInfo.id}: ${e?.localizedMessage}")
                }
            })

    private fun onLocalInvitationFailure() = Api.getBaseModel().subscribe(this, Api.getApiService().localInvitationFailure(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                    logd(TAG, "localInvitationFailure: ${callUserInfo.id}: ${t.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "localInvitationFailure.Error: ${callUserInfo.id}: ${e?.localizedMessage}")
                }
            })

    private fun onLocalInvitationReceivedByPeer() = Api.getBaseModel().subscribe(this, Api.getApiService().localInvitationReceivedByPeer(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                    logd(TAG, "localInvitationReceivedByPeer RESULT${t.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "localInvitationReceivedByPeer.Error: ${callUserInfo.id}: ${e?.localizedMessage}")
                }
            })

    private fun onLocalInvitationRefused() = Api.getBaseModel().subscribe(this, Api.getApiService().localInvitationRefused(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                    logd(TAG, "localInvitationRefused: ${callUserInfo.id}: ${t.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "localInvitationRefused.Error: ${callUserInfo.id}: ${e?.localizedMessage}")
                }
            })

    /**
     * The callee-side counterpart of onLocalInvitationAccepted. It joins on success, and on code
     * 90001 it hangs up and shows the no-funds popup over mLastActivity.
     */
    private fun onRemoteInvitationAccepted() = Api.getBaseModel().subscribe(this, Api.getApiService().remoteInvitationAccepted(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<CallAcceptInfo>> {
                override fun onNext(t: BaseResponse<CallAcceptInfo>) {
                    loge("remoteInvitationAccepted: ${callUserInfo.id}: ${t.data}")
                    if (t.isOk() && (t.data != null)) {
                        joinChannel(t.data!!)
                    } else if (t.code == 90001) {
                        hangUp()
                        FreeEndPopup.showForNoFunds(mLastActivity!!) {
                        }
                    } else {
                        showCenterToast(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge("remoteInvitationAccepted.Error: ${callUserInfo.id}: ${e?.localizedMessage}")
                }
            })

    private fun onRemoteInvitationCanceled() = Api.getBaseModel().subscribe(this, Api.getApiService().remoteInvitationCanceled(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                    logd(TAG, "remoteInvitationCanceled: ${callUserInfo.id}: ${t.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "remoteInvitationCanceled.Error: ${callUserInfo.id}:${e?.localizedMessage}")
                }
            })

    private fun onRemoteInvitationFailure() = Api.getBaseModel().subscribe(this, Api.getApiService().remoteInvitationFailure(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                    logd(TAG, "remoteInvitationFailure: ${callUserInfo.id}: ${t.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "remoteInvitationFailure.Error: ${callUserInfo.id}: ${e?.localizedMessage}")
                }
            })

    private fun onRemoteInvitationRefused() = Api.getBaseModel().subscribe(this, Api.getApiService().remoteInvitationRefused(callUserInfo.id.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                    logd(TAG, "remoteInvitationRefused: ${callUserInfo.id}: ${t.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "remoteInvitationRefused.Error: ${callUserInfo.id}: ${e?.localizedMessage}")
                }
            })

    /**
     * Sends the current duration to invitationHangUp and logs whatever comes back.
     */
    private fun onHangUp() = Api.getBaseModel().subscribe(this, Api.getApiService().invitationHangUp(duration),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>) {
                    loge("onHangUp: $duration: ${t.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge("onHangUp.Error: $duration: ${e?.localizedMessage}")
                }
            })

    /**
     * The call screen class that closeFloatWindow starts again when the float window goes away.
     */
    protected abstract val activityClass: Class<*>
    /**
     * Derived on every read: true only when a FloatView exists and is currently shown. onDestroy
     * relies on it to decide whether the call survives.
     */
    var inFloatWindow: Boolean = false
        get() = mFloatWindow != null && mFloatWindow!!.isShown()
    protected var mFloatWindow: FloatView? = null
    protected var mInFloatWindow: Boolean = false

    /**
     * Receives overlay-permission results from WindowPermissionCheck. Only REQUEST_CODE opens the
     * float window, and a failure brings the full call screen back through closeFloatWindow.
     */
    private val mWindowPermissionListener = object : WindowPermissionCheck.OnWindowPermissionListener {
        override fun onSuccess(requestCode: Int) {
            if (requestCode == WindowPermissionCheck.REQUEST_CODE) {
                switchFloatWindow() // 有权限时悬浮窗口有效
            }
        }

        override fun onFailure() {
            closeFloatWindow(false)
        }
    }

    /**
     * Every activity result is forwarded, which is how overlay permission requests from
     * applyOverlayPermission and onKeyDown complete.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        WindowPermissionCheck.onActivityResult(this, requestCode, mWindowPermissionListener)
    }

    /**
     * The float window is only allowed while the call has not been hung up.
     */
    private fun getAllowOpenFloat(): Boolean = !CallManager.isHungUp

    protected fun applyOverlayPermission(callBack: (allGranted: Boolean) -> Unit) {
        if (WindowPermissionCheck.checkPermission(this)) {
            callBack(true)
        } else {
            WindowPermissionCheck.requestOverlayPermission(this)
        }
    }

    /**
     * With destroy set and a window present, the view is removed and the task moves back without a
     * relaunch. In every other case activityClass is started again in a new task, after the
     * launcher intent when the app is in the background.
     */
    protected fun closeFloatWindow(destroy: Boolean = false) {
        if (mFloatWindow != null) {
            mFloatWindow!!.removeAllViews()
            mFloatWindow!!.removeFromWindow()
            mFloatWindow = null
            if (destroy) {
                moveTaskToBack(false)
                return
            }
        }
        if (!AppUtils.isAppForeground()) {
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            startActivity(intent)
        }
        val intent = Intent(BaseApplication.instance, activityClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityUtils.startActivity(intent)
    }

    protected abstract fun switchFloatWindow()

    /**
     * Back during a live call never closes the screen directly. It floats the call when overlay
     * permission exists; otherwise it asks, where confirming requests permission and declining
     * hangs up. After hang-up, the default back handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (WindowPermissionCheck.checkPermission(BaseApplication.instance) && getAllowOpenFloat()) { // 有权限
                switchFloatWindow()
                return true
            } else if (getAllowOpenFloat()) {// 无权限 加上权限申请
                showConfirm(this@CallActivity,
                        getString(R.string.back_will_exit_the_call),
                        callBack = {
                            if (it) {
                                WindowPermissionCheck.requestOverlayPermission(this@CallActivity)
                            } else {
                                hangUp()
                            }
                        })
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Going to the background floats the call only when permission already exists; no request is
     * made here.
     */
    override fun onBackground(activity: Activity?) {
        if (WindowPermissionCheck.checkPermission(BaseApplication.instance) && getAllowOpenFloat()) { // 有权限
            //应用在后台时显示悬浮窗口
            switchFloatWindow()
        }
    }

    /**
     * Each return to the foreground runs closeFloatWindow(false), which also starts activityClass
     * even when no float window was open.
     */
    override fun onForeground(activity: Activity?) = closeFloatWindow(false)

    /**
     * The float window is removed without relaunching the screen, and the shared RTC engine is
     * destroyed after the activity finishes.
     */
    override fun finish() {
        super.finish()
        if (mFloatWindow != null) {
            closeFloatWindow(true)
        }
        RtcEngineManager.instance.destroy()
    }

    /**
     * initEngine runs only after call permission is granted, while initListeners runs from
     * initView either way.
     */
    protected abstract fun initEngine()
    protected abstract fun initListeners()

    /**
     * These hooks are called only from the switchViewTo steps, after viewMode has been updated.
     */
    protected abstract fun showCallingUI()
    protected abstract fun showAcceptingUI()
    protected abstract fun showAcceptedUI()
    protected abstract fun showBeHangUpUI()
    protected abstract fun showHangUpUI()

    /**
     * Receives the countdown, duration and status texts that the timer and view-switch steps
     * produce.
     */
    protected abstract fun setTimerText(text: String)
}
