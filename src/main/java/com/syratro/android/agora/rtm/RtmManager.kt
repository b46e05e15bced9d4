/*
 * Keeps one shared RTM client for the app and wraps its login, token renewal, channel membership
 * and call invitations in callback-style methods. The client and the call event listener are
 * created once, when the lazy singleton is first read. A successful login joins the broadcast and
 * user type channels, while the dispatch call and live chat channels are joined only on request.
 * Each channel field is set to null after leave and release, so a later join builds a fresh
 * channel. On failure, login, token renewal and token requests feed into each other: some error
 * codes fetch a new token, which is then renewed, and others call
 * OneKeyLoginActivity.actionOneKeyLogin.
 */
package com.syratro.android.agora.rtm

import android.content.Context
import android.text.TextUtils
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.CalleeInfo
import com.syratro.android.entity.launch.UserTokenInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.getStackTrace
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.postDelayed
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterLongToast
import com.syratro.android.utils.showCenterToast
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmCallEventListener
import io.agora.rtm.RtmCallManager
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmStatusCode
import kotlin.LazyThreadSafetyMode

/**
 * The constructor is private, so the companion's lazy instance is the only place that builds one,
 * giving a single client per process.
 */
class RtmManager private constructor() {
  private lateinit var mRtmClient: RtmClient
  private lateinit var mRtmCallEventListener: RtmCallEventListener
  private var mLocalInvitation: LocalInvitation? = null
  /**
   * This is read by acceptRemoteInvitation and refuseRemoteInvitation. In this class only release
   * assigns it, and only to null.
   */
  var remoteInvitation: RemoteInvitation? = null
  private var mBroadcastChannel: RtmChannel? = null
  private var mLiveChatChannel: RtmChannel? = null
  private var mUserTypeChannel: RtmChannel? = null //主播、用户会收到的消息
  private var mDispatchCallChannel: RtmChannel? = null //用户收到的视频通话请求
  /**
   * Each lateinit listener is replaced with a new proxy on every join of its channel, so it always
   * belongs to the latest channel object.
   */
  private lateinit var mRtmChannelListener: RtmChannelListenerProxy
  private lateinit var mRtmDispatchCallChannelListener: RtmChannelListenerProxy
  private lateinit var mRtmUserTypeChannelListener: RtmChannelListenerProxy
  private lateinit var mRtmClientEventHandler: RtmClientEventHandlerProxy

  init {
    logd(TAG, "init")
    mRtmClientEventHandler = RtmClientEventHandlerProxy()
    // The client event handler proxy is given to the client at creation, so it receives client
    // events from the very first call.
    mRtmClient = RtmClient.createInstance(getContext(), "YOUR_AGORA_APP_ID", mRtmClientEventHandler)
    mRtmCallEventListener = RtmCallEventHandlerProxy()
    // The call event listener is registered once, here, for the whole life of the singleton.
    mRtmClient.rtmCallManager.setEventListener(mRtmCallEventListener)
  }

  fun getRtmClient(): RtmClient = mRtmClient
  fun getRtmCallManager(): RtmCallManager = mRtmClient.rtmCallManager
  fun getLocalInvitation(): LocalInvitation? = mLocalInvitation
  /**
   * The !! throws if this is read before joinBroadcast or after leaveBroadcast, because the field
   * is null then.
   */
  fun getBroadcaseChannel(): RtmChannel = mBroadcastChannel!!

  private fun getApplication(): BaseApplication = BaseApplication.getInstance()
  private fun getContext(): Context = getApplication().applicationContext
  fun joinUserType() {
    logd(TAG, "joinUserType")
    // Each call leaves and releases any existing channel, then creates a new channel and listener
    // and replaces the stored reference.
    leaveUserType()
    // With no logged-in user info, the method stops after leaving the old channel and joins
    // nothing.
    UserDao.loginUserInfo()?.apply {
      logd(TAG, "joinUserType: $gender, $isAnchor")
      mRtmUserTypeChannelListener = RtmChannelListenerProxy()
      // The name combines gender and anchor flag: gender 2 with isAnchor true gives
      // "USER_TYPE_2_1", and with isAnchor false it gives "USER_TYPE_2_0".
      mUserTypeChannel = mRtmClient.createChannel(
        "USER_TYPE_${gender}_${if (isAnchor) 1 else 0}",
        mRtmUserTypeChannelListener
      )
      mUserTypeChannel?.join(object : ResultCallback<Void?> {
        override fun onSuccess(p0: Void?) {
          logd(TAG, "joinUserType: $gender, $isAnchor, onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
          logd(TAG, "joinUserType: $gender, $isAnchor, onFailure: ${p0?.errorCode}, ${p0?.errorDescription}")
        }
      })
    }
  }

  private fun leaveUserType() {
    mUserTypeChannel?.let {
      it.leave(null)
      it.release()
    }
    mUserTypeChannel = null
  }

  fun joinDispatchCall() {
    logd(TAG, "joinDispatchCall")
    // An existing channel is kept as is, so repeated calls neither rejoin nor create a second
    // channel; anchors never join at all.
    if (mDispatchCallChannel == null) {
      UserDao.loginUserInfo()?.apply {
        if (!isAnchor) {
          mRtmDispatchCallChannelListener = RtmChannelListenerProxy()
          // Only gender goes into the name; for example, gender 1 gives "DISPATCH_CALL_1".
          mDispatchCallChannel = mRtmClient.createChannel("DISPATCH_CALL_${gender}", mRtmDispatchCallChannelListener)
          mDispatchCallChannel?.join(object : ResultCallback<Void?> {
            override fun onSuccess(p0: Void?) {
              logd(TAG, "joinDispatchCall.onSuccess")
            }

            override fun onFailure(p0: ErrorInfo?) {
              logd(TAG, "joinDispatchCall.onFailure")
            }
          })
        }
      }
    }
  }

  fun leaveDispatchCall() {
    logd(TAG, "leaveDispatchCall")
    mDispatchCallChannel?.let {
      it.leave(object : ResultCallback<Void?> {
        override fun onSuccess(p0: Void?) {
          logd(TAG, "leaveDispatchCall.onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
          logd(TAG, "leaveDispatchCall.onFailure")
        }
      })
      // Leave is asynchronous, but release and clearing the field run straight after the call
      // rather than in its callback.
      it.release()
      mDispatchCallChannel = null
    }
  }

  fun joinBroadcast() {
    logd(TAG, "joinBroadcast")
    // Leaving first means repeated calls replace the channel instead of keeping two broadcast
    // channels open.
    leaveBroadcast()
    mRtmChannelListener = RtmChannelListenerProxy()
    mBroadcastChannel = mRtmClient.createChannel("ALL_USER", mRtmChannelListener)
    mBroadcastChannel?.join(object : ResultCallback<Void> {
      override fun onSuccess(aVoid: Void?) {
        logd(TAG, "广播频道加入成功")
      }

      override fun onFailure(errorInfo: ErrorInfo?) {
        loge(TAG, "广播加入失败=${errorInfo?.errorCode}  ${errorInfo?.errorDescription}")
      }
    })
  }

  fun leaveBroadcast() {
    logd(TAG, "leaveBroadcast")
    mBroadcastChannel?.let {
      it.leave(object : ResultCallback<Void?> {
        override fun onSuccess(p0: Void?) {
          logd(TAG, "leaveBroadcast.onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
          loge(TAG, "leaveBroadcast.failure: [${p0!!.errorCode}]${p0.errorDescription}")
        }
      })
    }
    // Release and clearing run even when no channel exists; the safe call then makes release a
    // no-op.
    mBroadcastChannel?.release()
    mBroadcastChannel = null
  }

  fun joinLiveChatChannel(): RtmChannel {
    logd(TAG, "joinLiveChatChannel")
    // An existing channel is returned without joining it again, whatever the state of its earlier
    // join.
    if (mLiveChatChannel != null) {
      logd(TAG, "joinLiveChatChannel: mLiveChatChannel != null")
      return mLiveChatChannel!!
    }
    // Every listener method is empty, so this channel's messages and member events are dropped
    // here.
    mLiveChatChannel = mRtmClient.createChannel("LIVE_CHAT", object : RtmChannelListener{
      override fun onMemberCountUpdated(p0: Int) {

      }

      override fun onAttributesUpdated(p0: MutableList<RtmChannelAttribute>?) {

      }

      override fun onMessageReceived(p0: RtmMessage?, p1: RtmChannelMember?) {

      }

      override fun onImageMessageReceived(p0: RtmImageMessage?, p1: RtmChannelMember?) {

      }

      override fun onFileMessageReceived(p0: RtmFileMessage?, p1: RtmChannelMember?) {

      }

      override fun onMemberJoined(p0: RtmChannelMember?) {

      }

      override fun onMemberLeft(p0: RtmChannelMember?) {

      }

    })
    mLiveChatChannel?.join(object : ResultCallback<Void> {
      override fun onSuccess(p0: Void?) {
        loge(TAG, "joinLiveChatChannel.onSuccess")
      }

      override fun onFailure(p0: ErrorInfo?) {
        loge(TAG, "joinLiveChatChannel.onFailure: ${p0?.errorCode}  ${p0?.errorDescription}")
        // 102: 未登录，重新登录后再加入
        if (p0 != null && p0.errorCode == 102 ){
          // Inside the lambda, this is the anonymous ResultCallback, so a rejoin after re-login
          // reuses the same retry handling. If leaveLiveChatChannel cleared the field in the
          // meantime, a whole new channel is created instead.
          login {
            if (it) {
              if (mLiveChatChannel != null) mLiveChatChannel?.join(this) else joinLiveChatChannel()
            }
          }
        }
      }

    })
    // The field was just assigned by createChannel, and the method returns it before the join
    // result arrives.
    return mLiveChatChannel!!
  }

  fun leaveLiveChatChannel() {
    logd(TAG, "leaveLiveChatChannel")
    mLiveChatChannel?.apply {
      leave(object : ResultCallback<Void?> {
        override fun onSuccess(p0: Void?) {
          logd(TAG, "leaveLiveChatChannel.onSuccess")
        }

        override fun onFailure(p0: ErrorInfo?) {
          loge(TAG, "leaveLiveChatChannel.failure: [${p0!!.errorCode}]${p0.errorDescription}")
        }
      })
    }
    // As in leaveBroadcast, release follows the leave request at once and the field is cleared
    // whatever the leave result.
    mLiveChatChannel?.release()
    mLiveChatChannel = null
  }

  /**
   *  登录
   */
  fun login(callback: (Boolean) -> Unit = {}) {
    logd(TAG, "login: ${UserDao.rtmUid}")

    // With an empty stored token no SDK call is made, and the callback is never invoked on that
    // path.
    if (!TextUtils.isEmpty(UserDao.rtmToken)) {
      mRtmClient.login(UserDao.rtmToken, UserDao.rtmUid, object : ResultCallback<Void> {
        override fun onSuccess(aVoid: Void?) {
          logd(TAG, "login.success")
          // On success the broadcast channel is joined first, then the user type channel, and only
          // then does the caller get true.
          joinBroadcast() // 加入广播频道
          joinUserType()
          callback(true)
        }

        override fun onFailure(errorInfo: ErrorInfo?) {
          loge(TAG, "login.failure: [${errorInfo!!.errorCode}]${errorInfo.errorDescription}")
          // The caller gets false before any recovery starts. In the already-logged-in case the
          // same callback is passed to the retried login, so it can later be called a second time,
          // for example with true.
          callback(false)
          when (errorInfo.errorCode) {
            // Codes 5 and 6 fetch a new token; requestToken stores it and passes it to renewToken,
            // not to login.
            5, 6 -> requestToken()
            RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN -> {
              logd(TAG, "login.failure: 已登录处理，进行退出登录重新登录")
              // `logout` leaves the broadcast, live chat, dispatch and user type channels before
              // logging the client out. The retried login only rejoins broadcast and user type.
              logout {
                logd(TAG, "login.failure: 退出登录成功，开始重新登录")
                login(callback)
              }
            }
            else -> OneKeyLoginActivity.actionOneKeyLogin()
          }
        }
      })
    } else {
      logd(TAG, "login.actionOneKeyLogin")
      OneKeyLoginActivity.actionOneKeyLogin()
    }
  }

  /**
   * 登出
   */
  fun logout(callback: (Boolean) -> Unit) {
    logd(TAG, "logout")
    // All four channels are left and released before the client logout request, whether that
    // logout succeeds or fails.
    leaveBroadcast() // 离开广播频道
    leaveLiveChatChannel() //离开公聊频道
    leaveDispatchCall()
    leaveUserType()
    mRtmClient.logout(object : ResultCallback<Void?> {
      override fun onSuccess(p0: Void?) {
        logd(TAG, "RTM退出成功")
        callback(true)
      }

      override fun onFailure(p0: ErrorInfo?) {
        loge("RTM退出失败=[${p0?.errorCode}]${p0?.errorDescription}")
        callback(false)
      }
    })
  }

  /**
   * 刷新令牌
   *
   * @param token 令牌
   */
  fun renewToken(token: String) {
    logd(TAG, "renewToken")
    // Only the client's token changes here; UserDao.rtmToken is written by requestToken, not by
    // this method.
    mRtmClient.renewToken(token, object : ResultCallback<Void?> {
      override fun onSuccess(unused: Void?) {
        logd(TAG, "renewToken 成功")

      }

      override fun onFailure(errorInfo: ErrorInfo?) {
        loge(TAG, "renewToken 失败：[${errorInfo?.errorCode}]${errorInfo?.errorDescription}")
        when (errorInfo?.errorCode) {
          5, 6 ->
            requestToken()
          // Code 102 triggers a full login with the default no-op callback, which also rejoins
          // broadcast and user type on success.
          102 -> login()
          else -> {
            logd(TAG, "renewToken.actionOneKeyLogin")
            OneKeyLoginActivity.actionOneKeyLogin()
          }
        }
      }
    })
  }

  /**
   * 请求令牌
   */
  fun requestToken() {
    logd(TAG, "requestToken")
    // The request goes through the app's Api base model, tied to the application rather than to a
    // screen.
    Api.getBaseModel().subscribe(getApplication(), Api.getApiService().loadPushToken(),
      object : ObserverResponseListener<BaseResponse<UserTokenInfo>> {
        override fun onNext(userTokenBaseResponse: BaseResponse<UserTokenInfo>?) {
          userTokenBaseResponse?.run {
            // A response that is not ok, or one with an empty token, is ignored: nothing is
            // stored, nothing is renewed, and no retry is made.
            if (isOk()) {
              data.run {
                if (!TextUtils.isEmpty(token)) {
                  logd(TAG, "requestToken 成功")
                  // The token and uid are stored together, so a later login sends the pair that
                  // came back in the same response.
                  UserDao.rtmToken = token
                  UserDao.rtmUid = cname
                  renewToken(UserDao.rtmToken) //重新刷新
                }
              }
            }
          }
        }

        override fun onError(e: ExceptionHandle.ResponeThrowable?) {
          e?.printStackTrace()
          loge(TAG, "requestToken 失败: ${e?.code}${e?.localizedMessage}\n${getStackTrace(e!!)}")
          // Every error schedules another request after 2000 ms, with no limit on the number of
          // attempts.
          postDelayed({
            logd(TAG, "requestToken 重试")
            requestToken()
          }, 2000)
        }
      })
  }

  fun sendLocalInvitation(calleeInfo: CalleeInfo, content: String, callback: (Boolean) -> Unit) {
    logd(TAG, "sendLocalInvitation: ${calleeInfo.callee.id}, $content")
    // The callee's id is turned into a string because the invitation is addressed by RTM user id.
    val invitation = getRtmCallManager().createLocalInvitation(calleeInfo.callee.id.toString())
    invitation?.content = content
    getRtmCallManager().sendLocalInvitation(invitation, object : ResultCallback<Void> {
      override fun onSuccess(p0: Void?) {
        logd(TAG, "sendLocalInvitation.onSuccess")
        // The invitation is stored only once sending succeeds, so cancelLocalInvitation does
        // nothing until then.
        mLocalInvitation = invitation
        callback(true)
      }

      override fun onFailure(p0: ErrorInfo?) {
        loge(TAG, "sendLocalInvitation.onFailure: [${p0?.errorCode}]${p0?.errorDescription}")
        // Codes 1 and 2 show a long toast without calling back; codes 3 and 4 call back with
        // false, and 4 also starts a login. Any other code gives neither a toast nor a callback.
        when (p0?.errorCode) {
          2, 1 ->
            showCenterLongToast(getKtString(R.string.rtm_call_not_around))
          3 -> {
            showCenterToast(getKtString(R.string.rtm_call_missed))
            callback(false)
          }
          4 -> {
            login()
            callback(false)
          }
        }
      }
    })
  }

  fun cancelLocalInvitation(callback: (Boolean) -> Unit) {
    logd(TAG, "cancelLocalInvitation")
    // With no stored invitation the method returns at once and the callback is never invoked.
    if (mLocalInvitation != null) {
      getRtmCallManager().cancelLocalInvitation(getLocalInvitation(), object : ResultCallback<Void> {
        override fun onSuccess(p0: Void?) {
          logd(TAG, "cancelLocalInvitation.onSuccess")
          callback(true)
        }

        override fun onFailure(errorInfo: ErrorInfo?) {
          loge(TAG, "cancelLocalInvitation.onFailure: [${errorInfo?.errorCode}]${errorInfo?.errorDescription}")
          callback(false)
        }
      })
    }
  }

  /**
   * 清空本地发出和收到的通话邀请
   */
  fun release(){
    // This only forgets both invitations; it sends no cancel or refusal through the call manager.
    mLocalInvitation = null
    remoteInvitation = null
  }

  fun acceptRemoteInvitation(callback: (Boolean) -> Unit) {
    logd(TAG, "acceptRemoteInvitation")
    remoteInvitation?.let {
      getRtmCallManager().acceptRemoteInvitation(it, object : ResultCallback<Void> {
        override fun onSuccess(p0: Void?) {
          logd(TAG, "acceptRemoteInvitation.Success")
          callback(true)
        }

        override fun onFailure(errorInfo: ErrorInfo?) {
          loge(TAG, "acceptRemoteInvitation.onFailure: [${errorInfo?.errorCode}]${errorInfo?.errorDescription}")
          callback(false)
        }
      })
    }
  }

  fun refuseRemoteInvitation(callback: (Boolean) -> Unit) {
    logd(TAG, "refuseRemoteInvitation")
    if (remoteInvitation != null) {
      // A default refusal text is filled in only when no response was set, so a response the
      // caller set beforehand is kept.
      if (TextUtils.isEmpty(remoteInvitation?.response))
        remoteInvitation?.response = getKtString(R.string.rtm_call_inconvenient)
      getRtmCallManager().refuseRemoteInvitation(remoteInvitation, object : ResultCallback<Void> {
        override fun onSuccess(p0: Void?) {
          logd(TAG, "refuseRemoteInvitation.onSuccess")
          callback(true)
        }

        override fun onFailure(errorInfo: ErrorInfo?) {
          loge(TAG, "refuseRemoteInvitation.onFailure: [${errorInfo?.errorCode}]${errorInfo?.errorDescription}")
          callback(false)
        }
      })
    }
  }

  /**
   * A true isRemote refuses the received invitation, and false cancels the one this client sent;
   * each path forwards that method's result and shares its no-invitation behaviour.
   */
  fun refuse(isRemote: Boolean, callback: (Boolean) -> Unit = {}) {
    if (isRemote) {
      refuseRemoteInvitation { result ->
        callback(result)
      }
    } else {
      cancelLocalInvitation { result ->
        callback(result)
      }
    }
  }

  /**
   * 线程安全的懒加载单例
   */
  companion object {
    /**
     * The setter is private, so outside code can read the log tag but cannot change it.
     */
    var TAG = "RtmManager"
      private set

    /**
     * SYNCHRONIZED makes concurrent first reads build only one instance; that first read also runs
     * init, which creates the client.
     */
    val instance: RtmManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
      RtmManager()
    }

    /**
     * The raw message text is passed straight to RtmMessageHandler.handle; no method of this class
     * calls this function.
     */
    fun handleMessageReceived(messageContent: String) {
      RtmMessageHandler.handle(messageContent)
    }
  }

}
