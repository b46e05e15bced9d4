/*
 * Singleton no-argument callback with an empty body, so invoking it does nothing.
 */
package com.syratro.android.utils

internal object ShowFailedDialogAction : Function0<Unit> {
    override fun invoke() {}
}
