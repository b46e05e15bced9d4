/*
 * Holds a single Boolean show flag, compared by value in equals and hashCode.
 */
package com.syratro.android.entity.event

data class EventShowTab(var show: Boolean)
