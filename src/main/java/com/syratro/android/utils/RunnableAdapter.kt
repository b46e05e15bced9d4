/*
 * Wraps a Kotlin lambda as a Runnable; each run calls the lambda once.
 */
package com.syratro.android.utils

internal class RunnableAdapter(private val function: () -> Unit): Runnable {
    override fun run() {
        function.invoke()
    }
}
