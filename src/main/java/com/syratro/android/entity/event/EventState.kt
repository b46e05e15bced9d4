/*
 * Carries a single mutable Boolean status, compared by value in equals.
 */
package com.syratro.android.entity.event

data class EventState(var status: Boolean)
