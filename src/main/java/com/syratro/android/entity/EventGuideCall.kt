package com.syratro.android.entity

/**
 * Asks for the recharge popup; show true picks the VIP popup, false the coin popup.
 */
data class EventGuideCall(var show: Boolean)
