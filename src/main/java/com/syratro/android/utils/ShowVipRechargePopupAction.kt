/*
 * Singleton String callback whose invoke ignores the string and does nothing.
 */
package com.syratro.android.utils

internal object ShowVipRechargePopupAction : Function1<String, Unit> {
    override fun invoke(value: String) {}
}
