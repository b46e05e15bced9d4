/*
 * Carries a single mutable Boolean flag with generated toString and component1.
 */
package com.syratro.android.entity.event

data class EventRefreshOrder(var refresh: Boolean)
