package com.syratro.android.entity.wallet.recharge

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * VIP plans (one per level), all privileges and the pay ways. PlanBean and PrivilegesBean are
 * Parcelable because they are passed to NobleFragment in its arguments.
 */
data class VipInfo(
    val plan: List<PlanBean>,
    val privileges: List<PrivilegesBean>,
    val payway: List<PaywayBean>
) {
    @Parcelize
    data class PlanBean(
        val level: LevelBean,
        val money: List<MoneyBean>
    ) : Parcelable {
        /**
         * One price of the plan: days of VIP for money (yuan).
         */
        @Parcelize
        data class MoneyBean(
            val days: Int,
            val money: String
        ) : Parcelable
    }

    /**
     * A VIP level: name, score needed, badge animation and the privilege values it grants.
     */
    @Parcelize
    data class LevelBean(
        val text: String,
        val score_level: ScoreLevelBean,
        val privileges: List<Int>,
        val badge: String
    ) : Parcelable

    @Parcelize
    data class ScoreLevelBean(val score: Int) : Parcelable

    /**
     * enable is set locally: whether the shown level grants this privilege.
     */
    @Parcelize
    data class PrivilegesBean(
        val value: Int,
        val text: String?,
        val description: String?,
        val icon: String?,
        val disabled_icon: String?,
        var enable: Boolean = false
    ) : Parcelable {
        val isEnable: Boolean
            get() = enable
    }

    /**
     * type.value: 1 Alipay, 2 WeChat, 5 Meizu; type.tag is sent as "payway".
     */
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
}
