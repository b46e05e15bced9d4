package com.syratro.android.entity

/**
 * Result of guide/score. Nothing reads its fields.
 */
class GuideScoreInfo
