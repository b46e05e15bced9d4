/*
 * Drives timed onboarding prompts from a shared timer: each tick may send a scripted private
 * message, place a call for non-girl users, or offer a dispatched call to girl users. All state is
 * held in this singleton and changed on timer ticks and network callbacks. Call run() to start
 * receiving ticks and stop() to stop them.
 */
package com.syratro.android.manager

import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.agora.rtm.RtmManager
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.CallUserInfo
import com.syratro.android.entity.guide.speechcraft.bean.Bean
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.popup.CallMiniPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestApi

// 新手引导管理者
class GuideManager : TimerManager.ITimerListener {

    // 派遣通话,间隔次数
    private var mDispatchCallTimes = 0;


    /**
     * Candidate recipients for scripted messages. randomUid takes ids out of this list, and it is
     * reloaded once it is empty.
     */
    private var mPrivateMessageUserIds: ArrayList<Int>? = null

    // 语术：私信, 间隔次数
    private var mPrivateMessageDelayTimes = 0

    // 最后一次拉取私信userIds的时间
    private var mLastLoadPrivateMessageUids: Long = 0

    // 拉取私信userIds的间隔
    private val mLoadPrivateMessageUidsDeley: Long = 30 * 60 * 1000

    // 拉取私信userIds的控制闸门
    private fun getAllowLoadPrivateMessageUids(): Boolean {
        // Returns true once 30 minutes (1,800,000 ms) have passed since the last load. The
        // timestamp starts at 0, so the first check always passes.
        var flag = false
        val now = System.currentTimeMillis();
        mLastLoadPrivateMessageUids.let {
            flag = (it + mLoadPrivateMessageUidsDeley) < now
        }
        return flag
    }

    // 修罗场：拨打，间隔次数
    private var mCallDelayTimes = 1

    /**
     * 初始化数据
     */
    init {
        // Both tick intervals need a value before the first tick, because timer() takes the
        // remainder by them.
        resetPrivateMessageDelay()
        // This is the only place mDispatchCallTimes is set, so the dispatch interval (3 to 6
        // ticks) stays fixed for the life of the instance.
        resetDispatchCallDelay();
    }

    /**
     * 注册计时监听，初始化话术
     */
    fun run() {
        // Registration comes first, so a tick can arrive before SpeechcraftManager.init() has run.
        // A tick that finds no script line just logs and returns.
        TimerManager.instance.registerListener(this);
        SpeechcraftManager.init();
    }

    /**
     * 取消计时监听
     */
    fun stop() {
        // Counters and the loaded ids are kept, so a later run() resumes from the same state.
        TimerManager.instance.unregisterListener(this);
    }

    companion object {

        val TAG = "GuideManager"

        val instance: GuideManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GuideManager() }
    }

    /**
     * The three checks are independent, so one tick can trigger several actions. The message and
     * dispatch checks use the tick count itself. For example, with a delay of 5, ticks 5, 10 and
     * 15 fire.
     */
    override fun timer(timerSeconds: Long, timerTimes: Int) {
        logd(TAG, "timer: $timerSeconds $timerTimes")

        // 语术私信
        if (UserDao.enabledGuidePrivateMessage && mPrivateMessageDelayTimes > 0
            && timerTimes % mPrivateMessageDelayTimes == 0
        ) {
            startSendPrivateMessage();
        }
        // 修罗场视频通话
        if (UserDao.enabledGuideCall && CallManager.isIdle && !UserDao.isGirl()) {
            logd(TAG, "DISPATCH_CALL: ${mCallDelayTimes}0 秒后")
            // This is a countdown, not a remainder. It starts at 1, so the first eligible tick
            // counts down to 0 and the next one calls. Ticks that fail the conditions above do not
            // count down.
            if (mCallDelayTimes > 0) {
                mCallDelayTimes -= 1
            } else {
                // startCall resets the countdown only when login info exists. Without it the
                // countdown stays at 0 and a call is tried again on every eligible tick.
                startCall();
            }
        }
        // 派遣通话
        if (timerTimes % mDispatchCallTimes == 0) {
            startDispatchCall();
        }
    }


    /**
     * 语术私信：重新设置等待时长 4~10
     */
    fun resetPrivateMessageDelay() {
        logd(TAG, "resetPrivateMessageDealy");
        // Called again after each successful send, so the message interval changes after every
        // message.
        mPrivateMessageDelayTimes = (4..10).random()
    }

    /**
     * 修罗场调用，回调等待时长 8~10
     */
    private fun resetCallDelay() {
        logd(TAG, "resetCallDelay");
        mCallDelayTimes = (8..10).random()
    }

    /**
     * 派遣通话：重新设置间隔次数 3~6
     */
    private fun resetDispatchCallDelay() {
        logd(TAG, "");
        mDispatchCallTimes = (3..6).random()
    }

    /**
     * 请求：派遣通话（仅女用户，弹窗未显示且通话空闲时）
     */
    private fun startDispatchCall() {
        logd(TAG, "startDispatchCall");
        // The girl check here and the non-girl check in timer() keep dispatch offers and direct
        // calls for separate users.
        if (UserDao.isGirl() && !CallMiniPopup.isShowed && CallManager.isIdle) {
            requestApi(Api.getApiService().loadGuideDispatchCallUser(),
                object :
                    ObserverResponseListener<BaseResponse<CallUserInfo>> {
                    override fun onNext(t: BaseResponse<CallUserInfo>?) {
                        logd(TAG, "startDispatchCall.onNext: ${t?.code}, ${t?.data}")
                        if (t != null && t.isOk) {
                            // The popup is shown only when the server reports success.
                            CallMiniPopup.show(ActivityUtils.getTopActivity(), t.data);
                        }

                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        loge(TAG, "startDispatchCall.onError", e)
                    }

                })
        }
    }

    /**
     * 开始请求通话
     * 余额少于200就进行本地拨打，否则远程拨打
     */
    private fun startCall() {
        UserDao.loginUserInfo()?.let {
            // For example, a balance of 199 uses a local call and a balance of 200 joins the
            // remote dispatch.
            if (it.balance < 200) {
                dispatchLocalCall()
            } else {
                dispatchRemoteCall()
            }

            // 重新计时
            resetCallDelay();
        }
    }

    /**
     * 修罗场：本地呼叫，拉取通话用户后发起视频通话
     */
    private fun dispatchLocalCall() {
        logd(TAG, "dispatchLocalCall")
        requestApi(Api.getApiService().loadGuideCallUser(),
            object : ObserverResponseListener<BaseResponse<CallUserInfo>> {
                override fun onNext(t: BaseResponse<CallUserInfo>?) {
                    logd(TAG, "dispatchLocalCall.onNext: ${t?.code}, ${t?.data}")
                    if (t != null && t.isOk) {
                        CallManager.localCall(t.data, CallManager.CallType.VIDEO)
                    }

                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    loge(TAG, "dispatchLocalCall.onError", e)
                }
            })
    }


    /**
     * 修罗场：远程呼叫
     */
    private fun dispatchRemoteCall() {
        RtmManager.instance
            .joinDispatchCall();
    }

    /**
     * 拉取可发送私信的用户列表（间隔未到则不拉取）
     */
    private fun loadPrivateMessageUsers() {
        logd(TAG, "loadPrivateMessageUsers")
        if (!this.getAllowLoadPrivateMessageUids()) {
            logd(TAG, "loadPrivateMessageUsers: 时间未到")
            return
        }
        // The gate timestamp is set when the friend ids arrive, before the request. A failed
        // request therefore still blocks reloading for 30 minutes.
        MessageManager.getFriendIdList { it ->
            mLastLoadPrivateMessageUids = System.currentTimeMillis();
            // For example, ids [3, 7] are sent as "3,7".
            val uids = it.joinToString(",");
            requestApi(Api.getApiService().loadGuidePrivateMessageUsers(uids),
                object : ObserverResponseListener<BaseResponse<List<Int>>> {
                    override fun onNext(t: BaseResponse<List<Int>>?) {
                        logd(TAG, "loadPrivateMessageUsers.onNext" + t?.data)
                        if (t != null && t.isOk) {
                            // The response is used as a mutable list because randomUid removes ids
                            // from it.
                            mPrivateMessageUserIds = t.data as ArrayList<Int>
                            // Only a successful load with ids clears the gate, so the next empty
                            // list can reload at once.
                            if (!t.data.isNullOrEmpty()) {
                                mLastLoadPrivateMessageUids = 0;
                                startSendPrivateMessage();
                            }
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        loge(TAG, "loadPrivateMessageUsers.onError", e)
                    }

                })
        }
    }

    private fun randomUid(uids: ArrayList<Int>): Int {
        // Returns 0 when the list is empty. startSendPrivateMessage checks for an empty list
        // before calling this.
        if (uids.size == 0) return 0

        val i = uids.random()
        // Each id is picked at most once per loaded list, even when the friend check later skips
        // it.
        uids.remove(i)
        return i
    }

    /**
     * 发送语术私信
     */
    fun startSendPrivateMessage() {
        logd(TAG, "startSendPrivateMessage");
        if (null == mPrivateMessageUserIds || mPrivateMessageUserIds?.size == 0) {
            // A load that returns ids calls this method again. A load that is blocked by the gate
            // sends nothing on this tick.
            loadPrivateMessageUsers()
            return
        }

        // 随机获取问话 话术
        val bean = SpeechcraftManager.instance.getBeanSet().random(Bean.Pool.GENERIC)
        // A null result means the generic pool has nothing left to send, and no id is used.
        if (bean == null) {
            logd(TAG, "startSendPrivateMessage: ALL BEAN SEND.")
            return
        }

        val uid = randomUid(mPrivateMessageUserIds!!)

        MessageManager.checkFriends(arrayListOf(uid)) {
            if (it != null) {
                logd(TAG, "checkFriends: $uid, ${it[0].resultType}")

                // Only result types 0 and 2 lead to a send. Any other type drops this id without
                // sending.
                if (it[0].resultType == 0 || it[0].resultType == 2) {
                    logd(TAG, "startSendPrivateMessage: $uid, ${bean.toString()}");

                    // The script line is sent as its toString() text.
                    requestApi(Api.getApiService().requestGuidePrivateMessage(uid, bean.toString()),
                        object :
                            ObserverResponseListener<BaseResponse<Any>> {
                            override fun onNext(t: BaseResponse<Any>?) {
                                logd(
                                    TAG,
                                    "startSendPrivateMessage.onNext: ${t?.code}, ${t?.message}, ${t?.data}"
                                )
                                if (t != null && t.isOk) {
                                    // The interval is reset only after the server accepts the
                                    // message. A failed send keeps the old interval.
                                    resetPrivateMessageDelay()
                                }
                            }

                            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                                loge(TAG, "startSendPrivateMessage.onError", e)
                            }
                        })
                }
            }
        }

    }
}
