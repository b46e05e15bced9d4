package com.syratro.android.rtm

/**
 * Plain value holder for one call; the data class compares all three fields when checking
 * equality.
 */
data class TalkInfo(
    val isVideo: Boolean,//是否视频通话
    val userName: String,//对方名字
    val userId: Int,//对方Id
)
