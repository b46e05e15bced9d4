/*
 * Immutable pair of integer prices, one audio and one video.
 */
package com.syratro.android.entity.speed

data class SpeedPriceData (
        val audio : Int,    //音速心动价格
        val video : Int     //视频心动价格
)
