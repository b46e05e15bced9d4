/*
 * Gson model of a post and its nested parts. Every class implements Serializable so a post can be
 * passed whole. A nested type that stopped being Serializable would make serializing a post fail
 * at run time.
 */
package com.syratro.android.entity.dynamic

import com.google.gson.annotations.SerializedName
import com.syratro.android.entity.GenderInfo
import java.io.Serializable

/**
 * One post. type.value 2 is a video post, anything else an image post; status.value 3 and 4 are
 * shown with their text. time_created is in seconds.
 */
data class DynamicInfo(
    var id: Int,
    var user: UserBean,
    var status: ValueBean,
    var type: ValueBean,
    var content: String?,
    var total_likes: Int,
    @SerializedName("liked")
    var isLiked: Boolean,
    var time_created: Long,
    var geo: GeoBean?,
    var files: List<FilesBean>
) : Serializable {

    /**
     * Shared by status and type: value is the code that gets tested, and text is the server's
     * label, which may be null.
     */
    data class ValueBean(
        var value: Int,
        var text: String?
    ) : Serializable

    data class UserBean(
        var id: Int,
        var nick_name: String?,
        var avatar: String?,
        var age: Int,
        var gender: GenderInfo?,
        var vip: VipBean?,
        var stats: StatsBean?
    ) : Serializable

    data class VipBean(
        var value: Int,
        var avatar_frame: String?
    ) : Serializable

    data class StatsBean(
        var glamour: IconBean?,
        var rich: IconBean?
    ) : Serializable

    data class IconBean(var icon: String?) : Serializable

    /**
     * city and location are declared non-null, but Gson fills fields by reflection, so a key
     * missing inside geo still leaves them null.
     */
    data class GeoBean(
        var city: String,
        var location: String
    ) : Serializable

    /**
     * The same holds here: url and cover.thumb can be null despite their non-null types if the
     * server omits them.
     */
    data class FilesBean(
        var url: String,
        var cover: CoverBean
    ) : Serializable

    data class CoverBean(var thumb: String) : Serializable
}
