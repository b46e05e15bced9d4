/*
 * Listens to RTM client-level events, most of which are only logged. Only two act: an expired
 * token makes RtmManager request a new one, and a peer text message with non-empty text goes to
 * RtmManager.handleMessageReceived, the same handler channel messages use. Connection-state and
 * online-status changes are logged by name only, without their state, reason or status values, and
 * nothing else happens.
 */
package com.syratro.android.agora.rtm

import android.text.TextUtils
import com.syratro.android.utils.logd
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage

class RtmClientEventHandlerProxy : RtmClientListener {

    override fun onMediaDownloadingProgress(
        progress: RtmMediaOperationProgress?,
        requestId: Long
    ) {
        logd(TAG, "onMediaDownloadingProgress")
    }

    override fun onImageMessageReceivedFromPeer(
        rtmImageMessage: RtmImageMessage?,
        peerId: String?
    ) {
        logd(TAG, "onImageMessageReceivedFromPeer")
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        logd(TAG, "onConnectionStateChanged")
    }

    override fun onPeersOnlineStatusChanged(status: MutableMap<String, Int>?) {
        logd(TAG, "onPeersOnlineStatusChanged")
    }

    override fun onFileMessageReceivedFromPeer(message: RtmFileMessage?, peerId: String?) {
        logd(TAG, "onFileMessageReceivedFromPeer")
    }

    override fun onTokenExpired() {
        logd(TAG, "onTokenExpired")
        // Token renewal is left entirely to RtmManager; this callback does nothing else.
        RtmManager.instance.requestToken()
    }

    override fun onMediaUploadingProgress(
        progress: RtmMediaOperationProgress?,
        requestId: Long
    ) {
        logd(TAG, "onMediaUploadingProgress")
    }

    override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
        logd(TAG, "onMessageReceived: ${message?.text}")
        // isEmpty is true for a null message and for null or empty text, so the non-null assertion
        // below only runs when there is text; a message with text "" is logged and dropped.
        if (!TextUtils.isEmpty(message?.text)) {
            val text = message!!.text
            RtmManager.handleMessageReceived(text)
        }
    }

    companion object {
        private const val TAG = "RtmClientEventHandlerProxy"
    }
}
