/*
 * Tag record with id, name, type and user count; isCheck defaults to false.
 */
package com.syratro.android.entity

data class TagsBean(
    var isCheck: Boolean = false,
    var id: Int,
    var name: String,
    var type: Int,
    var total_users: Int
)
