package com.syratro.android.entity.chat

/**
 * Result of the call heartbeat. Nothing reads its fields.
 */
class TalkHeartBeatInfo
