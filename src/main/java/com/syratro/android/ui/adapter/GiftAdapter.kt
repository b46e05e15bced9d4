/*
 * Binds gifts to rows showing name, icon and price, and draws a selection background on the row
 * whose position equals selectIndex.
 */
package com.syratro.android.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.chat.GiftInfo
import com.syratro.android.utils.ImageLoaderUtil

/**
 * @ClassName : GiftAdapter
 * @Description : 礼物展示适配器
 */
class GiftAdapter : BaseQuickAdapter<GiftInfo, BaseViewHolder>(R.layout.item_chat_gift) {
    //当前选中的位置
    var selectIndex = 0
        set(index) {
            field = index
            // Every row is rebound, so both the old and the new selected rows update their
            // background.
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: GiftInfo) {
        helper.setText(R.id.tv_gift_name, item.name)
        ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.iv_gift_thumb), item.icon)
        helper.setText(R.id.tv_gift_amount, "${item.amount}金币")
        // The index is compared with adapterPosition, which counts any header views in the
        // adapter.
        if (selectIndex == helper.adapterPosition) {
            helper.setBackgroundRes(
                R.id.ll_all_container,
                R.drawable.shape_select_gift
            )
        } else {
            // A resource id of 0 removes the highlight drawable from a recycled row.
            helper.setBackgroundRes(R.id.ll_all_container, 0)
        }
    }
}
