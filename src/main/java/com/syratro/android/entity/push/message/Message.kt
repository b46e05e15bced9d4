/*
 * Base of every push handler. Callers obtain the handler for a MessageType from getInstance and
 * then call handle with the push. Subclasses share only the TAG getter.
 */
package com.syratro.android.entity.push.message

import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.entity.push.MessageType

abstract class Message {

    /**
     * Computed on each access, so each subclass logs under its own name, e.g.
     * BalanceChangedMessage.
     */
    protected val TAG: String
        get() = javaClass.simpleName

    abstract fun handle(messageContent: RtmPushInfo)

    companion object {
        // Handler classes live in this package and are named "<tag>Message"
        fun getInstance(messageType: MessageType): Message {
            // For ANTI_PORN_WARN this loads AntiPornWarnMessage from this package. A tag with no
            // matching class throws ClassNotFoundException.
            val client = Class.forName(
                "${Message.javaClass.`package`.name}.${messageType.tag}Message"
            )
            // Each call builds a new instance, so every handler needs a no-argument constructor.
            return client.getConstructor().newInstance() as Message
        }
    }
}
