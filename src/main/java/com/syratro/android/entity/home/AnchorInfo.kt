package com.syratro.android.entity.home

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.syratro.android.entity.GenderInfo
import com.syratro.android.entity.SettingsInfo
import kotlinx.android.parcel.Parcelize

/**
 * A user card in lists (home, search, follow, fans, visitors, guide). Parcelable so it can be
 * handed to the video feed screen. status is what others see, vstatus what VIP viewers see.
 * time_visitted is in seconds. isSelect is a local selection flag.
 */
@Parcelize
data class AnchorInfo(
    var id: Int,
    var nick_name: String,
    var avatar: String,
    var age: Int,
    var gender: GenderInfo,
    var vip: VipBean?,
    var stats: StatsBean,
    var rate: RateBean?,
    var status: StatusBean,
    var vstatus: StatusBean,
    var last_online: String?,
    @SerializedName("is_followed")
    var isIs_followed: Boolean,
    @SerializedName("has_video")
    var isHas_video: Boolean,
    @SerializedName("is_new")
    var isIs_new: Boolean,
    var time_visitted: Long,
    var gallery: GalleryBean,
    var settings: SettingsInfo,
    @SerializedName("select")
    var isSelect: Boolean = false
) : Parcelable {

    @Parcelize
    data class VipBean(var value: Int) : Parcelable

    @Parcelize
    data class IconBean(var icon: String) : Parcelable

    @Parcelize
    data class StatsBean(
        var glamour: IconBean,
        var rich: IconBean
    ) : Parcelable

    @Parcelize
    data class RateBean(var user: IconBean?) : Parcelable

    @Parcelize
    data class StatusBean(
        var value: Int,
        var text: String?
    ) : Parcelable

    /**
     * The user's gallery videos; callers play the first one.
     */
    @Parcelize
    data class GalleryBean(var video: List<VideoBean>) : Parcelable

    @Parcelize
    data class VideoBean(
        var url: String,
        var cover: String
    ) : Parcelable
}
