/*
 * Holds an RTC token with its channel id and an expire_in value.
 */
package com.syratro.android.agora.rtc

data class RtcToken(
        val expire_in: Int,
        val token: String,
        val channel_id: String
)
