package com.syratro.android.entity.user

//可提现余额
data class WithDrawBalanceInfo(var withdraw_balance: String)
