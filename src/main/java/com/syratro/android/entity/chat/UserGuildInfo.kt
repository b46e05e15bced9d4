/*
 * Immutable record linking a user id and integer creation time to a guild, its contract type and
 * status.
 */
package com.syratro.android.entity.chat

data class UserGuildInfo(
        val contract_type: ContractType,
        val guild: Guild,
        val status: GuildStatus,
        val time_created: Int,
        val user_id: Int
)
