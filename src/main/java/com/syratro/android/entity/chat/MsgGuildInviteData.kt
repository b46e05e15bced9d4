/*
 * Mutable wrapper holding a single GuildInfo.
 */
package com.syratro.android.entity.chat

data class MsgGuildInviteData(var guild: GuildInfo)
