/*
 * Handles a speed-match push by parsing its body into SpeedSuccessData and posting it as
 * EventSpeedSuccess. A missing body throws.
 */
package com.syratro.android.entity.push.message

import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.entity.event.EventSpeedSuccess
import com.syratro.android.entity.speed.SpeedSuccessData
import com.syratro.android.utils.translateJson
import org.greenrobot.eventbus.EventBus

class SpeedMatchSuccessMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        EventBus.getDefault().post(EventSpeedSuccess(
            messageContent.body!!.translateJson(SpeedSuccessData::class.java))
        )
    }
}
