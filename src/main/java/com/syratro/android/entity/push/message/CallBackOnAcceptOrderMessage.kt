/*
 * Handles an order-accepted push by posting EventRefreshOrder(true) on the EventBus; the push body
 * is not read.
 */
package com.syratro.android.entity.push.message

import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.entity.event.EventRefreshOrder
import org.greenrobot.eventbus.EventBus

class CallBackOnAcceptOrderMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        EventBus.getDefault().post(EventRefreshOrder(true))
    }
}
