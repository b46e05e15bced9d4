package com.syratro.android.entity.location

import org.litepal.crud.LitePalSupport

/**
 * A province (zone), stored by LitePal; its id is the zone id its cities are loaded with.
 */
data class ProvinceInfo(
    var id: String = "",
    var name: String = ""
) : LitePalSupport()
