/*
 * Base screen for a one-to-one voice call that reports each call-signalling event to the backend
 * and runs the media side through an RtcEngine. Subclasses assign mRtcEngine and call the
 * invitation methods as the peer invites, cancels, accepts, refuses or fails, and each method
 * posts the peer id to the matching API endpoint. Only the two accepted paths act on the reply: a
 * successful response with data leads to joinChannel, which switches the layout to the in-call
 * state, joins the channel, starts the talk timer and hands off to renNewToken. renNewToken keeps
 * the token fresh by rescheduling itself after each refresh, and posts hang-up cases through
 * EventBus.
 */
package com.syratro.android.ui.activity.voice

import android.view.View

import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.tttcallback.CallAcceptInfo
import com.syratro.android.entity.event.EventHangUp
import com.syratro.android.manager.CallManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.popup.TipsPopup
import com.syratro.android.utils.ExceptionHandle.ResponeThrowable
import com.syratro.android.utils.SoundPoolUtil
import com.syratro.android.utils.TimeUtil
import com.syratro.android.utils.countDown
import com.syratro.android.utils.countDownRequest
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showPopup
import com.syratro.android.utils.showRechargeCoin

import io.agora.rtc.RtcEngine
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_voice_talk.*

import org.greenrobot.eventbus.EventBus

abstract class BaseVoiceActivity : BaseActivity() {

    override fun getTranslucentStatus(): Boolean = true
    /**
     * 声网核心入口
     */
    internal lateinit var mRtcEngine: RtcEngine

    /**
     * Subscription for the talk timer; joinChannel disposes it and then replaces it.
     */
    internal var mTimeDisposable: Disposable? = null
    /**
     * The pending token-refresh request; renNewToken reassigns it on every cycle, and joinChannel
     * disposes it before starting a new chain.
     */
    internal var mCountDownRequest: Disposable? = null

    /**
     * Formatted text of the latest timer tick, the same string that is written into tv_voice_time.
     */
    internal var mTalkTimeFormat: String = ""
    /**
     * Latest raw tick value from the talk timer, kept before the multiplication by 1000 used for
     * display.
     */
    internal var mDuration: Long = 0

    internal var mUserId: Int = 0

    /**
     * 本地邀请已接收
     */
    fun localInvitationReceivedByPeer(calleeId: Int) {
        // Fire-and-forget report: both the reply and any error are left unhandled, as in the other
        // received, canceled, refused and failure reports below.
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationReceivedByPeer(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {

                }

                override fun onError(e: ResponeThrowable) {

                }

            })
    }

    /**
     * 本地邀请已取消
     */
    fun localInvitationCanceled(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationCanceled(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {
                }

                override fun onError(e: ResponeThrowable) {

                }

            })
    }

    /**
     * 本地邀请已接受
     * 成功后加入通话频道，否则提示服务端返回的信息
     */
    fun localInvitationAccepted(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationAccepted(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<CallAcceptInfo>> {
                override fun onNext(response: BaseResponse<CallAcceptInfo>) {
                    // Only an OK reply that carries data starts the call; an OK reply without data
                    // or a non-OK reply shows the server's message, and a failed request does
                    // nothing, so the layout is left in its pre-call state.
                    if (response.isOk() && response.data != null) {
                        joinChannel(response.data)
                    } else {
                        showCenterToast(response.message)
                    }
                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }

    /**
     * 本地邀请已拒绝
     */
    fun localInvitationRefused(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationRefused(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {
                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }

    /**
     * 本地邀请已失败
     */
    fun localInvitationFailure(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationFailure(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {

                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }

    /**
     * 远端邀请已收到
     */
    fun remoteInvitationReceived(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationReceived(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {

                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }

    /**
     * 远端邀请已取消
     */
    fun remoteInvitationCanceled(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationCanceled(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {

                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }

    /**
     * 远端邀请已接受
     * 成功后加入通话频道，否则提示服务端返回的信息
     */
    fun remoteInvitationAccepted(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationAccepted(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<CallAcceptInfo>> {
                override fun onNext(response: BaseResponse<CallAcceptInfo>) {
                    // Same rule as on the local side: joinChannel runs only for an OK reply with
                    // data, and otherwise the server message is shown.
                    if (response.isOk() && response.data != null) {
                        joinChannel(response.data)
                    } else {
                        showCenterToast(response.message)
                    }
                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }

    /**
     * 远端邀请已拒绝
     */
    fun remoteInvitationRefused(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationRefused(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {

                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }

    /**
     * 远端邀请已失败
     */
    fun remoteInvitationFailure(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationFailure(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {

                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }


    /**
     * 通话主动挂机
     * @param duration 通话时长
     */
    fun invitationHangUp(duration: Long) {
        // Sends only the duration and no peer id, unlike the invitation reports; the reply and any
        // error are left unhandled.
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().invitationHangUp(duration),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {

                }

                override fun onError(e: ResponeThrowable) {

                }
            })
    }


    /**
     * 离开声网频道
     */
    internal fun leaveChannel() {
        // Needs mRtcEngine to have been assigned by the subclass first; otherwise the lateinit
        // access throws.
        mRtcEngine.leaveChannel()
    }


    /**
     * 加入声网频道，开始计时并定时刷新 token
     */
    internal fun joinChannel(acceptInfo: CallAcceptInfo) {
        // Both subscriptions are disposed first, so a repeated join does not leave a second ticker
        // or refresh chain writing to the same fields. SoundPoolUtil is then cancelled and
        // released before the in-call UI appears.
        mCountDownRequest?.dispose()
        mTimeDisposable?.dispose()
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()

        // Switches the layout from the waiting state to the in-call state: the hang-up label
        // changes, the call actions and their labels appear, and the status text is hidden.
        tv_hand_up_voice.text = resources.getString(R.string.txt_hand_up)
        action_float_video.visibility = View.VISIBLE
        action_hands_free.visibility = View.VISIBLE
        action_send_gift.visibility = View.VISIBLE
        tv_voice_hands_free.visibility = View.VISIBLE
        tv_voice_send_gift.visibility = View.VISIBLE
        tv_voice_state.visibility = View.GONE
        // Arguments follow RtcEngine.joinChannel(token, channelName, optionalInfo, uid); the token
        // and channel come from acceptInfo, but the local uid comes from UserDao.
        mRtcEngine.joinChannel(acceptInfo.token, acceptInfo.channel_id, "",UserDao.userId)
        // Each tick stores the value in mDuration and displays it after multiplying by 1000, so a
        // tick of 75 is formatted from 75000. The compound drawable on tv_voice_time is cleared on
        // every tick.
        mTimeDisposable = countDown(0L, false, {
            mDuration = it
            mTalkTimeFormat = TimeUtil.getTimeSmartFormat(it * 1000)
            tv_voice_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_voice_time.text = TimeUtil.getTimeSmartFormat(it * 1000)
        })
        // The first refresh uses the timeout from the accept reply; each later refresh uses the
        // timeout from the previous refresh reply.
        renNewToken(acceptInfo.timeout_seconds.toLong())
    }

    /**
     * 到时后请求新的 token 并续期，余额不足时提示充值
     */
    protected fun renNewToken(timeoutSeconds: Long) {
        // The same timeoutSeconds is passed as both of countDownRequest's first two arguments. The
        // callback gets a result code, the parsed response and a timeout value; only codes 0,
        // 90001 and 90011 are handled, and any other code is dropped.
        mCountDownRequest = countDownRequest(
            timeoutSeconds,
            timeoutSeconds,
            Api.getApiService().invitationRefreshToken()
        ) { code, response, timeout ->
            when (code) {
                0 -> {
                    // The current chain is disposed before the recursive renNewToken below
                    // overwrites mCountDownRequest, so only one refresh schedule stays live.
                    mCountDownRequest?.dispose()
                    // When next_refresh_token is below 1, for example 0, a low-balance popup
                    // offers a recharge. The token is still renewed and the next refresh is still
                    // scheduled either way.
                    if (response?.data?.next_refresh_token!! < 1) {
                        showPopup(this,
                            TipsPopup(
                                this,
                                TipsPopup.Body(
                                    "余额不足",
                                    "你们的通话即将中断\n要保持与TA通话请及时充值哦",
                                    "去充值"
                                )
                            ) {
                                showRechargeCoin(this)
                            }
                        ).toggle()
                    }
                    mRtcEngine.renewToken(response.data?.token)
                    renNewToken(response.data?.timeout_seconds!!.toLong())
                }
                // Code 90001 ends the call with hang-up type AUDIO (2) and code 90011 with
                // AUDIO_EXP (4), which also asks for a recharge.
                90001 -> {
                    // Neither case ends the call here; the event is only posted for whichever
                    // EventBus subscriber handles EventHangUp.
                    EventBus.getDefault().post(EventHangUp(CallManager.CallType.AUDIO))
                }
                90011 -> {
                    EventBus.getDefault().post(EventHangUp(CallManager.CallType.AUDIO_EXP))
                }

            }
        }
    }

    /**
     * The synthetic view fields used in joinChannel resolve against this layout, the one named in
     * the kotlinx.android.synthetic import.
     */
    override fun getLayoutId(): Int = R.layout.activity_voice_talk

    override fun getPageName(): String = "语音通话"

    /**
     * Returns true for BaseActivity's useEventBus hook; the hang-up events in renNewToken are
     * posted to the default EventBus.
     */
    override fun useEventBus(): Boolean = true

}
