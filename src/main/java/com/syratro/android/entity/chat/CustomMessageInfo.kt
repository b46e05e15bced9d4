/*
 * Mutable envelope of an integer type and untyped data, which defaults to null.
 */
package com.syratro.android.entity.chat

data class CustomMessageInfo(var type: Int, var data: Any? = null)
