package com.syratro.android.rtm

import io.agora.rtm.RtmMessage

/**
 * Keeps the peer messages that arrive while no listener is registered, per peer id, until they are
 * read and removed.
 */
class RtmMessagePool {

    private val mOfflineMessages = HashMap<String?, MutableList<RtmMessage>>()

    @Synchronized
    fun insertOfflineMessage(message: RtmMessage, peerId: String?) {
        mOfflineMessages.getOrPut(peerId) { ArrayList() }.add(message)
    }

    @Synchronized
    fun getAllOfflineMessages(peerId: String?): List<RtmMessage> =
        ArrayList(mOfflineMessages[peerId] ?: emptyList<RtmMessage>())

    @Synchronized
    fun removeAllOfflineMessages(peerId: String?) {
        mOfflineMessages.remove(peerId)
    }
}
