/*
 * Handles a VIP level push. It parses VipUpdateInfo, posts EventWxPaySuccess(true, true) when the
 * update concerns the logged-in user, and passes every update to AffairManager.
 */
package com.syratro.android.entity.push.message

import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.entity.event.EventWxPaySuccess
import com.syratro.android.entity.push.VipUpdateInfo
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.service.AffairManager
import com.syratro.android.utils.translateJson
import org.greenrobot.eventbus.EventBus

class VipLevelChangeMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        val vipUpdateInfo = messageContent.body!!.translateJson(VipUpdateInfo::class.java)
        val user = vipUpdateInfo.user
        // Only the user's own change posts the event; changes for other users still reach
        // AffairManager below.
        if (UserDao.isUserSelf(user.id)) {
            EventBus.getDefault().post(
                EventWxPaySuccess(true, true)
            )
        }
        AffairManager.getInstance()
            .handleAffair(vipUpdateInfo)
    }
}
