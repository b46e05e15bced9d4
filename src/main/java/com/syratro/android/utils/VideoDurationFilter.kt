package com.syratro.android.utils

import android.content.Context
import com.syratro.android.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

/**
 * Refuses videos longer than the app's recording limit (15 s, as the video recorder is set up).
 */
class VideoDurationFilter(private val maxDurationMillis: Long = 15_000L) : Filter() {

    override fun constraintTypes(): Set<MimeType> = MimeType.ofVideo()

    override fun filter(context: Context, item: Item): IncapableCause? {
        if (!needFiltering(context, item) || item.duration <= maxDurationMillis) return null
        return IncapableCause(context.getString(R.string.video_too_long, maxDurationMillis / 1000))
    }
}
