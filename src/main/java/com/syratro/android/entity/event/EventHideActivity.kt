/*
 * Holds a single reassignable Boolean; data class equality compares only that flag.
 */
package com.syratro.android.entity.event

data class EventHideActivity(
  var hide  :Boolean
)
