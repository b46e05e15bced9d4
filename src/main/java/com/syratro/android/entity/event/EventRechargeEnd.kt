/*
 * Holds one reassignable Boolean success flag, compared by value as a data class.
 */
package com.syratro.android.entity.event

data class EventRechargeEnd(
  var success :Boolean
)
