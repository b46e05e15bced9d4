package com.syratro.android.entity.user

import android.graphics.Bitmap
import java.io.Serializable

/**
 * A photo (type.value 1) or video (type.value 3) of the user's gallery. status.value 3 is under
 * review and 4 rejected. bitmap is a local video thumbnail and is neither parsed nor serialized.
 */
data class UserGalleryInfo(
    var id: Int = 0,
    var url: String = "",
    var thumbnail: String = "",
    var type: TypeBean = TypeBean(),
    var status: TypeBean? = null,
    @Transient
    var bitmap: Bitmap? = null
) : Serializable {
    data class TypeBean(var value: Int = 0) : Serializable
}
