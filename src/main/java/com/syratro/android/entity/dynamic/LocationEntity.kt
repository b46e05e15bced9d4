/*
 * Mutable, Serializable pair of coordinates with city and address text, so it can be put into
 * Android Intent extras or Bundles.
 */
package com.syratro.android.entity.dynamic

import java.io.Serializable

data class LocationEntity(
    var latitude: Double,
    var longitude: Double,
    var city: String,
    var address: String

) : Serializable
