/*
 * Holds one mutable refresh flag, and copy(refresh = x) gives a new instance with it changed.
 */
package com.syratro.android.entity.event

data class EventRefreshFollow(var refresh: Boolean)
