/*
 * Carries a CallManager.CallType that, unlike EventHangUp, has no default and must be passed.
 */
package com.syratro.android.entity.event

import com.syratro.android.manager.CallManager

data class EventRecharge(
    var callType :CallManager.CallType
)
