/*
 * Builds an attached popup that shows one tappable text row per string in the given list. Its only
 * input is what the secondary constructor stores. onCreate reads those fields to build the rows,
 * and each row's click reports that row's index to the callback and then dismisses the popup.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.AttachPopupView
import com.syratro.android.R
import kotlinx.android.synthetic.main.layout_tip_gift.view.*

/**
 * 礼物包裹选项弹窗
 */
class GiftTipPopup(context: Context) :
        AttachPopupView(context) {

    // Starts empty, so a popup made with the primary constructor creates no rows.
    private var mContentList: List<String> = ArrayList()
    private lateinit var mCallBack: (index: Int) -> Unit

    constructor(context: Context, itemList: List<String>, callback: (index: Int) -> Unit) : this(context) {
        mCallBack = callback
        mContentList = itemList
    }

    override fun getImplLayoutId(): Int = R.layout.layout_tip_gift

    override fun onCreate() {
        super.onCreate()
        // Widens the container to the app's screen width so that the rows span the full screen.
        val layoutParam = fl_delete_dynamic.layoutParams
        layoutParam.width = ScreenUtils.getAppScreenWidth()

        // A single params object is shared by every row: full width, 50dp tall, with 10dp margins
        // on the left and right.
        val textLayoutParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f))
        for ((index, item) in mContentList.withIndex()) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_center, null)
            (view as TextView).text = item
            view.gravity = Gravity.CENTER_VERTICAL
            textLayoutParam.setMargins(SizeUtils.dp2px(10f), 0, SizeUtils.dp2px(10f), 0)
            ll_common_container.addView(view, textLayoutParam)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The index is the item's position in mContentList, so tapping the second row
                    // passes 1.
                    mCallBack.invoke(index)
                    dismiss()
                }

            })
        }
    }
}
