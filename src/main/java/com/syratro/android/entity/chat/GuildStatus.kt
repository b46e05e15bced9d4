/*
 * Immutable tag, text and integer value triple, the same shape as ContractType.
 */
package com.syratro.android.entity.chat

data class GuildStatus(val tag: String, val text: String, val value: Int)
