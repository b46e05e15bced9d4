/*
 * Immutable wrapper around a reason string; two instances are equal exactly when their reasons
 * match.
 */
package com.syratro.android.entity.event

data class EventRTCKickout(val reason: String)
