/*
 * Pairs an Int type with an optional reason string that stays null unless one is given.
 */
package com.syratro.android.entity.event

data class EventRtmCall(var type: Int, var reason: String? = null)
