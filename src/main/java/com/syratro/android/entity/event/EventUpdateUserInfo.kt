/*
 * Holds a single mutable Boolean update flag with value-based equality and hashing.
 */
package com.syratro.android.entity.event

data class EventUpdateUserInfo(var update: Boolean)
