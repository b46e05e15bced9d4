/*
 * Pairs an integer icon reference with a description string, both mutable.
 */
package com.syratro.android.entity.launch

data class PermissionInfo(
    var icon: Int,
    var des: String
)
