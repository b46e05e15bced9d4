package com.syratro.android.entity.user

/**
 * A selectable image label; isCheck is the local selection state.
 */
data class ImageLabelInfo(
    var value: Int,
    var text: String,
    var isCheck: Boolean = false
)
