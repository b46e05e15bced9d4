package com.syratro.android.entity.user

/**
 * VIP level change push (type 9): the user and the new level.
 */
data class VipUpdateInfo(
    var user: UserBean,
    var vip_level: VipLevelBean?
) {
    data class UserBean(
        var id: Int,
        var nick_name: String?,
        var avatar: String?
    )

    data class VipLevelBean(var text: String?)
}
