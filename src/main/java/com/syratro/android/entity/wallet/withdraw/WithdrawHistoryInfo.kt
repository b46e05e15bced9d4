package com.syratro.android.entity.wallet.withdraw

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One page of withdrawals. status.value 3 (failed) rows open the detail screen, so a record is
 * Parcelable. time_created is in seconds.
 */
data class WithdrawHistoryInfo(val records: List<RecordsBean>?) {
    @Parcelize
    data class RecordsBean(
        val money_actual: String,
        val time_created: Long,
        val status: StatusBean
    ) : Parcelable

    @Parcelize
    data class StatusBean(
        val value: Int,
        val text: String?
    ) : Parcelable
}
