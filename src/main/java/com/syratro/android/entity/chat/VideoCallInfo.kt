/*
 * Mutable holder for a channel id and token, plus an integer next-refresh value.
 */
package com.syratro.android.entity.chat

data class VideoCallInfo(
    var channel_id: String,
    var token: String,
    var next_refresh_token: Int
)
