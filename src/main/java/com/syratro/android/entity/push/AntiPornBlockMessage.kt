/*
 * Holds a block push's text, parsed from the push's JSON body.
 */
package com.syratro.android.entity.push

data class AntiPornBlockMessage(val content: String)
