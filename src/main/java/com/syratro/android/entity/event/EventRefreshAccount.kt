/*
 * Carries one mutable Boolean flag, and two instances are equal when their flags match.
 */
package com.syratro.android.entity.event

data class EventRefreshAccount(var refresh: Boolean)
