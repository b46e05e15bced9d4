/*
 * Singleton Boolean callback whose invoke ignores its argument and returns Unit.
 */
package com.syratro.android.utils

internal object AutoLoginAction : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
    }
}
