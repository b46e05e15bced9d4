/*
 * Wraps a refresh flag that defaults to true when it is constructed without arguments.
 */
package com.syratro.android.entity.event

data class EventRefreshConversation(var refresh: Boolean = true)
