/*
 * Singleton Long callback whose invoke ignores the value and does nothing.
 */
package com.syratro.android.utils

internal object CountDownTickAction : Function1<Long, Unit> {
    override fun invoke(value: Long) {
    }
}
