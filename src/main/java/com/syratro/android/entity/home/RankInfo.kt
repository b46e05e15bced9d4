package com.syratro.android.entity.home

import com.syratro.android.entity.GenderInfo

/**
 * One row of a rank list: the user and the value ranked on.
 */
data class RankInfo(
    var user: UserBean,
    var rank_value: Int
) {
    data class UserBean(
        var id: Int,
        var nick_name: String?,
        var avatar: String?,
        var gender: GenderInfo
    )
}
