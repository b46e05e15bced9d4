/*
 * Wraps one mutable Boolean named sign as its only field.
 */
package com.syratro.android.entity

data class SignCheck(
    var sign: Boolean
)
