/*
 * Singleton no-argument callback whose invoke performs no work and returns Unit.
 */
package com.syratro.android.utils

internal object CountDownFinishAction : Function0<Unit> {
    override fun invoke() {
    }
}
