package com.syratro.android.agora.rtc

/**
 * The RTC engine callbacks a screen can receive through RtcEngineManager; override the ones wanted.
 */
interface RtcEngineEventHandler {

    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}

    fun onUserJoined(uid: Int, elapsed: Int) {}

    fun onUserOffline(uid: Int, reason: Int) {}

    fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {}

    fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {}

    fun onConnectionLost() {}

    fun onConnectionStateChanged(state: Int, reason: Int) {}
}
