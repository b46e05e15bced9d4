package com.syratro.android.entity.chat

/**
 * A preset gift count with its caption.
 */
data class GiftNumInfo(
    var num: Int = 0,
    var content: String = ""
)
