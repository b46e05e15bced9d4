/*
 * Read-only holder for a token string, its cname and integer expire_in.
 */
package com.syratro.android.entity.user

data class Token(
        val cname: String,
        val expire_in: Int,
        val token: String
)
