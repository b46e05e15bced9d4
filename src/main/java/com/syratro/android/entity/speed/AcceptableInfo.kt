package com.syratro.android.entity.speed

/**
 * One page of speed-chat orders that can be grabbed.
 */
data class AcceptableInfo(val records: List<RecordsBean>?) {
    data class RecordsBean(val id: Int)
}
