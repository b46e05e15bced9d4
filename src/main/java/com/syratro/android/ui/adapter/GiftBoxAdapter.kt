/*
 * Binds gift-box entries to rows showing name, quantity, icon, a fixed free label and a selection
 * highlight, like GiftAdapter. Each row also has a time label. startCountDown keeps the running
 * countdown's Disposable in the label's tag so the countdown can be stopped when the view is
 * rebound.
 */
package com.syratro.android.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.GiftBoxBean
import com.syratro.android.utils.DateUtils
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.countDown
import io.reactivex.disposables.Disposable

/**
 * @ClassName : GiftBoxAdapter
 * @Description : 礼物展示适配器
 */
class GiftBoxAdapter : BaseQuickAdapter<GiftBoxBean, BaseViewHolder>(R.layout.item_gift_box) {
    //当前选中的位置
    var selectIndex = 0
        set(index) {
            field = index
            // Rebinding every row also restarts each row's countdown through convert.
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: GiftBoxBean) {
        helper.setText(R.id.tv_gift_name, item.gift.name)
        helper.setText(R.id.tv_gift_num, item.qty.toString())
        ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.iv_gift_thumb), item.gift.icon)

        helper.setText(R.id.tv_gift_amount, "免费")
        if (selectIndex == helper.adapterPosition) {
            helper.setBackgroundRes(R.id.ll_all_container, R.drawable.shape_select_gift)
        } else {
            helper.setBackgroundRes(R.id.ll_all_container, 0)
        }

        val tv_time = helper.getView<TextView>(R.id.tv_time)
        // This runs on every bind, so the timer is recreated whenever the row is refreshed.
        this.startCountDown(tv_time, item)
    }

    private fun startCountDown(tv_time: TextView, item: GiftBoxBean) {
        // A reused label stops the timer of the item it showed before.
        (tv_time.tag as? Disposable)?.dispose()
        // An expire time of 0 means no countdown at all, and the label is hidden.
        if (item.expire.time == 0.toLong()){
            tv_time.visibility = View.GONE
            return
        }
        tv_time.visibility = View.VISIBLE
        // expire.time is compared against the current time in whole seconds. For example,
        // expire.time 1,000,060 at a now of 1,000,000 seconds leaves 60.
        val timeStamp = item.expire.time - (System.currentTimeMillis() / 1000)
        if (timeStamp > 0) {
            // The returned handle is stored in the tag so the next bind of this label can dispose
            // it.
            tv_time.tag = countDown(timeStamp, true, { time ->
                tv_time?.text = DateUtils.toHHmmss(time)
            }, {})
        } else {
            tv_time?.text = "已过期"
        }
    }
}
