/*
 * Online user fields parsed from a VipLogin push body; every field is nullable.
 */
package com.syratro.android.entity.push

data class UserOnlineInfo(
    var user_id: Int?,
    var nick_name: String?,
    var avatar: String?,
    var mount: String?
)
