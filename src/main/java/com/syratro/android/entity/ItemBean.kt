package com.syratro.android.entity

/**
 * One menu row: an icon resource (0 for none) and its text.
 */
data class ItemBean(
    var res: Int,
    var content: String
)
