/*
 * Four settings with defaults; extending LitePalSupport lets LitePal persist instances as database
 * rows.
 */
package com.syratro.android.entity.user

import org.litepal.crud.LitePalSupport

data class BeautyDao(
        var lighteningContrast: Int = 1,
        var lightening:Float = 0.7f,
        var smoothness:Float = 0.5f,
        var redness:Float = 0.1f
) : LitePalSupport()
