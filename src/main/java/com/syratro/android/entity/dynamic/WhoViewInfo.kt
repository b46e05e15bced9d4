/*
 * Serializable, mutable record of an integer id with title and subtitle text.
 */
package com.syratro.android.entity.dynamic

import java.io.Serializable

data class WhoViewInfo(var id: Int, var title: String, var subTitle: String) : Serializable
