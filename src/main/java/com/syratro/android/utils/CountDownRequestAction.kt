/*
 * Singleton callback taking a nullable code, a nullable BaseResponse and a Long; invoke does
 * nothing.
 */
package com.syratro.android.utils

import com.syratro.android.base.BaseResponse

internal object CountDownRequestAction : Function3<Int?, BaseResponse<*>?, Long, Unit> {
    override fun invoke(code: Int?, response: BaseResponse<*>?, time: Long) {
    }
}
