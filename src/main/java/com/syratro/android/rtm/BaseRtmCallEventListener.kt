package com.syratro.android.rtm

import com.blankj.utilcode.util.GsonUtils
import com.syratro.android.BaseApplication
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.CalleeInfo
import com.syratro.android.entity.event.EventRtmCall
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.video.VideoTalkActivity
import com.syratro.android.ui.activity.voice.VoiceTalkActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.loge
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.setTopApp

import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.RtmCallEventListener

import org.greenrobot.eventbus.EventBus

/**
 * Turns each RTM call event into an EventRtmCall code on EventBus. 0 is remote cancelled, 1 is
 * refused by us, 2 is local failure, 3 is refused by peer, 4 is local cancelled, 5 is remote
 * failure, 6 is accepted by peer, 7 is accepted by us, and 9 is received by peer. Subscribers must
 * match these numbers.
 */
class BaseRtmCallEventListener : RtmCallEventListener {
    /**
     * 收到远端取消邀请的回调
     * Callback of cancelling invitation
     *
     * @param remoteInvitation The RemoteInvitation object which can be got from both sides of the call 远端呼叫邀请，双方均可获得
     */
    override fun onRemoteInvitationCanceled(remoteInvitation: RemoteInvitation?) {
        loge("返回给被叫：已取消呼叫邀请")
        EventBus.getDefault().post(EventRtmCall(0))
    }

    /**
     * 主叫：呼叫邀请已被取消的回调
     * Callback of cancelling invitation
     *
     * @param localInvitation The LocalInvitation object which can be got from both sides of the call  本地呼叫邀请，双方均可获得。
     */
    override fun onLocalInvitationCanceled(localInvitation: LocalInvitation?) {
        loge("返回给主叫：呼叫邀请已被取消")
        EventBus.getDefault().post(EventRtmCall(4))
    }

    /**
     * 被叫拒绝呼叫邀请
     * Callback of rejecting an incoming invitation
     *
     * @param remoteInvitation The RemoteInvitation object which can be got from both sides of the call 远端呼叫邀请，双方均可获得
     */
    override fun onRemoteInvitationRefused(remoteInvitation: RemoteInvitation?) {
        loge( "被叫拒绝呼叫邀请成功")
        val application = BaseApplication.getInstance()
        // A busy reply to another invitation leaves the held invitation and the call untouched.
        if (remoteInvitation !== application.remoteInvitation &&
            (remoteInvitation?.response == "对方正忙" || remoteInvitation?.response == "正在通话中")) {
            return
        }
        // Cleared so the next incoming invitation is not refused as busy.
        application.remoteInvitation = null
        EventBus.getDefault().post(EventRtmCall(1,"10" ))
    }

    /**
     * 主叫收到被叫拒绝呼叫邀请的回调
     * Callback of rejecting an incoming invitation
     *
     * @param localInvitation The LocalInvitation object which can be got from both sides of the call 本地呼叫邀请，双方均可获得.
     * @param reason          The response of the received invitation. 收到邀请后的反馈
     */
    override fun onLocalInvitationRefused(localInvitation: LocalInvitation?, reason: String?) {
        loge("被叫已拒绝呼叫邀请，拒绝理由=$reason" +"  ===${localInvitation?.response}")
        EventBus.getDefault().post(EventRtmCall(3,"10" ))
    }

    /**
     * 被叫：呼叫邀请过程失败的回调
     * Callback of an unexpected incident during a call invitation
     *
     * @param remoteInvitation The RemoteInvitation object which can be got from both sides of the call 远端呼叫邀请，双方均可获得。
     * @param code             Unexpected incident error code.异常事件错误码。
     */
    override fun onRemoteInvitationFailure(remoteInvitation: RemoteInvitation?, code: Int) {
        // The RTM error code is passed on as a string in the event.
        loge("呼叫邀请过程以失败告终=code=$code")
        EventBus.getDefault().post(EventRtmCall(5,code.toString() ))
    }

    /**
     * 主叫：呼叫邀请过程失败的回调
     * Callback of an unexpected incident during a call invitation
     *
     * @param localInvitation The LocalInvitation object which can be got from both sides of the call 本地呼叫邀请，双方均可获得。
     * @param code            Unexpected incident error code.异常事件错误码。
     */
    override fun onLocalInvitationFailure(localInvitation: LocalInvitation?, code: Int) {
       loge("呼叫邀请过程已开始但是以失败告终=code=$code")
        EventBus.getDefault().post(EventRtmCall(2,code.toString() ))
    }

    /**
     * 被叫接受呼叫邀请成功的回调 -被叫-
     * Callback of an accepting an incoming invitation
     *
     * @param remoteInvitation The RemoteInvitation object which can be got from both sides of the call 远端呼叫邀请，双方均可获得
     */
    override fun onRemoteInvitationAccepted(remoteInvitation: RemoteInvitation?) {
       loge("接受呼叫邀请成功")
        EventBus.getDefault().post(EventRtmCall(7))
    }

    /**
     * 收到被叫接受呼叫邀请的回调 -主叫-
     * Callback of an accepting an incoming invitation
     *
     * @param localInvitation The LocalInvitation object which can be got from both sides of the call 本地呼叫邀请，双方均可获得.
     * @param msg             The response of the received invitation. 收到的邀请的反馈。
     */
    override fun onLocalInvitationAccepted(localInvitation: LocalInvitation?, msg: String?) {
        loge("被叫已接受呼叫邀请=$msg")
        EventBus.getDefault().post(EventRtmCall(6))
    }

    /**
     * 收到呼叫邀请的回调 被叫监听
     * Callback of receiving an invitation
     *
     * @param remoteInvitation The RemoteInvitation object which can be got from both sides of the call  远端呼叫邀请，双方均可获得.
     */
    override fun onRemoteInvitationReceived(remoteInvitation: RemoteInvitation?) {
         loge("被叫收到呼叫邀请:onRemoteInvitationReceived=$remoteInvitation")
        // The first busy check. While IS_CALL is set, every invitation is refused with a busy
        // reply. The refusal result is not observed, because the callback is null.
        if (BaseApplication.IS_CALL) {
            remoteInvitation?.response = "对方正忙"
            val rtmClient = ChatManager.instance.getRtmClient()
            rtmClient?.rtmCallManager?.refuseRemoteInvitation(remoteInvitation, null)
            return
        }
        val application = BaseApplication.getInstance()
        // The second busy check. An incoming invitation is already held, so this one is refused.
        if(application.remoteInvitation != null){
            remoteInvitation?.response = "正在通话中"
            val rtmClient = ChatManager.instance.getRtmClient()
            rtmClient?.rtmCallManager?.refuseRemoteInvitation(remoteInvitation, null)
            return
        }
        // Brings the app to the front before a call screen is opened from the background.
        setTopApp()
        // Stored before the server request, so another invitation that arrives meanwhile hits the
        // check above and is refused.
        application.remoteInvitation = remoteInvitation
        // A null callerId is sent as an empty string.
        Api.getBaseModel().subscribe(application,
            Api.getApiService().remoteInvitationReceived(remoteInvitation?.callerId?:""),
            object :ObserverResponseListener<BaseResponse<CalleeInfo>>{
                override fun onNext(t: BaseResponse<CalleeInfo>?) {
                    val requestInfo = t?.data
                    if (t != null && t.isOk() && requestInfo != null) {
                        // The caller's content JSON decides the screen. Only 1 or 2 is passed on,
                        // so a caller's type 4 opens here as voice type 2.
                        if(GsonUtils.fromJson(remoteInvitation?.content, TalkInfo::class.java).isVideo){
                            VideoTalkActivity.actionVideoTalk(
                                application,
                                requestInfo.caller,
                                false,
                                1
                            )
                        }else{
                            VoiceTalkActivity.actionStart(
                                application,
                                requestInfo.caller,
                                false,
                                2
                            )
                        }
                    } else {
                        refuseHeld(remoteInvitation)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    refuseHeld(remoteInvitation)
                }
            }
        )

    }

    /**
     * 成功向被叫发送邀请的回调,主叫监听
     * Callback of receiving an invitation
     *
     * @param localInvitation The LocalInvitation object which can be got from both sides of the call 本地呼叫邀请，双方均可获得
     */
    override fun onLocalInvitationReceivedByPeer(localInvitation: LocalInvitation?) {
        loge("返回给主叫：被叫已收到呼叫邀请。")
        EventBus.getDefault().post(EventRtmCall(9))
    }

    private fun refuseHeld(remoteInvitation: RemoteInvitation?) {
        BaseApplication.getInstance().remoteInvitation = null
        ChatManager.instance.getRtmClient()?.rtmCallManager?.refuseRemoteInvitation(remoteInvitation, null)
    }
}
