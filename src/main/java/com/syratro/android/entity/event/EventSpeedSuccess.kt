/*
 * Wraps one non-null SpeedSuccessData, and equality follows that type's own equals.
 */
package com.syratro.android.entity.event

import com.syratro.android.entity.speed.SpeedSuccessData

data class EventSpeedSuccess(var speedData: SpeedSuccessData)
