/*
 * Receives Huawei push callbacks, and every callback except onNewToken only writes a log line.
 * onNewToken hands each new token to iMPushToken along with the fixed code 13381.
 */
package com.syratro.android.ui.service

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.syratro.android.utils.LogUtil
import com.syratro.android.utils.iMPushToken

class HuaweiMessageService : HmsMessageService() {

    override fun onMessageReceived(message: RemoteMessage?) {
        LogUtil.e("华为推送", "onMessageReceived")
    }

    override fun onDeletedMessages() {
        LogUtil.e("华为推送", "onDeletedMessages")
    }

    override fun onMessageSent(messageId: String?) {
        LogUtil.e("华为推送", "onMessageSent===> $messageId")
    }

    override fun onSendError(messageId: String?, exception: Exception?) {
        LogUtil.e("华为推送", "onSendError == > $messageId")
    }

    override fun onNewToken(token: String?) {
        LogUtil.e("华为推送", "onNewToken==> $token")
        // A null token is logged but not forwarded.
        token?.let {
            iMPushToken(13381, it)
        }
    }


}
