package com.syratro.android.entity.launch

/**
 * A renewed RTM token and the uid (cname) it belongs to.
 */
data class UserTokenInfo(
    val token: String,
    val cname: String
)
