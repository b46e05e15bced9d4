/*
 * Shows one image per string in the list. Each thumbnail is sized to about a quarter of the screen
 * width, and taps on the image and on its delete icon are passed to the adapter's child-click
 * listener.
 */
package com.syratro.android.ui.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.utils.ImageLoaderUtil

/**
 * @ClassName : FeedBackAdapter.kt
 * @Description : 反馈的适配器
 */
class FeedBackAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_complain) {
    /**
     * Computed once, when the adapter is built. For example, a 1080px-wide screen at density 3
     * gives 1080/4 − 30 = 240px.
     */
    private val itemWidth: Int = (ScreenUtils.getAppScreenWidth() / 4) - SizeUtils.dp2px(10f)
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.addOnClickListener(R.id.iv_delete_complain)
        helper.addOnClickListener(R.id.iv_complain_thumb)
        (helper.getView<ImageView>(R.id.iv_complain_thumb)).apply {
            // Only the width is changed; the height stays as the item layout defines it.
            layoutParams.width = itemWidth
            ImageLoaderUtil.loadImg(mContext,this,item)
        }

    }


}
