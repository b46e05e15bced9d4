/*
 * Wraps a mutable list of Award entries under the name award.
 */
package com.syratro.android.entity

data class SignInfo(
    var award: List<Award>
)
