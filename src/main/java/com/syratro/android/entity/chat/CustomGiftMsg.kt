/*
 * Mutable pairing of a GiftData with an integer qty.
 */
package com.syratro.android.entity.chat

data class CustomGiftMsg(var gift: GiftData, var qty: Int)
