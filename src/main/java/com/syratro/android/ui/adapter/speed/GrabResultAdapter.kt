/*
 * Fills one row per grabbable order. Each row shows the order id, the ordering user's name and
 * age, the per-minute price and the avatar. The grab button becomes a child-click target for
 * whoever owns the adapter.
 */
package com.syratro.android.ui.adapter.speed

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.speed.AcceptableInfo
import com.syratro.android.utils.ImageLoaderUtil

/** The speed-chat orders that can be grabbed; tv_grab_ta grabs one. */
class GrabResultAdapter : BaseQuickAdapter<AcceptableInfo.RecordsBean, BaseViewHolder>(R.layout.item_grab_result) {

    override fun convert(helper: BaseViewHolder, item: AcceptableInfo.RecordsBean) {
        helper.setText(R.id.tv_grab_order, "#${item.id}")
        // A missing user or field prints as empty, so a row without a user shows only a single
        // space.
        helper.setText(R.id.tv_grab_name, "${item.user?.nick_name ?: ""} ${item.user?.age ?: ""}")
        helper.setText(R.id.tv_grab_amount, "${item.amount}金币/分钟")
        ImageLoaderUtil.loadCircleImg(mContext, helper.getView(R.id.iv_grab_avatar), item.user?.avatar ?: "")
        helper.addOnClickListener(R.id.tv_grab_ta)
    }
}
