/*
 * Sets up real-time messaging for the main screen and signs the user in, in a fixed order.
 * initChatManager prepares the shared ChatManager, attaches a call event listener and keeps its
 * client and channel. It then logs in with the token and uid from UserDao. Only a successful login
 * registers the client listener, subscribes to the user's own online status and joins the channel.
 * A failed login sends the user to one-key login instead.
 */
package com.syratro.android.ui.activity.index

import com.syratro.android.base.BaseActivity
import com.syratro.android.model.user.UserDao
import com.syratro.android.rtm.BaseRtmCallEventListener
import com.syratro.android.rtm.ChatManager
import com.syratro.android.rtm.CustomRtmClientListener
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.utils.loge
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmClient

abstract class BaseMainActivity : BaseActivity() {

    /**
     * Stays null until initChatManager runs; every use goes through a safe call, so with a null
     * client login is silently skipped.
     */
    internal var mRtmClient: RtmClient? = null
    internal var mRtmClientListener: CustomRtmClientListener? = null
    private var mRtmChannel: RtmChannel? = null//用户之间的通信通道

    /**
     * 初始化聊天并登录RTM
     */
    internal fun initChatManager() {
        // Runs before the getters below, which read the client and channel from this same
        // singleton.
        ChatManager.instance.init()
        ChatManager.instance.getRtmClient()?.rtmCallManager?.setEventListener(BaseRtmCallEventListener())
        mRtmClientListener = CustomRtmClientListener()
        mRtmClient = ChatManager.instance.getRtmClient()
        mRtmChannel = ChatManager.instance.getRtmChannel()
        // Called last so the client, listener and channel fields are already set when the login
        // callbacks use them.
        loginRtm()
    }

    /**
     * 登录rtm
     */
    private fun loginRtm() {
        mRtmClient?.login(UserDao.rtmToken, UserDao.rtmUid, object : ResultCallback<Void?> {
            override fun onSuccess(p0: Void?) {
                loge("RTM登录成功")
                // The listener is registered only after a successful login, so no client events
                // reach it before then.
                ChatManager.instance.registerListener(mRtmClientListener)
                // Watches the online status of the user's own uid, with no result callback.
                mRtmClient?.subscribePeersOnlineStatus(mutableSetOf(UserDao.rtmUid), null)
                joinRtmChannel()
            }

            override fun onFailure(p0: ErrorInfo?) {
                // A failed login goes straight to one-key login; the error is only logged.
                OneKeyLoginActivity.actionOneKeyLogin()
                loge("RTM登录失败=${p0?.errorDescription}")
            }

        })
    }

    /**
     * 加入通信通道
     */
    private fun joinRtmChannel() {
        // Reached only from the login success callback, so the channel is never joined before
        // login.
        mRtmChannel?.join(object : ResultCallback<Void?> {
            override fun onSuccess(p0: Void?) {
                loge("RtmChannel加入成功")
            }

            override fun onFailure(p0: ErrorInfo?) {
                loge("RtmChannel加入失败=${p0?.errorCode}  ${p0?.errorDescription}")
            }
        })
    }


}
