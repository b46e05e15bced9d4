/*
 * Handles a gift push by parsing its body into GiftPushInfo.BodyBean and passing the result to
 * AffairManager.
 */
package com.syratro.android.entity.push.message

import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.entity.push.GiftPushInfo
import com.syratro.android.ui.service.AffairManager
import com.syratro.android.utils.translateJson

class GiftDanmakuMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        // A push with no body throws here.
        val content = messageContent.body!!
        val giftPushInfo = content.translateJson(GiftPushInfo.BodyBean::class.java)
        AffairManager.getInstance()
            .handleAffair(giftPushInfo)
    }
}
