package com.syratro.android.entity.home

import org.litepal.crud.LitePalSupport

/**
 * A home banner, stored by LitePal. type "web" opens url, "app" opens the rank screen.
 */
data class BannerBean(
    var type: String? = null,
    var url: String? = null,
    var img: String? = null
) : LitePalSupport()
