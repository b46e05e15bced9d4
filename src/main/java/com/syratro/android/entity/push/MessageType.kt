/*
 * Maps numeric push codes to tags. Message.getInstance loads a handler class by reflection from
 * the tag, and each tag here matches a handler class in the message package.
 */
package com.syratro.android.entity.push

enum class MessageType(val value: Int, val tag: String) {
    GIFT_DANMAKU(1, "GiftDanmaku"),
    CALL_BACK_ON_ACCEPT_ORDER(6, "CallBackOnAcceptOrder"),
    VIP_LOGIN(7, "VipLogin"),
    GUIDE_VIDEO_RECALL(8, "GuideVideoRecall"),
    VIP_LEVEL_CHANGE(9, "VipLevelChange"),
    SPEED_MATCH_SUCCESS(10, "SpeedMatchSuccess"),
    BALANCE_CHANGED(11, "BalanceChanged"),
    ANTI_PORN_WARN(12, "AntiPornWarn"),
    ANTI_PORN_BLOCK(13, "AntiPornBlock");

    companion object {
        /**
         * A code with no entry throws NoSuchElementException. For example, fromInt(3) throws
         * because no entry has value 3.
         */
        fun fromInt(value: Int): MessageType = MessageType.values().first { it.value == value }
    }
}
