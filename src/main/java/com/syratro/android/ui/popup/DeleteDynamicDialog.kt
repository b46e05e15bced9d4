/*
 * Anchored popup that turns a list of ItemBean entries into tappable text rows, each showing the
 * entry's text with its drawable on the left. The rows are built in onCreate in list order.
 * Tapping one passes its zero-based position to the callback and closes the popup, so the caller
 * maps that index back to its own list.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.AttachPopupView
import com.syratro.android.R
import com.syratro.android.entity.ItemBean

/**
 * @description: 删除Dialog
 */
class DeleteDynamicDialog(context: Context) : AttachPopupView(context) {
    /**
     * Set only by the secondary constructor, which must be used whenever rows can be tapped,
     * because reading an unset lateinit throws.
     */
    private lateinit var mCallBack: (index: Int) -> Unit
    private var mContentList: MutableList<ItemBean> = ArrayList()


    constructor(context: Context, itemList: MutableList<ItemBean>, callback: (index: Int) -> Unit) : this(context) {
        this.mCallBack = callback
        this.mContentList = itemList
    }

    override fun getImplLayoutId(): Int = R.layout.layout_delete_dynamic

    override fun onCreate() {
        super.onCreate()
        val delBox = findViewById<FrameLayout>(R.id.fl_delete_dynamic)
        //popup宽度
        delBox.layoutParams.width = ScreenUtils.getAppScreenWidth()
        // One params object, full width and 50dp tall, is shared by every row. Because each row is
        // inflated with a null parent, these params size it rather than the root attributes of the
        // item layout.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            SizeUtils.dp2px(50f)
        )
        mContentList.forEachIndexed { index, item ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_center, null) as TextView
            itemView.text = item.content
            itemView.setCompoundDrawablesWithIntrinsicBounds(item.res, 0, 0, 0)
            itemView.gravity = Gravity.CENTER_VERTICAL
            params.setMargins(SizeUtils.dp2px(10f), 0, SizeUtils.dp2px(10f), 0)
            findViewById<LinearLayout>(R.id.ll_common_container).addView(itemView, params)
            itemView.setOnClickListener {
                mCallBack.invoke(index)
                dismiss()
            }
        }

    }
}
