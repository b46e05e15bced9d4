/*
 * Holds one reassignable Boolean dismiss flag; equality and hashCode depend only on it.
 */
package com.syratro.android.entity.event

data class EventRechargeShow(
  var dismiss :Boolean
)
