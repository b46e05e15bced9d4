/*
 * Carries one mutable Int index, and two instances are equal when their indexes match.
 */
package com.syratro.android.entity.event

data class EventScrollTop(var index: Int)
