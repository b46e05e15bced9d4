package com.syratro.android.entity.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The user behind a guide video call push (type 8). Parcelable for the incoming-call screen.
 */
@Parcelize
data class GuideRecallInfo(
    var user_id: Int,
    var nick_name: String,
    var avatar: String?
) : Parcelable
