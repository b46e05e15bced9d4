package com.syratro.android.entity.speed

/**
 * One page of speed-chat orders that can be grabbed: each order's id, price per minute, call type
 * and the user who placed it.
 */
data class AcceptableInfo(val records: List<RecordsBean>?) {
    data class RecordsBean(val id: Int, val amount: Int, val call_type: Int, val user: UserBean?)

    data class UserBean(val id: Int, val nick_name: String?, val avatar: String?, val age: Int)
}
