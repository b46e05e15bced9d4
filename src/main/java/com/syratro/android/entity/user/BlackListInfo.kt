package com.syratro.android.entity.user

/**
 * One page of user/blacklist: the blocked users and whether another page follows.
 */
data class BlackListInfo(
    val records: List<UserBean>?,
    val has_more: Boolean
) {
    data class UserBean(
        val id: Int,
        val nick_name: String?,
        val avatar: String?
    )
}
