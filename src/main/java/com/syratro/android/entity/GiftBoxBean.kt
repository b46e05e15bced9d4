package com.syratro.android.entity

import com.syratro.android.entity.chat.GiftInfo

/**
 * A gift held in the user's box, with its count and expiry.
 */
data class GiftBoxBean(
    var gift: GiftInfo,
    var qty: Int,
    var expire: Expire
) {
    /**
     * time is in seconds; 0 means the gift never expires.
     */
    data class Expire(var time: Long)
}
