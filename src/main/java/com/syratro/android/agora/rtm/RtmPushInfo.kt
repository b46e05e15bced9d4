/*
 * JSON shape of an RTM push: type code, optional body, id.
 */
package com.syratro.android.agora.rtm

data class RtmPushInfo(
    val type: Int,
    val body: Any? = null,
    val id: String,
)
