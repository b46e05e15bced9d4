/*
 * Handles a VIP login push by parsing its body into UserOnlineInfo and passing it to
 * AffairManager. A missing body throws.
 */
package com.syratro.android.entity.push.message

import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.entity.push.UserOnlineInfo
import com.syratro.android.ui.service.AffairManager
import com.syratro.android.utils.translateJson

class VipLoginMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        val userOnlineInfo = messageContent.body!!.translateJson(UserOnlineInfo::class.java)
        AffairManager.getInstance()
            .handleAffair(userOnlineInfo)
    }
}
