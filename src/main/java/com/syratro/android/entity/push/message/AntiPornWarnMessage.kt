/*
 * Handles a warning push by parsing its body and showing the text in a confirm dialog on the top
 * activity. Unlike the block handler, its callback is empty, so nothing follows the dialog.
 */
package com.syratro.android.entity.push.message

import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.R
import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.showConfirm
import com.syratro.android.utils.translateJson

class AntiPornWarnMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        // A push with no body throws here.
        val content = messageContent.body!!
        // Fully qualified because this handler has the same simple name as the entity.
        val warnMessage = content.translateJson(
            com.syratro.android.entity.push.AntiPornWarnMessage::class.java
        )
        // 弹出违规提示弹框
        showConfirm(ActivityUtils.getTopActivity(),
            warnMessage.content, getKtString(R.string.risk_warning), false) {  }
    }
}
