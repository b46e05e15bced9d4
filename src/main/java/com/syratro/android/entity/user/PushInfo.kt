/*
 * Wraps exactly one read-only Token; all token fields live there.
 */
package com.syratro.android.entity.user

data class PushInfo(
        val token: Token
)
