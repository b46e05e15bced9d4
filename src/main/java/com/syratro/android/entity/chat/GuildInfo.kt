/*
 * Mutable minimal guild reference holding only id and name strings.
 */
package com.syratro.android.entity.chat

data class GuildInfo(var id: String, var name: String)
