/*
 * Shows a list of six preset gift counts, each with a text label, in a popup attached to an anchor
 * view. When the popup is created, loadData builds the entries, GiftNumAdapter renders them, and a
 * row tap passes the chosen entry to the callback and then dismisses the popup.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.AttachPopupView
import com.syratro.android.R
import com.syratro.android.entity.chat.GiftNumInfo

class GiftNumPopup(context: Context) :
        AttachPopupView(context) {

    /**
     * Defaults to a no-op, so a popup built with the primary constructor only dismisses on tap.
     */
    private var mCallBack: (info: GiftNumInfo) -> Unit = {}

    constructor(context: Context, callBack: (info: GiftNumInfo) -> Unit) : this(context) {
        mCallBack = callBack
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_gift_num
    }

    override fun onCreate() {
        super.onCreate()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_gift_num)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val giftNumAdapter = GiftNumAdapter()
        recyclerView.adapter = giftNumAdapter
        // Rows appear in the order loadData returns them, from 1314 at the top down to 1.
        giftNumAdapter.setNewData(loadData())
        giftNumAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, v: View?, i: Int) {
                // The position indexes the adapter's own data, so tapping the third row passes the
                // entry whose num is 188.
                mCallBack.invoke(giftNumAdapter.data[i])
                dismiss()
            }

        }
    }

    private fun loadData(): List<GiftNumInfo> {
        // The two lists are paired by index, so 1314 gets the first label and 1 gets the last.
        val arr = mutableListOf(1314, 520, 188, 66, 33, 1)
        val arr2 = mutableListOf("一生一世", "我爱你", "要抱抱", "祝好运", "想你", "一心一意")
        val dataTemp = mutableListOf<GiftNumInfo>()
        // The loop runs over the number list, so the label list must be at least as long.
        for (i in 0 until arr.size) {
            val info = GiftNumInfo()
            info.num = arr[i]
            info.content = arr2[i]
            dataTemp.add(info)
        }
        return dataTemp
    }

    inner class GiftNumAdapter : BaseQuickAdapter<GiftNumInfo, BaseViewHolder>(
            R.layout.item_gift_num) {
        override fun convert(helper: BaseViewHolder, item: GiftNumInfo) {
            helper.setText(R.id.tv_gift_content, item.content)
            // The number is turned into a string so that it is shown as text, not treated as a
            // string resource id.
            helper.setText(R.id.tv_gift_num, item.num.toString())
        }

    }
}
