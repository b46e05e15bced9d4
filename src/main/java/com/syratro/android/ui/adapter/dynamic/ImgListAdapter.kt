/*
 * Sizes and loads each photo thumbnail in a post's grid by the total photo count passed at
 * construction, the same count DynamicAdapter uses for the grid's columns. One photo is as wide as
 * the screen minus 140dp, with height following the image. Two photos use 111dp squares, and three
 * or more use 75dp squares.
 */
package com.syratro.android.ui.adapter.dynamic

import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.dynamic.DynamicInfo
import com.syratro.android.utils.ImageLoaderUtil

class ImgListAdapter(private var size: Int) : BaseQuickAdapter<DynamicInfo.FilesBean, BaseViewHolder>(R.layout.item_dynamic_img) {

    override fun convert(helper: BaseViewHolder, item: DynamicInfo.FilesBean) {
        // The view's existing layout params object is changed in place rather than replaced.
        val layoutParams = helper.getView<ImageView>(R.id.iv_dynamic_thumb).layoutParams

        when (size) {
            1 -> {
                layoutParams.width = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(140f)
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                ImageLoaderUtil.loadImgWithPlaceholderNoCenter(mContext, helper.getView(R.id.iv_dynamic_thumb), item.cover.thumb, R.drawable.shape_default_rect_header)
            }
            2 -> {
                layoutParams.width = SizeUtils.dp2px(111f)
                layoutParams.height = SizeUtils.dp2px(111f)
                ImageLoaderUtil.loadImgWithPlaceholder(mContext, helper.getView(R.id.iv_dynamic_thumb), item.cover.thumb, R.drawable.shape_default_rect_header)
            }
            else -> {
                // A count of zero or less matches no branch, so nothing is sized or loaded;
                // DynamicAdapter only builds this adapter for non-empty file lists.
                if (size > 2) {
                    layoutParams.width = SizeUtils.dp2px(75f)
                    layoutParams.height = SizeUtils.dp2px(75f)
                    ImageLoaderUtil.loadImgWithPlaceholder(mContext, helper.getView(R.id.iv_dynamic_thumb), item.cover.thumb, R.drawable.shape_default_rect_header)
                }
            }
        }


    }
}
