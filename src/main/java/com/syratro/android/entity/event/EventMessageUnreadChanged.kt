package com.syratro.android.entity.event

/**
 * 消息未读数变化
 *
 */

data class EventMessageUnreadChanged(val totalUnread: Int = 0)
