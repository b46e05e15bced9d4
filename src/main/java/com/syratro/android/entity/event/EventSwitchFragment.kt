/*
 * Holds one mutable Int index, and copy(index = n) gives a new instance with it changed.
 */
package com.syratro.android.entity.event

data class EventSwitchFragment(var index: Int)
