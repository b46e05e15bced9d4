/*
 * Parses an RTM text message as JSON into RtmPushInfo, maps its type to a MessageType, and hands
 * it to the Message for that type.
 */
package com.syratro.android.agora.rtm

import android.text.TextUtils
import com.syratro.android.entity.push.MessageType
import com.syratro.android.entity.push.message.Message
import com.syratro.android.utils.logd
import com.syratro.android.utils.translateJson

object RtmMessageHandler {
    const val TAG = "RtmMessageHandler"
    fun handle(messageContent: String) {
        if (TextUtils.isEmpty(messageContent)) {
            return
        }
        // Parsing happens before the try block, so only failures from the type lookup onward are
        // caught and printed here.
        val rtmPushInfo = messageContent.translateJson(RtmPushInfo::class.java)
        try {
            val messageType = MessageType.fromInt(rtmPushInfo.type)
            logd(TAG, "handle: ${messageType.tag}")
            val message = Message.getInstance(messageType)
            // A type with no Message instance gets null, and the push is dropped silently.
            message?.handle(rtmPushInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
