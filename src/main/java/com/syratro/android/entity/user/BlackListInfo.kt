package com.syratro.android.entity.user

/**
 * Result of user/blacklist. Nothing reads its fields.
 */
class BlackListInfo
