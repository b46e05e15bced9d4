package com.syratro.android.entity.wallet.recharge

/**
 * One page of balance changes. time_created is in seconds.
 */
data class RechargeHistoryInfo(val records: List<RecordsBean>) {
    data class RecordsBean(
        val type: TypeBean?,
        val time_created: Long,
        val balance_change: String?,
        val cause: String?
    )

    data class TypeBean(val text: String?)
}
