/*
 * Runs a one-to-one voice call screen on the Agora RTC engine, with RTM invitations driving the
 * ringing, accept and refuse steps. initView builds the engine, reads the intent extras, and then
 * either joins the channel at once (call type 5) or rings with a 60-second countdown. RTC engine
 * callbacks, button clicks and EventBus subscribers for hang-up and RTM call events all lead into
 * endCall, which sends an IM summary, marks the call complete, leaves the channel and either
 * finishes or closes the float window. openFloat and closeFloatWindow move the call between this
 * screen and a FloatView overlay, with overlay permission results arriving through onSuccess and
 * onFailure. onDestroy resets the global call flag, clears the stored invitations and destroys the
 * engine.
 */
package com.syratro.android.ui.activity.voice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.agora.rtm.RtmConstant
import com.syratro.android.common.tttcallback.CallAcceptInfo
import com.syratro.android.entity.CallUserInfo
import com.syratro.android.entity.chat.CustomMsgData
import com.syratro.android.entity.event.EventHangUp
import com.syratro.android.entity.event.EventHideActivity
import com.syratro.android.entity.event.EventRecharge
import com.syratro.android.entity.event.EventRechargeShow
import com.syratro.android.entity.event.EventRtmCall
import com.syratro.android.manager.CallManager
import com.syratro.android.model.user.UserDao
import com.syratro.android.rtm.ChatManager
import com.syratro.android.ui.popup.CallScorePopup
import com.syratro.android.ui.view.FloatView
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.SoundPoolUtil
import com.syratro.android.utils.SystemHelper
import com.syratro.android.utils.TimeUtil
import com.syratro.android.utils.WindowPermissionCheck
import com.syratro.android.utils.countDown
import com.syratro.android.utils.loge
import com.syratro.android.utils.sendImCustomMessage
import com.syratro.android.utils.setTopApp
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showFloatPermissionPopup
import com.syratro.android.utils.showGiftPopup

import de.hdodenhof.circleimageview.CircleImageView

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 语音通话页
 */
class VoiceTalkActivity : BaseVoiceActivity(),
        WindowPermissionCheck.OnWindowPermissionListener, Utils.OnAppStatusChangedListener {

    /**
     * Set only by onSuccess and onFailure; while false, onForeground tears down any float window.
     */
    private var mFloatSuccess: Boolean = false
    /**
     * Becomes true on the first decoded remote audio and is never reset; it picks the IM message
     * text and decides whether exitRoom refuses or cancels an invitation and whether onDestroy
     * leaves the channel.
     */
    private var mVoiceTalking = false
    /**
     * As the code uses it, true is the side that sent the invitation: no accept button, and
     * exitRoom cancels the local invitation; false is the invited side, which sees the accept
     * button and refuses the remote invitation.
     */
    private var mIsCallee = true
    private lateinit var mCallUserInfo: CallUserInfo
    /**
     * Tracks whether the recharge popup is visible, from EventRechargeShow.
     */
    private var mShowRecharge = false
    private var mNickName: String? = null
    /**
     * Set by endCall; it stops hangUp, the delayed tip and onBackground from acting on a call that
     * has already ended.
     */
    private var mVoiceTalkComplete = false//通话结束
    //语音浮窗
    private var mFloatWindow: FloatView? = null
    /**
     * Overlay permission popup; hideActivityEvent checks its isShow so a second one is not
     * stacked, and onDestroy dismisses it.
     */
    private var mFloatPopupView: BasePopupView? = null
    //浮窗计时
    private var mFloatTimer: Disposable? = null
    //语音类型
    private var mCallType = 1
    //展示评分
    private var mShowScoreFlag = false

    /**
     * Order matters: the engine must exist before initControl may call joinChannel, and initIntent
     * must set mCallType and mIsCallee before initControl reads them.
     */
    override fun initView() {
        // Global in-call flag, cleared again in onDestroy.
        BaseApplication.IS_CALL = true
        // onDestroy unregisters the same listener.
        AppUtils.registerAppStatusChangedListener(this)
        initAgoraEngine()
        initIntent()
        initControl()
    }

    /* 初始化声网配置就按 */
    private fun initAgoraEngine() {
        //创建RtcEngine对象，mRtcEventHandler是RtcEngineEventHandler对象
        mRtcEngine = RtcEngine.create(baseContext, "YOUR_AGORA_APP_ID", mRtcEventHandler)
        //设置频道模式为通信模式
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
        //开启audio功能
        mRtcEngine.enableAudio()
        //设置音频编码配置
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_DEFAULT, Constants.AUDIO_SCENARIO_DEFAULT)
    }

    /**
     * Fills the callee fields from the extras and draws the caller card: the state text, a
     * circular avatar, a blurred background and the name.
     */
    private fun initIntent() {
        mCallUserInfo = intent.getParcelableExtra(EXTRA_REQUEST_DATA)
        mIsCallee = intent.getBooleanExtra(EXTRA_REQUEST_FLAG, true)
        // Defaults to 2 when absent; actionStart and actionSpeedVideo always supply it.
        mCallType = intent.getIntExtra(EXTRA_CALL_TYPE, 2)
        mCallUserInfo.let {
            //目标对方的id
            mUserId = it.id
            //昵称
            mNickName = it.nick_name
            //加呼叫的信息
            findViewById<TextView>(R.id.tv_voice_state).text = when {
                // With mIsCallee false the nickname is the inviter ("X is inviting you"); with
                // true it is the person being invited.
                !mIsCallee -> "${mNickName}正在邀请你语音聊天"
                else -> "正在邀请${mNickName}语音聊天"
            }
            //小头像的信息
            ImageLoaderUtil.loadCircleImgWithPlaceholder(this, findViewById<CircleImageView>(R.id.civ_voice_avatar), it.avatar,
                    if (UserDao.isGirl()) R.mipmap.img_boy_avatar else R.mipmap.img_girl_avatar)
            //加载背景图片
            if (!TextUtils.isEmpty(it.avatar)) {
                // A non-empty avatar becomes a blurred backdrop; otherwise the default chat
                // background image is shown.
                ImageLoaderUtil.loadImgBlur(this, findViewById<ImageView>(R.id.iv_talk_thumb), it.avatar, R.mipmap.img_speed_chat_bg)
            } else {
                ImageLoaderUtil.loadImg(this, findViewById<ImageView>(R.id.iv_talk_thumb), R.mipmap.img_speed_chat_bg)
            }
            findViewById<TextView>(R.id.tv_voice_name)?.text = mNickName
        }
    }

    /**
     * Type 5 skips ringing and the countdown entirely, so mCountDownRequest stays unset and
     * onDestroy's dispose of it does nothing.
     */
    private fun initControl() {
        if (mCallType == 5) {
            //快速加入频道
            joinChannel(intent.getParcelableExtra(EXTRA_ACCEPT_DATA))
        } else {
            //语音提醒
            SoundPoolUtil.play(R.raw.call_tone, true)

            // Only the invited side vibrates and gets the accept button, and the hang-up label is
            // set to the refuse text.
            if (!mIsCallee) {
                //震动功能
                SoundPoolUtil.vibrate()
                //被邀请的话是可以接受 或者 直接 挂断
                findViewById<ImageView>(R.id.action_hand_in_voice).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_hand_in_voice).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_hand_up_voice).text = resources.getString(R.string.txt_hand_up)
            } else {
                //正在邀请对方
                findViewById<ImageView>(R.id.action_hand_in_voice).visibility = View.GONE
                findViewById<TextView>(R.id.tv_hand_in_voice).visibility = View.GONE
            }
            //未接将 60 秒后自动 挂断
            mCountDownRequest = countDown(60, true, {
                //更新倒计时提示
                findViewById<TextView>(R.id.tv_voice_time).text = "${it}s后未接将后自动挂断"
                // When the shown count reaches 35 on the invited side, a tip appears with end
                // false, so it does not schedule endCall; the completion callback below still ends
                // the call at zero.
                if (it == 35L && !mIsCallee) {
                    showTipMessage(resources.getString(R.string.txt_mobile_not_inside), false)
                }
            }, {
                endCall()
            })
        }
    }


    /**
     * With end true, endCall runs 3000 ms later via the view's handler, but only if
     * mVoiceTalkComplete is still false by then.
     */
    private fun showTipMessage(content: String, end: Boolean = true) {
        //提示文字
        showCenterToast(content)
        if (end) {
            findViewById<TextView>(R.id.tv_voice_time).postDelayed({ if (!mVoiceTalkComplete) endCall() }, 3000)
        }
    }


    /**
     * Returns at once if a float window is already showing, so repeat triggers do not stack
     * windows.
     */
    internal fun openFloat() {
        if (mFloatWindow != null && mFloatWindow!!.isShown) {
            return
        }
        // Sends the whole task to the back so only the overlay remains visible.
        moveTaskToBack(true)
        // Starts near the right edge below the bars; for example, a 1080 px wide screen at density
        // 3 gives initX = 1080 - 360 = 720.
        val initX = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(120f)
        val initY = BarUtils.getStatusBarHeight() + BarUtils.getActionBarHeight()
        // Built on the application context so the overlay does not depend on this activity's
        // window.
        mFloatWindow = FloatView(BaseApplication.getInstance(), initX, initY)
        //清除边框
        mFloatWindow?.clearShapeStyle()
        val root = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.alert_float_voice_layout, null)
        // A separate timer seeded with mDuration; each tick is treated as seconds and multiplied
        // by 1000 for TimeUtil's format.
        mFloatTimer = countDown(mDuration, false, {
            //更新浮窗通话时长
            root.findViewById<TextView>(R.id.tv_voice_float_time).text = TimeUtil.getTimeSmartFormat(it * 1000)
        })
        mFloatWindow?.addView(root)
        mFloatWindow?.addToWindow()
        // Tapping the overlay closes it and brings the call screen back without ending the call.
        root?.setOnClickListener { closeFloatWindow(false) }
    }


    /**
     * 挂断
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hangUp(event: EventHangUp) {
        if (!mVoiceTalkComplete) { // each hang-up event ends the call once; endCall re-posts it for type 4
            endCall()
        }
        //类型4时通知充值
        if (event.type == CallManager.CallType.AUDIO_EXP) {
            EventBus.getDefault().post(EventRecharge(event.type))
        }
    }


    /**
     * 挂断之后
     */
    internal fun endCall(sendMsg: Boolean = true) {

        // Only the side with mIsCallee true sends the IM summary, and only when sendMsg is true; a
        // null nickname skips it.
        if (mIsCallee && sendMsg) {
            //发送消息（取消或者挂断）
            val customMsgData = GsonUtils.toJson(CustomMsgData("Audio", mDuration, if (!mVoiceTalking) "LocalCanceled" else "Hangup"))

            mNickName?.let { name ->
                val content = if (mVoiceTalking) "通话时长${mTalkTimeFormat}" else if (mIsCallee) "已取消" else "已挂断"
                sendImCustomMessage(mUserId, name, "CALL", content, customMsgData)
            }
        }
        // Stops the ringtone before playing the one-shot break tone.
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        SoundPoolUtil.play(R.raw.call_break, false)
        // Set before exitRoom and the later events so any re-entrant hangUp, delayed tip or
        // onBackground sees the call as over.
        mVoiceTalkComplete = true
        // Stops the talk timer so mDuration stops growing before invitationHangUp receives it.
        mTimeDisposable?.dispose()
        invitationHangUp(mDuration)
        // Only call type 4 rebroadcasts the hang-up. A receiver like hangUp above ends a call
        // still running, and treats type 4 as a recharge notice.
        if (mCallType == 4) {
            EventBus.getDefault().post(EventHangUp(CallManager.CallType.fromInt(mCallType)))
        }
        //查看悬浮框
        if (mFloatWindow != null && mFloatWindow!!.isShown) {
            // The app stays in the background behind the float window.
            exitRoom(false)
            // Passing true makes closeFloatWindow finish the activity as well.
            closeFloatWindow(true)
        } else {
            //结束通话语音
            exitRoom()
            // exitRoom with its default brings the app to the front before this screen closes.
            finish()
        }
    }

    /**
     * Marks the score shown and opens a popup that neither back nor outside taps can dismiss; its
     * callback finishes the activity.
     */
    private fun showScorePopup() {
        mShowScoreFlag = true
        XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(CallScorePopup(this, mUserId, mDuration) { finish() }).show()
    }

    /**
     * 退出房间
     */
    private fun exitRoom(toFront: Boolean = true) {
        // setTopApp runs only when toFront is true, so a call ending under the float window leaves
        // the app in the background.
        if (toFront) setTopApp()
        leaveChannel()
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        //当通话没有接听的时候需要
        if (!mVoiceTalking && !mIsCallee) {
            ChatManager.instance.getRtmClient()?.rtmCallManager?.refuseRemoteInvitation(BaseApplication.getInstance().remoteInvitation, null)
        } else if (!mVoiceTalking && mIsCallee) {
            ChatManager.instance.getRtmClient()?.rtmCallManager?.cancelLocalInvitation(BaseApplication.getInstance().localInvitation, null)
        }
    }

    /**
     * Always disposes the float timer and detaches the overlay; end chooses between finishing and
     * reopening the call screen.
     */
    internal fun closeFloatWindow(end: Boolean) {
        //关闭悬浮窗
        mFloatTimer?.dispose()
        mFloatTimer = null
        mFloatWindow?.removeAllViews()
        mFloatWindow?.removeFromWindow()
        mFloatWindow = null
        if (end) {
            moveTaskToBack(false)
            finish()
        } else {
            // If the app is in the background, its launcher intent is started first so the call
            // screen opens over the app.
            if (!AppUtils.isAppForeground()) {
                startActivity(packageManager.getLaunchIntentForPackage(packageName))
            }
            val intent = Intent(BaseApplication.getInstance(), VoiceTalkActivity::class.java)
            // NEW_TASK is required because the application context is used; EXCLUDE_FROM_RECENTS
            // keeps the call screen out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            ActivityUtils.startActivity(intent)
        }
    }


    /**
     * Maps an Agora quality level to a label; while talking only levels 3 to 6 show text, so level
     * 1 during a call yields txt_quality_empty while level 4 shows the bad label either way.
     */
    internal fun handleVideoTalkQuality(quality: Int, talking: Boolean) {
        //显示网络质量
        val resId = when {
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
        //语音质量 最新连接质量
        findViewById<TextView>(R.id.tv_voice_quality).visibility = View.VISIBLE
        // The label is made visible on every update, so it appears after the first quality report.
        findViewById<TextView>(R.id.tv_voice_quality).setText(resId)
    }

    /**
     * 接听
     */
    fun onHandInVoiceClick(view: View) {
        //接听电话 （同意 对方的邀请）
        acceptRemoteInvitation()
    }

    /**
     * 拒绝
     */
    fun onHandUpVoiceClick(view: View) {
        //取消电话
        endCall()
    }

    /**
     * 发送礼物
     */
    fun onVoiceSendGiftClick(view: View) {
        //发送礼物
        showGiftPopup(this@VoiceTalkActivity, mUserId, 2) {
            // Opens the float window when overlay permission is already granted and returns true;
            // otherwise it shows the permission popup and returns false.
            if (WindowPermissionCheck.checkPermission(this)) {
                openFloat()
                true
            } else {
                showFloatWindow(this, false)
                false
            }
        }
    }

    /**
     * 免提和静音
     */
    fun onVoiceHandsFreeClick(view: View) {
        //免提和静音
        mRtcEngine.setEnableSpeakerphone(findViewById<CheckBox>(R.id.action_hands_free).isChecked)
    }


    /**
     * 缩小为悬浮窗
     */
    fun onVoiceZoomClick(view: View) {
        // applyOverlayPermission only ever calls back with true, so a denial here arrives through
        // onFailure rather than the else branch.
        applyOverlayPermission { havePermissions ->
            if (havePermissions) {
                openFloat()
            } else {
                closeFloatWindow(false)
            }
        }
    }

    /* 权限 */
    private fun showFloatWindow(activity: Activity, vipFloat: Boolean) {
        // The popup callback's value is the user's choice; with vipFloat false and a negative
        // choice nothing happens, while a positive choice goes on to the permission request.
        mFloatPopupView = showFloatPermissionPopup(activity) {
            if (vipFloat || it) {
                if (it) {
                    applyOverlayPermission { havePermissions ->
                        if (havePermissions) {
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes this activity as the listener, whose onSuccess and onFailure below receive the
        // outcome.
        WindowPermissionCheck.onActivityResult(this, requestCode, this)
    }

    /**
     * With permission already granted the callback runs at once; otherwise the system settings
     * request is launched and the callback is dropped.
     */
    internal fun applyOverlayPermission(callBack: (Boolean) -> Unit) {
        if (WindowPermissionCheck.checkPermission(this)) {
            callBack(true)
        } else {
            WindowPermissionCheck.requestOverlayPermission(this)
        }
    }

    override fun onSuccess(requestCode: Int) {
        // Only the overlay request code opens the float; recording success also stops onForeground
        // from closing it.
        if (requestCode == WindowPermissionCheck.REQUEST_CODE) {
            mFloatSuccess = true
            openFloat()
        }
    }

    override fun onFailure() {
        mFloatSuccess = false
        closeFloatWindow(false)
    }

    /**
     * Floats automatically only mid-call, with permission already granted, and not after endCall.
     */
    override fun onBackground(activity: Activity?) {
        if (WindowPermissionCheck.checkPermission(BaseApplication.getInstance())) {
            if (mVoiceTalking && !mVoiceTalkComplete) {
                openFloat()
            }
        }
    }

    /**
     * Unless permission was granted through onSuccess, any float window is closed and the call
     * screen restarted.
     */
    override fun onForeground(activity: Activity?) {
        if (!mFloatSuccess) {
            closeFloatWindow(false)
        }
    }


    /**
     * The engine calls these from its own thread, so every UI change and endCall is posted with
     * runOnUiThread.
     */
    private val mRtcEventHandler = object : IRtcEngineEventHandler() {

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            // Sends the IM summary only for quick-join type 5 calls; in other types the peer
            // leaving ends the call silently.
            runOnUiThread { endCall(mCallType == 5) }
        }


        override fun onConnectionLost() {
            super.onConnectionLost()
            loge("网络连接中断，且 SDK 无法在 10 秒内连接服务器回调")
            runOnUiThread { endCall() }
        }

        override fun onFirstRemoteAudioDecoded(uid: Int, elapsed: Int) {
            super.onFirstRemoteAudioDecoded(uid, elapsed)
            // Written from the engine thread; after this, endCall reports a hang-up with duration
            // and exitRoom no longer touches invitations.
            mVoiceTalking = true
            runOnUiThread { findViewById<TextView>(R.id.tv_voice_talk_person).text = "正在与${mNickName}语音通话" }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            super.onNetworkQuality(uid, txQuality, rxQuality)
            // Only the send-side quality is shown, for whichever uid the report is for.
            runOnUiThread { handleVideoTalkQuality(txQuality, true) }
        }
    }

    /**
     * 接受双方的的申请
     */
    private fun acceptRemoteInvitation() {
        // Does nothing when no remote invitation is stored in BaseApplication.
        val remoteInvitation = BaseApplication.getInstance().remoteInvitation
        if (remoteInvitation != null) {
            // On success the ring stops and the accept controls are swapped for the float button;
            // on failure it is only logged, and the ringing and countdown continue.
            ChatManager.instance.getRtmClient()?.rtmCallManager?.acceptRemoteInvitation(remoteInvitation, object : ResultCallback<Void> {
                override fun onSuccess(responseInfo: Void?) {
                    loge("接听成功")
                    SoundPoolUtil.cancel()
                    SoundPoolUtil.release()
                    runOnUiThread {
                        findViewById<ImageView>(R.id.action_float_video).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.action_hand_in_voice).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_hand_in_voice).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_voice_state).visibility = View.GONE
                    }
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    loge("接听失败=" + errorInfo?.errorDescription)
                }
            })

        }
    }

    /**
     * 欠费充值
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePopupEvent(event: EventRechargeShow) {
        // A dismiss event clears the flag; any other event sets it.
        mShowRecharge = !event.dismiss
    }

    /* 悬浮框 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideActivityEvent(event: EventHideActivity) {
        // When hide is asked for and no permission popup is showing, the popup is shown instead;
        // otherwise, a popup already up or hide false, the float window opens.
        if (event.hide) {
            if (mFloatPopupView == null || !mFloatPopupView!!.isShow) {
                showFloatWindow(this, false)
                return
            }
        }
        openFloat()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtmCallEvent(callEvent: EventRtmCall) {
        // Each RTM event is forwarded to the matching BaseVoiceActivity handler with the peer's
        // id; some cases also show a tip or end the call.
        when (callEvent.type) {
        //呼叫方有权限拨打过去
            RtmConstant.onLocalInvitationReceivedByPeer -> {
                localInvitationReceivedByPeer(mUserId)
            }
        //我已应聘接受打电话
            RtmConstant.onLocalInvitationAccepted -> {
                localInvitationAccepted(mUserId)
            }
        //对方拒绝了我的邀请
            RtmConstant.onLocalInvitationRefused -> {
                // showTipMessage defaults end to true, so the tips in this when block also
                // schedule endCall 3 s later; here that does nothing, as endCall below runs first.
                showTipMessage("对方正忙")
                endCall()
                localInvitationRefused(mUserId)
            }
        //呼叫方取消
            RtmConstant.onLocalInvitationCanceled -> {
                localInvitationCanceled(mUserId)
            }
        //呼叫方发送邀请失败 可能无场电话没有权限
            RtmConstant.onLocalInvitationFailure -> {
                // With end true the call ends 3 s later unless it has finished by then.
                showTipMessage(resources.getString(R.string.txt_mobile_not_inside), true)
                localInvitationFailure(mUserId)
            }
        //对方取消通话
            RtmConstant.onRemoteInvitationCanceled -> {
                // The default end schedules endCall 3 s after the tip.
                showTipMessage("对方已取消通话")
                remoteInvitationCanceled(mUserId)
            }
        //对方拒绝通话
            RtmConstant.onRemoteInvitationRefused -> {
                remoteInvitationRefused(mUserId)
            }
        //接听方应答失败
            RtmConstant.onRemoteInvitationFailure -> {
                remoteInvitationFailure(mUserId)
                // This failure ends the call at once, without a tip.
                runOnUiThread { endCall() }
            }
        //接听方同意通话邀请
            RtmConstant.onRemoteInvitationAccepted -> {
                remoteInvitationAccepted(mUserId)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, so the screen closes only through hang-up, call events or the
        // float window path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.IS_CALL = false
        AppUtils.unregisterAppStatusChangedListener(this)
        mFloatPopupView?.dismiss()
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        mTimeDisposable?.dispose()
        mCountDownRequest?.dispose()
        // The channel is left only if audio ever flowed; earlier exits go through exitRoom
        // instead.
        if (mVoiceTalking) {
            leaveChannel()
        }
        mRtcEngine.stopPreview()
        mRtcEngine.disableVideo()
        mRtcEngine.disableAudio()

        // Clearing the shared invitations keeps later accept, refuse or cancel calls from acting
        // on this call.
        BaseApplication.getInstance().remoteInvitation = null
        BaseApplication.getInstance().localInvitation = null
        // Destroyed last, after video and audio are disabled on the same engine.
        RtcEngine.destroy()
    }

    companion object {

        /**
         * Intent extra keys shared by the two launch methods and initIntent.
         */
        private const val EXTRA_REQUEST_DATA = "extra_request_data"
        private const val EXTRA_ACCEPT_DATA = "extra_accept_data"
        private const val EXTRA_REQUEST_FLAG = "extra_request_flag"
        private const val EXTRA_CALL_TYPE = "extra_call_type"

        /**
         * Wakes and unlocks the device first, since an incoming call may start with the screen
         * off.
         */
        fun actionStart(context: Context, callUserInfo: CallUserInfo, isCallee: Boolean, callType: Int) {
            SystemHelper.wakeUpAndUnlock()
            val intent = Intent(context, VoiceTalkActivity::class.java)
            intent.putExtra(EXTRA_REQUEST_DATA, callUserInfo)
            intent.setExtrasClassLoader(CallUserInfo::class.java.classLoader)
            intent.putExtra(EXTRA_REQUEST_FLAG, isCallee)
            intent.putExtra(EXTRA_CALL_TYPE, callType)
            // NEW_TASK lets callers pass a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(intent)
        }

        /**
         * Omits EXTRA_REQUEST_FLAG, so mIsCallee reads as true; the accept info is read only when
         * callType is 5.
         */
        fun actionSpeedVideo(context: Context, callAcceptInfo: CallAcceptInfo, callUserInfo: CallUserInfo, callType: Int) {
            SystemHelper.wakeUpAndUnlock()
            val intent = Intent(context, VoiceTalkActivity::class.java)
            intent.putExtra(EXTRA_REQUEST_DATA, callUserInfo)
            intent.setExtrasClassLoader(CallUserInfo::class.java.classLoader)
            intent.putExtra(EXTRA_ACCEPT_DATA, callAcceptInfo)
            intent.setExtrasClassLoader(CallAcceptInfo::class.java.classLoader)
            intent.putExtra(EXTRA_CALL_TYPE, callType)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(intent)
        }
    }


}
