package com.syratro.android.entity.user

/**
 * Result of finance/signin. Nothing reads its fields.
 */
class SigningInfo
