package com.syratro.android.entity.dynamic

/**
 * Files stored by a publish request, in upload order.
 */
data class GalleryInfo(
    val galleries: List<GalleriesBean>
) {
    data class GalleriesBean(
        val id: Int,
        val url: String
    )
}
