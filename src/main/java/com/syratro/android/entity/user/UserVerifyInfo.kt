package com.syratro.android.entity.user

/**
 * Result of user/verify_video. Nothing reads its fields.
 */
class UserVerifyInfo
