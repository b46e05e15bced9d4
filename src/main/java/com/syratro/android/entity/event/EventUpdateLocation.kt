/*
 * Wraps one non-null CityInfo, and equality follows that type's own equals.
 */
package com.syratro.android.entity.event

import com.syratro.android.entity.location.CityInfo

data class EventUpdateLocation(var cityInfo: CityInfo)
