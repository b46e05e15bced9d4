/*
 * Base class for call screens: it reports each step of a call invitation to the server and joins
 * or leaves the RTC channel. The "local" methods cover invitations this user sent, keyed by the
 * callee id. The "remote" methods cover invitations this user received, keyed by the caller id.
 * Only the two "accepted" calls use the reply: a valid CallAcceptInfo moves the call into
 * joinChannel, which sets the timeout and joins with the returned token and channel. Subclasses
 * must assign mRtcEngine before joinChannel or leaveChannel runs.
 */
package com.syratro.android.ui.activity.video

import android.view.SurfaceView
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.tttcallback.CallAcceptInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.SoundPoolUtil
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import io.agora.rtc.RtcEngine

abstract class BaseVideoTalkActivity : BaseActivity() {

    override fun getTranslucentStatus() = true

    internal var mUserId = 0
    /**
     * Defaults to 60 and is overwritten by the server's timeout once an accepted call reaches
     * joinChannel.
     */
    internal var timeoutSeconds = 60L

    /**
     * Subclasses must assign this before joinChannel or leaveChannel; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mRtcEngine: RtcEngine

    internal var mSurfaceViewOther: SurfaceView? = null
    internal var mSurfaceViewMine: SurfaceView? = null

    /**
     * Each invitation report sends the peer id as its decimal string, so callee 42 goes out as
     * "42".
     */
    fun localInvitationReceivedByPeer(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationReceivedByPeer(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }

    fun localInvitationCanceled(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationCanceled(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }

    /**
     * On the caller's side, this is the only path in this class that leads into joinChannel.
     */
    fun localInvitationAccepted(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationAccepted(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<CallAcceptInfo>> {
                override fun onNext(t: BaseResponse<CallAcceptInfo>) {
                    // Both a success status and non-null data are needed; otherwise the server's
                    // message is toasted and no channel is joined.
                    if (t.isOk() && t.data != null) {
                        //发起方加入通道
                        joinChannel(t.data)
                    } else {
                        showCenterToast(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }
            })
    }

    fun localInvitationRefused(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationRefused(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }

    fun localInvitationFailure(calleeId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().localInvitationFailure(calleeId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }

    /**
     * The remote methods take the id of the user who sent the invitation, not the callee id.
     */
    fun remoteInvitationCanceled(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationCanceled(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }

    /**
     * The receiver's counterpart to localInvitationAccepted, with the same checks on the reply
     * before joining.
     */
    fun remoteInvitationAccepted(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationAccepted(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<CallAcceptInfo>> {
                override fun onNext(t: BaseResponse<CallAcceptInfo>) {
                    if (t.isOk() && t.data != null) {
                        //接收方加入通道
                        joinChannel(t.data)
                    } else {
                        showCenterToast(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }
            })
    }

    fun remoteInvitationRefused(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationRefused(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }

    fun remoteInvitationFailure(callerId: Int) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().remoteInvitationFailure(callerId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }

    /**
     * Unlike the invitation reports, this sends no peer id, only the duration, passed through
     * unchanged.
     */
    fun invitationHangUp(duration: Long) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().invitationHangUp(duration),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

                override fun onNext(t: BaseResponse<Any>) {
                }
            })
    }

    internal fun leaveChannel() {
        // Uses mRtcEngine without a check, so it requires the engine to be assigned first.
        mRtcEngine.leaveChannel()
    }

    internal fun joinChannel(acceptInfo: CallAcceptInfo) {
        // Any SoundPoolUtil playback is stopped and then released before joining the channel.
        SoundPoolUtil.cancel()
        SoundPoolUtil.release()
        // The server's value replaces the default; for example, timeout_seconds 30 sets
        // timeoutSeconds to 30L.
        timeoutSeconds = acceptInfo.timeout_seconds.toLong()
        // Joins with the server-issued token and channel id, using UserDao.userId as the local uid
        // rather than mUserId.
        mRtcEngine.joinChannel(
            acceptInfo.token,
            acceptInfo.channel_id,
            "",
            UserDao.userId
        )
    }

    /**
     * Every subclass reports this page name unless it overrides it.
     */
    override fun getPageName() = "视频通话页"

    override fun useEventBus(): Boolean {
        return true
    }
}
