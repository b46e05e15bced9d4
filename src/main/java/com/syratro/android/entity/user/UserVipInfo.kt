package com.syratro.android.entity.user

/**
 * The user's VIP state: score, the current level and the next one. current.value 0 means not
 * VIP; expire is in seconds and 0 means it never expires. Stored as JSON in UserDao.
 */
data class UserVipInfo(
    var score: Int,
    var current: LevelBean,
    var next: LevelBean
) {
    data class LevelBean(
        var value: Int,
        var text: String,
        var icon: String?,
        var avatar_frame: String?,
        var background: String?,
        var chat_bubble: String?,
        var badge: String,
        var expire: Long,
        var score_level: ScoreLevelBean
    )

    data class ScoreLevelBean(
        var score: Int,
        var name: String?
    )
}
