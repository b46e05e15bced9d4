package com.syratro.android.entity.wallet.recharge

import com.google.gson.annotations.SerializedName

/**
 * Coin recharge plans and pay ways. first_plan is the one-time first-recharge offer, if any.
 * PaywayBean.type.value: 1 Alipay, 2 WeChat, 5 Meizu; type.tag is sent as "payway".
 */
data class RechargeInfo(
    val plan: List<PlanBean>,
    val payway: List<PaywayBean>,
    val first_plan: FirstPlan?,
    val extra_explain: String,
    @SerializedName("is_first")
    val isIs_first: Boolean
) {
    data class PlanBean(
        val index: Int,
        val amount: Int,
        val money: String,
        val additional: Int,
        @SerializedName("is_hot")
        val isIs_hot: Boolean,
        val extra: ExtraBean
    )

    data class ExtraBean(val vip: String?)

    data class PaywayBean(
        val type: TypeBean,
        @SerializedName("enabled")
        val isEnabled: Boolean
    )

    data class TypeBean(
        val value: Int,
        val name: String?,
        val tag: String
    )

    data class FirstPlan(
        val index: Int,
        val money: String,
        val surplus: Int,
        val amount: String,
        val explain: List<String>
    )
}
