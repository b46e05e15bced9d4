/*
 * Handles a block push. It parses the body into the entity of the same name and shows a confirm
 * dialog with its text on the top activity. The kickout event is posted from the dialog's
 * callback.
 */
package com.syratro.android.entity.push.message

import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.R
import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.entity.event.EventRTCKickout
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.showConfirm
import com.syratro.android.utils.translateJson
import org.greenrobot.eventbus.EventBus

class AntiPornBlockMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        // A push with no body throws here.
        val content = messageContent.body!!
        // The full name is needed because this handler has the same simple name as the entity.
        val warnMessage = content.translateJson(
            com.syratro.android.entity.push.AntiPornBlockMessage::class.java
        )
        // 弹出违规提示弹框
        showConfirm(ActivityUtils.getTopActivity(),
            warnMessage.content, getKtString(R.string.violation_reminder), false) {
                // The kickout runs in the dialog callback rather than straight after parsing.
                EventBus.getDefault().post(EventRTCKickout(warnMessage.content))
            }
    }
}
