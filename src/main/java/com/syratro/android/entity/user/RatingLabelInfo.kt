/*
 * Pairs label text with a mutable check flag, false by default.
 */
package com.syratro.android.entity.user

data class RatingLabelInfo(
        var label: String,
        var check: Boolean = false
)
