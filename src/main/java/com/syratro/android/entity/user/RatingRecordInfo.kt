package com.syratro.android.entity.user

import com.syratro.android.entity.GenderInfo

/**
 * A rating a user received: who gave it and the tags they picked.
 */
data class RatingRecordInfo(
    var user: UserBean,
    var tags: List<String>
) {
    data class UserBean(
        var id: Int,
        var nick_name: String?,
        var avatar: String?,
        var age: Int,
        var gender: GenderInfo?
    )
}
