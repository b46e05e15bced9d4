/*
 * Places an outgoing call in three steps: a camera and microphone permission check, a server
 * request that returns the callee, then an RTM invitation send that opens the talk screen on
 * success. callFlag is the only state, and it is shared by all three steps. It is set once
 * permission is granted and cleared when the request fails, when the send reports a result, or
 * when no RTM call manager exists. handCallUser opens the same screens for the receiving side and
 * also clears the flag.
 */
package com.syratro.android.common.tttcallback

import android.Manifest
import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.syratro.android.BaseApplication
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.CalleeInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.rtm.ChatManager
import com.syratro.android.ui.activity.video.VideoTalkActivity
import com.syratro.android.ui.activity.voice.VoiceTalkActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestAppPermissions
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.loge

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback

import org.json.JSONObject

/**
 * Single shared state for outgoing calls. callFlag blocks repeat taps while the server request or
 * the RTM send for a call is still pending.
 */
object TTTEngineInit {
    private var callFlag = false

    fun callUser(context: Context, userId: Int, callType: Int) {
        // A second tap is dropped with no message until the request or the RTM send ends, or a
        // permission denial clears the flag.
        if (callFlag) return
        // The context must be a FragmentActivity, or this cast throws a ClassCastException before
        // any permission prompt appears.
        requestAppPermissions(
            context as FragmentActivity,
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ) { rationale ->
            if (!rationale) {
                callFlag = false
                showCenterToast("请打开相机和语音权限!")
            } else {
                UmengEvent.eventCallVideo()
                // The flag is set only after permission is granted, so a denied prompt never
                // leaves later taps blocked.
                callFlag = true
                // These are the request body keys, callee_id and call_type, and they carry the raw
                // arguments unchanged.
                val map = HashMap<String,Any>()
                map["callee_id"] = userId
                map["call_type"] = callType
                Api.getBaseModel().subscribe(
                    context,
                    Api.getApiService().localInvitationSend(map),
                    object : ObserverResponseListener<BaseResponse<CalleeInfo>> {
                        override fun onNext(t: BaseResponse<CalleeInfo>) {
                            // Kept set through the RTM send; sendLocalInvitation clears it when
                            // that step ends.
                            val requestInfo = t.data
                            if (t.isOk() && requestInfo != null) {
                                sendLocalInvitation(context, requestInfo, callType)
                            } else {
                                showCenterToast(t.message)
                                callFlag = false
                            }
                        }

                        override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                            showCenterToast(e?.localizedMessage)
                            callFlag = false
                        }

                    }
                )
            }
        }
    }

    /**
     * 被叫唤起
     */
    fun handCallUser(context: Context, requestInfo: CalleeInfo, callType: Int) {
        // The flag is cleared whatever callType is, even a value that matches no branch and opens
        // no screen.
        callFlag = false
        // 1：视频通话；2、4：语音通话
        when (callType) {
            // This branch passes false, while sendLocalInvitation passes true to the same two
            // screens.
            1 -> {
                VideoTalkActivity.actionVideoTalk(
                    context,
                    requestInfo.callee,
                    false,
                    callType
                )
            }
            2,
            4 -> {
                VoiceTalkActivity.actionStart(
                    context,
                    requestInfo.callee,
                    false,
                    callType
                )
            }
        }
    }


    /**
     * 用来呼叫别人
     */
    private fun sendLocalInvitation(context: Context, data: CalleeInfo, callType: Int) {
        val application = BaseApplication.getInstance()
        // A stored invitation counts as a call in progress. It is set only in onSuccess below and
        // never cleared here, so one success blocks every later call from this method.
        if (application.localInvitation != null) {
            showCenterToast("您当前正在通话中")
            callFlag = false
            return
        }
        val rtmClient = ChatManager.instance.getRtmClient()
        val rtmCallManager = rtmClient?.rtmCallManager
        // The RTM peer id is the callee id as a string. If the client or call manager is null,
        // invitation is null too.
        val invitation = rtmCallManager?.createLocalInvitation(data.callee.id.toString())
        // The JSON is built by hand. For callType 1, name Ann and userId 7 it gives
        // {"isVideo":true,"userName":"Ann","userId":7}. A null name becomes the quoted text
        // "null", and userId is written unquoted.
        invitation?.content =
            "{\"isVideo\":${callType == 1}," +
                    "\"userName\":${JSONObject.quote(UserDao.loginUserInfo()?.name.toString())}," +
                    "\"userId\":${UserDao.userId}}"
        // The run block fires only when rtmCallManager is null, so the flag is still cleared even
        // when no send happens.
        rtmCallManager?.sendLocalInvitation(invitation, object : ResultCallback<Void> {
            override fun onSuccess(result: Void?) {
                loge("呼叫成功")
                // The invitation is stored before the screen opens, so the check at the top of
                // this method then refuses new calls.
                application.localInvitation = invitation
                callFlag = false
                when (callType) {
                    1 -> {
                        VideoTalkActivity.actionVideoTalk(
                            context,
                            data.callee,
                            true,
                            callType
                        )
                    }
                    2,
                    4 -> {
                        VoiceTalkActivity.actionStart(
                            context,
                            data.callee,
                            true,
                            callType
                        )
                    }
                }
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                showCenterToast("连接不稳定,请稍后再试")
                loge("呼叫失败=${errorInfo?.errorDescription}")
                callFlag = false
            }
        }) ?: run { callFlag = false }

    }
}
