package com.syratro.android.rtm

/**
 * RTM推送数据
 */
data class RtmPushInfo(
        val type: Int,
        val body: Any? = null,
        val id: String
)
