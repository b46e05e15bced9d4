package com.syratro.android.entity

/**
 * One counter of the social summary: the total and how many of them are new.
 */
data class Data(
    var total_records: Int,
    var total_new: Int
)
