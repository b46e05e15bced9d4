/*
 * Wraps one RTM client and one channel behind a lazily created singleton and passes client events
 * on to registered listeners. init() creates the client with a listener that forwards each client
 * event to every entry of a copy-on-write listener list. It then creates the channel and the send
 * options, so methods that force-unwrap those fields need init() to run first. Peer text messages
 * that arrive while no listener is registered go into the message pool by peer id, to be read and
 * cleared through getAllOfflineMessages and removeAllOfflineMessages. Channel events only reach
 * the log, and logout leaves the channel once the client logout succeeds.
 */
package com.syratro.android.rtm

import android.text.TextUtils
import com.syratro.android.BaseApplication
import com.syratro.android.utils.loge
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import io.agora.rtm.SendMessageOptions
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode

/**
 * 聊天管理器，单例
 */
class ChatManager {

    /**RTMClient实例*/
    private var mRtmClient: RtmClient? = null

    /**频道实例*/
    private var mRtmChannel: RtmChannel? = null

    /**消息发送的选项实例*/
    private var mSendMsgOptions: SendMessageOptions? = null

    /**注册的rtm回调监听列表*/
    private var mListenerList: MutableList<RtmClientListener> = CopyOnWriteArrayList()

    /**rtm消息池*/
    private var mMessagePool: RtmMessagePool = RtmMessagePool()

    /**
     * Created on first access under a lock, so threads racing on the first call still share one
     * instance.
     */
    companion object {

        /**
         * 单例
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ChatManager() }

    }

    /**
     * 初始化
     */
    fun init() {
        //初始化RtmClient
        mRtmClient = RtmClient.createInstance(BaseApplication.getInstance(), "YOUR_AGORA_APP_ID", object : RtmClientListener {

            override fun onImageMessageReceivedFromPeer(p0: RtmImageMessage?, p1: String?) {
                // Iteration runs over a snapshot of the copy-on-write list, so a listener that
                // registers or unregisters inside its callback does not disturb this loop; the
                // change applies from the next event.
                mListenerList.forEach {
                    it.onImageMessageReceivedFromPeer(p0, p1)

                }
            }

            override fun onMediaUploadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {
                mListenerList.forEach {
                    it.onMediaUploadingProgress(p0, p1)

                }
            }

            override fun onMediaDownloadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {
                mListenerList.forEach {
                    it.onMediaDownloadingProgress(p0, p1)

                }
            }

            //对端收到消息
            override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
                loge("收到的推送消息=${message?.text} peerId=$peerId")
                //接受消息的通用回调
                if (mListenerList.isEmpty()) {
                    //无监听将消息缓存
                    message?.also {
                        // Only reached when no listener is registered at arrival, and a null
                        // message is then dropped. registerListener does not replay cached
                        // messages, so they stay in the pool until read or removed.
                        mMessagePool.insertOfflineMessage(it, peerId)
                    }
                } else {
                    //有监听，正常分发
                    mListenerList.forEach {
                        // With at least one listener nothing is cached, and each listener gets the
                        // message, null or not, in registration order.
                        it.onMessageReceived(message, peerId)
                    }
                }
            }

            override fun onFileMessageReceivedFromPeer(p0: RtmFileMessage?, p1: String?) {
                mListenerList.forEach { it.onFileMessageReceivedFromPeer(p0, p1) }
            }

            //网络状态变化
            override fun onConnectionStateChanged(state: Int, reason: Int) {
                mListenerList.forEach { it.onConnectionStateChanged(state, reason) }
            }

            //TokenExpired
            override fun onTokenExpired() {
                mListenerList.forEach {
                    it.onTokenExpired()
                }
            }

            //对端在线状态改变
            override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {
                mListenerList.forEach {
                    it.onPeersOnlineStatusChanged(peersStatus)
                }
            }

        })
        //初始化RTM群推channel
        createRtmChannel()
        // Created last in init(); enableOfflineMessage and isOfflineMessageEnabled force-unwrap it
        // and so depend on init() having completed.
        mSendMsgOptions = SendMessageOptions()
    }

    //-------------------------------rtm------------------------------

    fun getRtmClient(): RtmClient? {
        return mRtmClient
    }

    /**
     * 延长RTM token
     */
    fun renewToken(token: String) {
        // Nothing happens when no client exists, and the result is only logged, so the caller
        // cannot tell whether the renewal took effect.
        mRtmClient?.renewToken(token, object : ResultCallback<Void> {

            override fun onSuccess(p0: Void?) {
                loge("renewToken成功")
            }

            override fun onFailure(p0: ErrorInfo?) {
                loge("renewToken失败=code=${p0?.errorCode} des=${p0?.errorDescription}")
            }

        })
    }

    /**
     * 获取频道实例
     */
    fun getRtmChannel(): RtmChannel? {
        return mRtmChannel
    }

    /**
     * 注册RTM接收事件的监听
     */
    fun registerListener(callback: RtmClientListener?) {
        // Adding the same listener twice keeps two entries, so it gets each event twice;
        // unregisterListener removes one entry per call.
        mListenerList.add(callback!!)
    }

    /**
     * 解除注册RTM接收事件的监听
     */
    fun unregisterListener(callback: RtmClientListener?) {
        mListenerList.remove(callback)
    }

    /**
     * 设置是否支持离线消息
     */
    fun enableOfflineMessage(enable: Boolean) {
        // Mutates the single shared options object, so anyone holding the result of
        // getSendMessageOptions sees the new value.
        mSendMsgOptions!!.enableOfflineMessaging = enable
    }

    /**
     * 是否支持离线消息
     */
    fun isOfflineMessageEnabled(): Boolean {
        return mSendMsgOptions!!.enableOfflineMessaging
    }

    /**
     * 获取发消息的选项
     */
    fun getSendMessageOptions(): SendMessageOptions? {
        return mSendMsgOptions
    }

    /**
     * 获取指定peerId断开连接的离线消息
     */
    fun getAllOfflineMessages(peerId: String?) = mMessagePool.getAllOfflineMessages(peerId)

    /**
     * 移除缓存的指定peerId的离线消息
     */
    fun removeAllOfflineMessages(peerId: String?) {
        mMessagePool.removeAllOfflineMessages(peerId)
    }

    /**
     * 频道的监听
     */
    private fun createRtmChannel() {
        // The channel is created here but never joined in this class; the name is fixed, and the
        // field stays null when no client exists.
        mRtmChannel = mRtmClient?.createChannel("ALL_USER", object : RtmChannelListener {

            override fun onMessageReceived(message: RtmMessage?, fromMember: RtmChannelMember?) {
                loge("onMessageReceived=${message?.text}  ${fromMember?.userId}")
                // Only the text goes on; the sender is used for the log line alone.
                handleMessageReceived(message?.text)
            }

            // Membership, attribute, image and file events on the channel are only logged.
            override fun onMemberJoined(p0: RtmChannelMember?) {
                loge("onMemberJoined=${p0?.userId}")
            }

            override fun onAttributesUpdated(p0: MutableList<RtmChannelAttribute>?) {
                loge("onAttributesUpdated")
            }

            override fun onMemberLeft(p0: RtmChannelMember?) {
                loge("onMemberLeft=${p0?.userId}")
            }

            override fun onMemberCountUpdated(p0: Int) {
                loge("onMemberCountUpdated=$p0")
            }

            override fun onImageMessageReceived(p0: RtmImageMessage?, p1: RtmChannelMember?) {
                loge("onImageMessageReceived")
            }

            override fun onFileMessageReceived(p0: RtmFileMessage?, p1: RtmChannelMember?) {
                loge("onFileMessageReceived")
            }
        })
    }

    /**
     * 处理频道推送的数据
     */
    private fun handleMessageReceived(text: String?) {
        loge("频道推送内容=$text")
        if (TextUtils.isEmpty(text)) {
            return
        }
    }

    /**
     * 退出登录
     */
    fun logout(cb: (Boolean) -> Unit) {
        // cb is never invoked when no client exists, because the logout call itself is skipped.
        mRtmClient?.logout(object : ResultCallback<Void> {

            override fun onSuccess(p0: Void?) {
                loge("RTM退出成功")
                // The channel is left only after a successful logout, with no callback for the
                // leave; on failure the channel is not touched.
                mRtmChannel?.leave(null)
                cb.invoke(true)
            }

            override fun onFailure(p0: ErrorInfo?) {
                loge("RTM退出失败=${p0?.errorDescription}")
                cb.invoke(false)
            }

        })
    }

}
