/*
 * Wraps one mutable Int status, and hashCode comes from that value alone.
 */
package com.syratro.android.entity.event

data class EventSign(var status: Int)
