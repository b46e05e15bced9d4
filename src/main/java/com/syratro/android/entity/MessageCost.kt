package com.syratro.android.entity

/**
 * Whether the next private message is free and, if not, its price in coins.
 */
data class MessageCost(
    var has_free: Boolean,
    var amount: Int
)
