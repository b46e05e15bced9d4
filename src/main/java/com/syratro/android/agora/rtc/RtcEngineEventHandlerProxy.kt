/*
 * Fans the RtcEngine's callbacks out to any number of listeners. The engine holds this one object,
 * while screens add and remove their own RtcEngineEventHandler at will. Each override passes the
 * same arguments on to every handler registered at that moment.
 */
package com.syratro.android.agora.rtc

import io.agora.rtc.IRtcEngineEventHandler
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The one handler given to the RtcEngine; it passes each callback on to every registered handler.
 */
class RtcEngineEventHandlerProxy : IRtcEngineEventHandler() {

    /**
     * Adding the same handler twice keeps a single entry. Because forEach walks a snapshot of this
     * copy-on-write set, a handler can add or remove handlers during a callback without breaking
     * the loop.
     */
    private val mHandlers = CopyOnWriteArraySet<RtcEngineEventHandler>()

    fun addEventHandler(handler: RtcEngineEventHandler) {
        mHandlers.add(handler)
    }

    fun removeEventHandler(handler: RtcEngineEventHandler) {
        mHandlers.remove(handler)
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        mHandlers.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        mHandlers.forEach { it.onUserJoined(uid, elapsed) }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        mHandlers.forEach { it.onUserOffline(uid, reason) }
    }

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        mHandlers.forEach { it.onRemoteVideoStateChanged(uid, state, reason, elapsed) }
    }

    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        mHandlers.forEach { it.onRemoteAudioStateChanged(uid, state, reason, elapsed) }
    }

    override fun onConnectionLost() {
        mHandlers.forEach { it.onConnectionLost() }
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        mHandlers.forEach { it.onConnectionStateChanged(state, reason) }
    }
}
