/*
 * Wraps one mutable Boolean, pass, as its only field.
 */
package com.syratro.android.entity

data class TextScanBean(var pass:Boolean)
