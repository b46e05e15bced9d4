/*
 * Groups the live and live-chat RtcToken values with an AnchorInfo user.
 */
package com.syratro.android.entity.livechat

import com.syratro.android.agora.rtc.RtcToken
import com.syratro.android.entity.home.AnchorInfo

data class BroadcasterToken(
    val live: RtcToken,
    val live_chat: RtcToken,
    val user: AnchorInfo
)
