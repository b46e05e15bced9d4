package com.syratro.android.entity.user

/**
 * Result of user/invite/list. Nothing reads its fields.
 */
class MineInviteInfo
