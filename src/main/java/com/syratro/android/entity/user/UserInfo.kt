/*
 * Gson model of the logged-in user's own profile. The nested types mirror the JSON nesting, so a
 * single value can sit several levels deep, such as the province name at zone.province.name or the
 * glamour score at level.glamour.score. Properties typed nullable are the ones that may be
 * missing. The others are declared non-null, but Gson fills them by reflection and still leaves a
 * missing key null.
 */
package com.syratro.android.entity.user

import com.google.gson.annotations.SerializedName
import com.syratro.android.entity.GenderInfo

/**
 * The logged-in user's profile (user/profile/summary). UserDao.updateUser copies it into
 * LoginUserInfo. verify.status.value 2 means verified.
 */
data class UserInfo(
    var id: Int,
    var nick_name: String,
    var avatar: String,
    var mobile: String?,
    var birthday: String?,
    var gender: GenderInfo,
    var verify: VerifyBean,
    var settings: SettingsBean,
    var balance: BalanceBean?,
    var zone: ZoneBean?,
    var weixin: String?,
    var qq: String?,
    var weight: Double?,
    var height: Double?,
    var job: TextBean,
    var constellation: TextBean,
    var beauty_tags: List<BeautyBean>?,
    var level: LevelBean,
    var type: TypeBean
) {
    /**
     * value is the code, text its display label, which may be null.
     */
    data class ValueBean(
        var value: Int,
        var text: String?
    )

    data class VerifyBean(var status: ValueBean)

    /**
     * Prices are in coins; pm_charge_enabled 1 means private messages are charged. Also the
     * result of user/settings.
     */
    data class SettingsBean(
        var video_price: Int,
        var audio_price: Int,
        var contact_price: Int,
        var pm_charge_enabled: Int,
        @SerializedName("invisible")
        var isInvisible: Boolean,
        @SerializedName("invisible_other")
        var isInvisible_other: Boolean,
        @SerializedName("invisible_me")
        var isInvisible_me: Boolean,
        @SerializedName("video_enabled")
        var isVideo_enabled: Boolean,
        @SerializedName("audio_enabled")
        var isAudio_enabled: Boolean,
        @SerializedName("live_chat")
        var isLive_chat: Boolean
    )

    /**
     * Coins, withdrawable diamonds and VIP level. Also the result of finance/balance.
     */
    data class BalanceBean(
        var balance: Int,
        var withdraw_balance: Int,
        var vip_level: ValueIconBean?
    )

    /**
     * VIP level as value, label and icon. A null vip_level in BalanceBean means no level was sent.
     */
    data class ValueIconBean(
        var value: Int,
        var text: String?,
        var icon: String?
    )

    /**
     * Both parts may be null, so reading the city name takes three checks: zone, city and name.
     */
    data class ZoneBean(
        var province: NameBean?,
        var city: NameBean?
    )

    data class NameBean(var name: String?)

    data class TextBean(var text: String?)

    data class LevelBean(
        var glamour: ScoreBean,
        var rich: ScoreBean
    )

    data class ScoreBean(var score: Int)

    /**
     * The annotation maps the JSON key "anchor" onto isAnchor; without it, Gson would look for a
     * key named isAnchor and leave the flag false.
     */
    data class TypeBean(
        @SerializedName("anchor")
        var isAnchor: Boolean
    )
}
