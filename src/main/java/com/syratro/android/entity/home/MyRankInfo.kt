package com.syratro.android.entity.home

/**
 * The current user's place on a rank list; ranking below 1 means not ranked.
 */
data class MyRankInfo(
    var user: RankInfo.UserBean,
    var rank_value: Int,
    var ranking: Int
)
