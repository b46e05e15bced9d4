package com.syratro.android.entity.user

/**
 * Result of user/social/binded: whether WeChat and QQ are bound to the account.
 */
data class BindInfo(
    val weixin: Boolean,
    val qq: Boolean
)
