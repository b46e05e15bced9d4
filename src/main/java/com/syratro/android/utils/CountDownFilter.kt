/*
 * RxJava Long predicate that accepts every value, so filtering passes everything through.
 */
package com.syratro.android.utils

import io.reactivex.functions.Predicate

internal object CountDownFilter : Predicate<Long> {
    override fun test(t: Long): Boolean = true
}
