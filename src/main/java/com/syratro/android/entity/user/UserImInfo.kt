/*
 * Holds two mutable strings, sign and user_id, in one object.
 */
package com.syratro.android.entity.user

data class UserImInfo(var sign: String, var user_id: String)
