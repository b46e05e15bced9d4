/*
 * Coordinates one-to-one calls through a single process-wide state held in the companion's
 * terminalStatus. Outgoing calls go through call, which checks permissions and asks the server for
 * an invitation; sendLocalInvitation then signals the callee over RtmManager and opens
 * CallActivity. Incoming calls go through localCall and then accept. hangUp is the shared exit: it
 * refuses a pending invitation, reports the duration to the server, releases RtmManager, resets to
 * IDLE and posts EventHangUp. Only call and the id-based localCall check isIdle before starting.
 */
package com.syratro.android.manager

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.agora.rtm.RtmManager
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.CallUserInfo
import com.syratro.android.entity.CalleeInfo
import com.syratro.android.entity.event.EventHangUp
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.call.CallActivity
import com.syratro.android.ui.popup.FreeEndPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestApi
import com.syratro.android.utils.requestAppPermissions
import com.syratro.android.utils.showCenterToast
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CallManager private constructor() {

    /**
     * value is the number sent to the server as call_type, while isVideo and isExp are written
     * into the invitation JSON sent to the callee.
     */
    enum class CallType(val value: Int, val text: String, val isVideo: Boolean, val isExp: Boolean) {
        VIDEO(1, "Video", true, false),
        AUDIO(2, "Audio", false, false),
        VIDEO_EXP(3, "VideoExp", true, true),
        AUDIO_EXP(4, "AudioExp", false, true);

        companion object {
            fun fromInt(value: Int): CallType {
                // first throws NoSuchElementException when nothing matches, so fromInt(5) fails
                // instead of returning a default.
                return values().first {
                    it.value == value
                }
            }
        }
    }


    /**
     * Expected flow is IDLE, then BE_CALLER or BE_CALLEE while an invitation is pending, then
     * CALLING once accept succeeds, then HANGING_UP, then back to IDLE through release.
     */
    enum class TerminalStatus(val value: Int){
        IDLE(1),
        BE_CALLER(2),
        BE_CALLEE(3),
        CALLING(4),
        HANGING_UP(5)
    }


    companion object {
        private const val TAG = "CallManager"
        /**
         * Shared by every method here, and every assignment is logged, so the log shows each
         * transition.
         */
        var terminalStatus = TerminalStatus.IDLE
            set(value) {
                field = value
                loge(TAG, "TerminalStatus to [${value.value}]")
            }
        internal val context get() = BaseApplication.instance.applicationContext
        val isIdle: Boolean get() = terminalStatus == TerminalStatus.IDLE
        val isCalling: Boolean get() = terminalStatus == TerminalStatus.CALLING
        /**
         * IDLE counts as hung up as well, so hangUp does nothing when no call is in progress.
         */
        val isHungUp: Boolean get() = terminalStatus== TerminalStatus.HANGING_UP || terminalStatus== TerminalStatus.IDLE

        internal fun idle() {
            terminalStatus = TerminalStatus.IDLE
            loge(TAG, "to IDLE")
        }

        fun release() {
            idle()
            RtmManager.instance.release()
        }


        fun accept(callback: (Boolean) -> Unit) {
            // The state moves to CALLING only if the RTM accept succeeds. On failure it stays
            // BE_CALLEE and the callback receives false.
            RtmManager.instance.acceptRemoteInvitation { success ->
                if (success) {
                    terminalStatus = TerminalStatus.CALLING
                }
                callback(success)
            }
        }

        fun hangUp(duration: Long = 0) {
            if (isHungUp) {
                return
            }
            // A refuse is sent only while an invitation is pending. The flag is true when
            // rejecting a remote invitation as callee and false when withdrawing our own as
            // caller.
            if (terminalStatus== TerminalStatus.BE_CALLER||terminalStatus == TerminalStatus.BE_CALLEE) {
                RtmManager.instance.refuse(terminalStatus== TerminalStatus.BE_CALLEE)
            }

            onHangUp(duration)
            // HANGING_UP lasts only until release calls idle on the next line, so observers rarely
            // see it. The server report is queued before the state changes.
            terminalStatus = TerminalStatus.HANGING_UP
            release()
            EventBus.getDefault().post(EventHangUp())
        }

        fun localCall(callerId: Int, callType: CallType) {
            // BE_CALLEE is set before the user lookup, so a second incoming call during the lookup
            // is ignored.
            if (this.isIdle) {
                terminalStatus = TerminalStatus.BE_CALLEE
                requestApi(Api.getApiService().getUserSearchDetail(callerId),
                        object : ObserverResponseListener<BaseResponse<CallUserInfo>> {
                            override fun onNext(response: BaseResponse<CallUserInfo>?) {
                                if (response != null && response.isOk) {
                                    logd(TAG, "localCall.getUserSearchDetail.onNext: ${response.data}")
                                    localCall(response.data!!, callType)
                                }

                            }

                            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                                loge(TAG, "localCall.getUserSearchDetail.onError", e)
                            }
                        })
            } else {
                logd(TAG, "用户当前正在通话")
            }

        }

        /**
         * This overload checks no state and is used when the caller's details are already known.
         */
        fun localCall(caller: CallUserInfo, callType: CallType) {
            UmengEvent.event("Call_Local_${callType.text}_Click")
            terminalStatus = TerminalStatus.BE_CALLEE
            CallActivity.action(caller, true, callType, true)
        }


        fun call(activity: FragmentActivity, calleeId: Int, callType: CallType) {
            if (this.isIdle) {
                // Both camera and microphone must be granted. A denial resets the state to IDLE
                // even though nothing was set yet.
                requestAppPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) { granted ->
                    if (!granted) {
                        idle()
                        showCenterToast(getKtString(R.string.turn_on_camera_voice_permission))
                    } else {
                        PopupManager.instance.showLoading(activity, getKtString(R.string.rtm_calling))
                        UmengEvent.event("Call_${callType.text}_Click")
                        // BE_CALLER is set only after permission is granted, so the hangUp calls
                        // below find a pending invitation and send refuse(false).
                        terminalStatus = TerminalStatus.BE_CALLER
                        val params = hashMapOf<String, Any>("callee_id" to calleeId, "call_type" to callType.value)
                        Api.getBaseModel().subscribe(context, Api.getApiService().localInvitationSend(params), object : ObserverResponseListener<BaseResponse<CalleeInfo>> {
                            override fun onNext(t: BaseResponse<CalleeInfo>) {
                                PopupManager.instance.hideLoading()
                                if (t.isOk && t.data != null) {
                                    sendLocalInvitation(t.data!!, callType)
                                } else {
                                    // Not enough balance for the call
                                    if (t.code==90001) {
                                        // The popup is shown in addition to the toast and hangUp
                                        // below, which still run for this code.
                                        FreeEndPopup.showForNoFunds(activity){

                                        }
                                    }

                                    showCenterToast(t.message)
                                    hangUp()
                                }

                            }

                            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                                PopupManager.instance.hideLoading()
                                showCenterToast(e?.localizedMessage)
                                hangUp()
                            }

                        })
                    }
                }
            } else {
                showCenterToast(getKtString(R.string.rtm_hang_up))
            }
        }


        /**
         * Sends the call length to the server. Errors are only logged and the report is not
         * retried.
         */
        private fun onHangUp(duration: Long = 0) {
            Api.getBaseModel().subscribe(BaseApplication.instance.applicationContext, Api.getApiService().invitationHangUp(duration), object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>?) {
                    logd(TAG, "onHangUp: $duration: ${t?.data}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "onHangUp.Error: $duration: ${e?.localizedMessage}")
                }
            })
        }

        internal fun cancelLocalInvitation() {
            RtmManager.instance.cancelLocalInvitation { }
            terminalStatus = TerminalStatus.IDLE
        }

        internal fun sendLocalInvitation(calleeInfo: CalleeInfo, callType: CallType) {
            // quote escapes the name for JSON. With no logged-in user the safe call yields null,
            // whose toString gives the text null, which is then sent as a quoted string.
            val userName = JSONObject.quote(UserDao.loginUserInfo()?.name.toString())
            // For VIDEO_EXP this produces isVideo true and isExp true next to the quoted name and
            // the numeric user id.
            val content = """{"isVideo":${callType.isVideo},"userName":$userName,"userId":${UserDao.userId}, "isExp": ${callType.isExp}}"""
            RtmManager.instance.sendLocalInvitation(calleeInfo, content) { success ->
                if (success) {
                    CallActivity.action(calleeInfo.callee, false, callType, isPayUser = calleeInfo.is_pay_user, amount = calleeInfo.amount)
                } else {
                    // A failed send goes straight back to IDLE without the server hang-up report
                    // that hangUp would make.
                    cancelLocalInvitation()
                }
            }
        }


    }
}
