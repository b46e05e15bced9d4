package com.syratro.android.common.pay

/**
 * Flyme 平台的支付参数
 *
 */
data class MeiZuPayInfo(
        val attach: String = "",
        val buyAmount: Int = 0,
        val createTime: Long = 0,
        val notifyUrl: String = "",
        val perPrice: Double = 0.0,
        val productBody: String = "",
        val productId: String = "",
        val productName: String = "",
        val productUnit: String = "",
        val totalFee: Double = 0.0,
        val tradeNo: String = "")
