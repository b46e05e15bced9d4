/*
 * Parcelable holder of the video and audio prices, both kept as strings.
 */
package com.syratro.android.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SettingsInfo(
    val video_price: String,
    val audio_price: String
) : Parcelable
