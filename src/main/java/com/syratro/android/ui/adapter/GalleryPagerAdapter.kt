/*
 * Binds gallery entries to thumbnails. Entries of type 3 show a play icon and load their thumbnail
 * field, and all other entries load their url. hasVideo reports whether the list starts with a
 * type 3 entry.
 */
package com.syratro.android.ui.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.user.UserGalleryInfo
import com.syratro.android.utils.ImageLoaderUtil

/**
 * @ClassName : GalleryPagerAdapter.kt
 * @Description : 相册、视频适配器
 */
class GalleryPagerAdapter : BaseQuickAdapter<UserGalleryInfo, BaseViewHolder>(R.layout.item_video_img_gallery) {
    override fun convert(helper: BaseViewHolder, item: UserGalleryInfo) {
        // With this library's setGone, true makes the view visible, so the play icon appears only
        // on type 3 entries.
        helper.setGone(R.id.iv_video_play, item.type.value == 3)
        if (item.type.value == 3) {
            // If a type 3 entry has an empty or null thumbnail, the default drawable is loaded
            // directly rather than used as a placeholder.
            if (!TextUtils.isEmpty(item.thumbnail)) {
                ImageLoaderUtil.loadImgWithPlaceholder(
                    mContext,
                    helper.getView(R.id.iv_video_thumb),
                    item.thumbnail,
                    R.mipmap.img_anchor_default
                )
            } else {
                ImageLoaderUtil.loadImg(
                    mContext,
                    helper.getView(R.id.iv_video_thumb),
                    R.mipmap.img_anchor_default
                )
            }
        } else {
            ImageLoaderUtil.loadImgWithPlaceholder(
                mContext,
                helper.getView(R.id.iv_video_thumb),
                item.url,
                R.mipmap.img_anchor_default
            )
        }
    }

    // Only the first item is checked
    fun hasVideo(): Boolean {
        // An empty list gives null here, so the method returns false.
        data.firstOrNull()?.let {
            if (it.type.value == 3) {
                return  true
            }
        }
        return false
    }
}
