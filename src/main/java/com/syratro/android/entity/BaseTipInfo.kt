/*
 * Holds a title and a confirm string as plain data, not Parcelable.
 */
package com.syratro.android.entity

data class BaseTipInfo(var title: String, var confirmStr: String)
