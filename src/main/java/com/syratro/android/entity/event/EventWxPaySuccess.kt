/*
 * Holds a boolean status plus an optional show flag that defaults to false.
 */
package com.syratro.android.entity.event

data class EventWxPaySuccess(var status: Boolean, var show:Boolean? = false)
