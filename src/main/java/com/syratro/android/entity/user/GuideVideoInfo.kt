package com.syratro.android.entity.user

/**
 * Result of guide/call. Nothing reads its fields.
 */
class GuideVideoInfo
