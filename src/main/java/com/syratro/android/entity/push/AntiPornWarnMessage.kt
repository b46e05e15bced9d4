/*
 * Holds a warning push's text, parsed from the push's JSON body.
 */
package com.syratro.android.entity.push

data class AntiPornWarnMessage(val content: String)
