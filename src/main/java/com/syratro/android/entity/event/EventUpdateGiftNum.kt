/*
 * Carries one mutable Int giftNum, and toString shows that value.
 */
package com.syratro.android.entity.event

data class EventUpdateGiftNum(var giftNum: Int)
