package com.syratro.android.entity.push

/**
 * Gift push (type 1); only its body, BodyBean, is parsed: who sent which gift to whom, and how
 * many.
 */
class GiftPushInfo {
    data class BodyBean(
        var sender: UserBean,
        var receiver: UserBean,
        var gift: GiftBean,
        var qty: Int
    )

    data class UserBean(
        var nick_name: String?,
        var avatar: String?,
        var vip_icon: String
    )

    data class GiftBean(
        var name: String?,
        var icon: String,
        var ani: String
    )
}
