/*
 * Immutable record pairing a tag and text with an integer value.
 */
package com.syratro.android.entity.chat

data class ContractType(val tag: String, val text: String, val value: Int)
