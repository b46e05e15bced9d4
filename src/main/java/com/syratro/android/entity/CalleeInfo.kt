/*
 * Groups the callee and caller profiles with the call type, a pay-user flag and an amount.
 */
package com.syratro.android.entity

data class CalleeInfo (
        val callee: CallUserInfo,
        val caller: CallUserInfo,
        val call_type: Int,
        val is_pay_user: Boolean,
        val amount: Int
)
