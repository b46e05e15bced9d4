/*
 * Turns Agora RTM call-invitation callbacks into app events. Most callbacks post an EventRtmCall
 * on the default EventBus, tagged with the matching RtmConstant code, so screens react without
 * touching the SDK. An incoming invitation is handled here instead. When CallManager is idle and
 * RtmManager.instance.remoteInvitation is empty, the invitation is stored there and the caller's
 * details are fetched before CallActivity opens; otherwise the invitation is refused with the
 * in-call text. That shared field is cleared only when the held invitation's refusal arrives. A
 * failure from not being logged in also starts an RTM re-login.
 */
package com.syratro.android.agora.rtm

import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.CalleeInfo
import com.syratro.android.entity.event.EventRtmCall
import com.syratro.android.manager.CallManager
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.call.CallActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.setTopApp
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.RtmCallEventListener
import io.agora.rtm.RtmStatusCode
import org.greenrobot.eventbus.EventBus

class RtmCallEventHandlerProxy : RtmCallEventListener {
    companion object {
        private const val TAG = "RTM呼叫回调"
    }

    override fun onRemoteInvitationFailure(remote: RemoteInvitation?, errorCode: Int) {
        // The error code is only logged; the posted event carries no code, so listeners cannot
        // tell failure causes apart.
        logd(TAG, "onRemoteInvitationFailure: $errorCode")
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onRemoteInvitationFailure))
    }

    override fun onLocalInvitationFailure(localInvitation: LocalInvitation?, errorCode: Int) {
        logd(TAG, "onLocalInvitationFailure: $errorCode")
        // 4: RTM 未登录
        if (errorCode == RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_NOT_LOGGEDIN) {
            logd(TAG, "RTM 未登录，进行重登录")
            // The re-login runs asynchronously, and the failure event below is posted straight
            // away without waiting for its result.
            RtmManager.instance.login { success ->
                if (success) {
                    logd(TAG, "RTM 重新登录成功")
                } else {
                    loge(TAG, "RTM 重新登录失败")
                }
            }
        }
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onLocalInvitationFailure))
    }

    override fun onLocalInvitationRefused(localInvitation: LocalInvitation?, reason: String?) {
        logd(TAG, "onLocalInvitationRefused")
        logd(TAG, "被叫已拒绝呼叫邀请，拒绝理由=$reason  ===${localInvitation?.response}")
        // The refusal reason travels as the event's second argument, so listeners can show why the
        // callee declined.
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onLocalInvitationRefused, reason))
    }

    override fun onRemoteInvitationAccepted(remote: RemoteInvitation?) {
        logd(TAG, "onRemoteInvitationAccepted")
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onRemoteInvitationAccepted))
    }

    override fun onLocalInvitationReceivedByPeer(localInvitation: LocalInvitation?) {
        logd(TAG, "onLocalInvitationReceivedByPeer")
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onLocalInvitationReceivedByPeer))
    }

    override fun onRemoteInvitationCanceled(remote: RemoteInvitation?) {
        logd(TAG, "onRemoteInvitationCanceled")
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onRemoteInvitationCanceled))
    }

    override fun onRemoteInvitationRefused(remote: RemoteInvitation?) {
        logd(TAG, "onRemoteInvitationRefused")
        // A busy reply to another invitation leaves the held invitation and the call untouched.
        if (remote !== RtmManager.instance.remoteInvitation && remote?.response == getKtString(R.string.rtm_in_call)) {
            return
        }
        // Clearing the held invitation lets onRemoteInvitationReceived accept the next call, since
        // it only proceeds when this field is null.
        RtmManager.instance.remoteInvitation = null
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onRemoteInvitationRefused))
    }

    override fun onLocalInvitationAccepted(localInvitation: LocalInvitation?, response: String?) {
        logd(TAG, "onLocalInvitationAccepted")
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onLocalInvitationAccepted))
    }

    override fun onLocalInvitationCanceled(localInvitation: LocalInvitation?) {
        logd(TAG, "onLocalInvitationCanceled")
        EventBus.getDefault().post(EventRtmCall(RtmConstant.onLocalInvitationCanceled))
    }

    /**
     * 空闲时拉起接听界面，否则以通话中为由拒绝邀请。
     */
    override fun onRemoteInvitationReceived(remoteInvitation: RemoteInvitation?) {
        logd(TAG, "onRemoteInvitationReceived")
        // Both checks must pass: an invitation that arrives while another is held, even one still
        // waiting on the API below, is treated as busy and refused.
        if (CallManager.isIdle && RtmManager.instance.remoteInvitation == null) {
            logd(TAG, "onRemoteInvitationReceived: 开始调起接听界面")
            setTopApp()
            // The invitation is stored before the request starts, so a second arrival during the
            // request is refused, and the branches below can set its response before hanging up.
            RtmManager.instance.remoteInvitation = remoteInvitation
            CallManager.terminalStatus = CallManager.TerminalStatus.BE_CALLEE
            // A missing callerId is sent as an empty string rather than skipping the request.
            Api.getBaseModel().subscribe(
                BaseApplication.instance, Api.getApiService().remoteInvitationReceived(
                    remoteInvitation?.callerId ?: ""
                ), object : ObserverResponseListener<BaseResponse<CalleeInfo>> {
                    override fun onNext(t: BaseResponse<CalleeInfo>?) {
                        // Three outcomes: an ok response with a caller opens the call screen; an
                        // ok response without a caller sets the uninitialized text; otherwise the
                        // response becomes "code: message", e.g. code 500 and message "fail" give
                        // "500: fail", and a null response gives "null: null".
                        if (t?.isOk == true && t.data != null) {
                            if (t.data.caller != null) {
                                CallActivity.action(
                                    t.data.caller,
                                    true,
                                    CallManager.CallType.fromInt(t.data.call_type),
                                    isPayUser = t.data.is_pay_user,
                                    amount = t.data.amount
                                )
                                // This return is the only path that skips hangUp, keeping the
                                // incoming call alive.
                                return
                            } else {
                                // The safe call skips setting a response if the held invitation
                                // was already cleared while the request was pending.
                                RtmManager.instance.remoteInvitation?.response =
                                    getKtString(R.string.rtm_data_uninitialized)
                            }
                        } else {
                            RtmManager.instance.remoteInvitation?.response = "${t?.code}: ${t?.message}"
                        }
                        CallManager.hangUp()
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        loge(TAG, "onRemoteInvitationReceived.onError", e)
                        // Network or parsing failures put the generic call-error text on the
                        // invitation before hanging up, as the failed-response branches do.
                        RtmManager.instance.remoteInvitation?.response = getKtString(
                            R.string.rtm_call_error
                        )
                        CallManager.hangUp()
                    }
                }
            )
        } else {
            logd(TAG, "onRemoteInvitationReceived: 通话中")
            // The SDK reports this refusal back through onRemoteInvitationRefused; this in-call
            // response, together with the identity check there, keeps that callback from clearing
            // the invitation being handled.
            remoteInvitation?.response = getKtString(R.string.rtm_in_call)
            RtmManager.instance.getRtmCallManager().refuseRemoteInvitation(remoteInvitation, null)
        }
    }
}
