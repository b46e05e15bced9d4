/*
 * Holds a single mutable refresh flag with generated equality, hashing and copy.
 */
package com.syratro.android.entity.event

data class EventRefreshCharge(var refresh: Boolean)
