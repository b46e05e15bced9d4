package com.syratro.android.entity.user

import org.litepal.crud.LitePalSupport

/**
 * A tag (beauty, job or constellation): its id value and display text. Beauty tags of the
 * logged-in user are stored by LitePal.
 */
data class BeautyBean(
    var value: Int = 0,
    var text: String = ""
) : LitePalSupport()
