/*
 * Treats RTM peer text messages as backend pushes. The text is parsed into an RtmPushInfo and
 * routed by its numeric type to the affair manager, an EventBus post or the recall video screen.
 * Token expiry calls refreshToken, connection and presence changes are only logged, and file,
 * image and media-progress callbacks do nothing. When registered through
 * ChatManager.registerListener, it receives what that manager forwards from the client.
 */
package com.syratro.android.rtm

import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.BaseApplication
import com.syratro.android.entity.event.EventRefreshOrder
import com.syratro.android.entity.event.EventSpeedSuccess
import com.syratro.android.entity.event.EventWxPaySuccess
import com.syratro.android.entity.speed.SpeedSuccessData
import com.syratro.android.entity.push.GiftPushInfo
import com.syratro.android.entity.push.GuideRecallInfo
import com.syratro.android.entity.push.UserOnlineInfo
import com.syratro.android.entity.push.VipUpdateInfo
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.video.GuideReCallVideoActivity
import com.syratro.android.ui.activity.video.VideoTalkActivity
import com.syratro.android.ui.service.AffairManager
import com.syratro.android.utils.loge
import com.syratro.android.utils.refreshToken
import com.syratro.android.utils.translateJson
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import org.greenrobot.eventbus.EventBus

/**
 * 声网RTM监听
 */
class CustomRtmClientListener : RtmClientListener {

    override fun onFileMessageReceivedFromPeer(p0: RtmFileMessage?, p1: String?) {
    }

    override fun onImageMessageReceivedFromPeer(p0: RtmImageMessage?, p1: String?) {
    }

    override fun onMediaUploadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {
    }

    override fun onMediaDownloadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {
    }

    override fun onTokenExpired() {
        // Only refreshToken is called; no state in this class tracks the expiry.
        loge("声网Token失效")
        //更新声网token
        refreshToken()
    }

    override fun onPeersOnlineStatusChanged(p0: MutableMap<String, Int>?) {
        loge("在线状态=$p0")
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        loge("onConnectionStateChanged=state=$state reason=$reason")
    }

    /**
     * 接收后台的推送
     */
    override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
        //后台推送的文本消息不为空
        if (TextUtils.isEmpty(message?.text)) {
            // A null message or empty text ends here, which keeps the force-unwrap on the next
            // call from failing.
            return
        }
        //处理系统通知
        handleSystemNotice(message!!.text)
    }

    /**
     * 处理系统通知
     */
    private fun handleSystemNotice(systemData: String) {
        loge("后台推送内容=$systemData")
        // This parse sits outside the try, so an exception from it reaches the caller instead of
        // the catch below.
        val commnet = systemData.translateJson(RtmPushInfo::class.java)
        try {
            // Types other than 1, 6, 7, 8, 9 and 10 do nothing. Within the try, a null body in a
            // branch that force-unwraps it throws and is only printed by the catch.
            when (commnet.type) {
                //聊天礼物
                1 -> {
                    // The body arrives untyped, and each branch parses it again into the class
                    // that matches its type code.
                    val message = commnet.body!!.translateJson(GiftPushInfo.BodyBean::class.java)
                    AffairManager.getInstance().handleAffair(message)
                }

                //刷新订单
                6 -> {
                    // Type 6 ignores the body and only posts a refresh event.
                    EventBus.getDefault().post(EventRefreshOrder(true))
                }

                //用户上线
                7 -> {
                    val online = commnet.body!!.translateJson(UserOnlineInfo::class.java)
                    AffairManager.getInstance().handleAffair(online)
                }

                //机器人拨打视频
                8 -> {
                    //不需要弹窗
                    if (ActivityUtils.getTopActivity() is VideoTalkActivity) {
                        // While a VideoTalkActivity is on top, a robot call is dropped rather than
                        // opened over it; returning here ends handleSystemNotice.
                        return
                    }
                    //处理机器人拨打视频
                    if (commnet.body == null) {
                        // Unlike the other branches that use the body, type 8 checks for a missing
                        // body and returns without reaching the catch.
                        return
                    }
                    //解析对象
                    val callInfo = commnet.body!!.translateJson(GuideRecallInfo::class.java)
                    GuideReCallVideoActivity.actionRecallGuideVideo(BaseApplication.getInstance(), callInfo)
                }

                //VIP更新
                9 -> {
                    val vipUpdateInfo = commnet.body!!.translateJson(VipUpdateInfo::class.java)
                    //如果是对自己的通知，需要更新VIP
                    val userInfo = vipUpdateInfo.user
                    // EventWxPaySuccess is posted only when the pushed user is the current user,
                    // but handleAffair runs for every VIP push.
                    if (UserDao.isUserSelf(userInfo.id)) {
                        EventBus.getDefault().post(EventWxPaySuccess(true, true))
                    }
                    //统一处理VIP
                    AffairManager.getInstance().handleAffair(vipUpdateInfo)
                }

                //加速成功
                10 -> {
                    val speedSuccessData = commnet.body!!.translateJson(SpeedSuccessData::class.java)
                    EventBus.getDefault().post(EventSpeedSuccess(speedSuccessData))
                }
            }
        } catch (e: Exception) {
            // Failures are only printed; nothing tells a listener or the sender that the push was
            // dropped.
            e.printStackTrace()
        }
    }

}
