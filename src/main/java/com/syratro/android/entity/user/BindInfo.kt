package com.syratro.android.entity.user

/**
 * Result of user/social/binded. Nothing reads its fields.
 */
class BindInfo
