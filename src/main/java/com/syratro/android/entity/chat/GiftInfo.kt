package com.syratro.android.entity.chat

/**
 * A gift that can be sent: id, name, icon, animation file and price in coins.
 */
data class GiftInfo(
    var id: Int,
    var name: String,
    var icon: String,
    var ani: String,
    var amount: Int
)
