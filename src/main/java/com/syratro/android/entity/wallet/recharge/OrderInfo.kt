package com.syratro.android.entity.wallet.recharge

/**
 * A created recharge order: its id and the channel-specific payment data.
 */
data class OrderInfo<T>(
    val transaction_id: String,
    val transaction_data: T
)
