/*
 * Carries one mutable Boolean, and equality and hashCode come from that flag alone.
 */
package com.syratro.android.entity.event

data class EventRefreshFans(var refresh: Boolean)
