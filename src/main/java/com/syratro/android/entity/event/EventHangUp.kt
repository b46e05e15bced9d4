/*
 * Carries a CallManager.CallType, which defaults to VIDEO when built without arguments.
 */
package com.syratro.android.entity.event

import com.syratro.android.manager.CallManager

data class EventHangUp(
    var type :CallManager.CallType = CallManager.CallType.VIDEO
)
