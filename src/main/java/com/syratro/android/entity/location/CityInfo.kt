package com.syratro.android.entity.location

/**
 * A city (zone) and the name of its province.
 */
data class CityInfo(
    var id: String? = null,
    var name: String? = null,
    var province: String? = null
)
