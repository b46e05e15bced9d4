/*
 * Immutable guild record with string ids and an Int time_created.
 */
package com.syratro.android.entity.chat

data class Guild(
    val description: String,
    val id: String,
    val name: String,
    val time_created: Int,
    val zone_id: String
)
