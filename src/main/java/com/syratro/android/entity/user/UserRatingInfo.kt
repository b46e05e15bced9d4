package com.syratro.android.entity.user

/**
 * A user's rich or glamour score.
 */
data class UserRatingInfo(var score: Int)
