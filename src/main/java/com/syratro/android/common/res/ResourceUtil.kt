/*
 * Thin wrappers that read a string or a color from resources. getColor goes through ContextCompat.
 */
package com.syratro.android.common.res

import android.content.Context
import androidx.core.content.ContextCompat

object ResourceUtil {

    fun getString(context: Context, resId: Int): String = context.getString(resId)

    fun getColor(context: Context, resId: Int): Int = ContextCompat.getColor(context, resId)
}
