/*
 * Singleton no-argument check whose invoke always returns true, whatever the state.
 */
package com.syratro.android.utils

internal object ShowRechargeCoinCheck : Function0<Boolean> {
    override fun invoke(): Boolean = true
}
