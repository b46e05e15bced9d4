/*
 * Shows a bottom sheet with one row per item in mContentList, each row a TextView with the item's
 * text and a left icon. Tapping a row passes that row's index to the callback and then closes the
 * sheet, while the cancel view only closes it. The secondary constructor must set data, gravity
 * and callback, because onCreate builds the rows from them.
 */
package com.syratro.android.ui.popup.base

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.entity.ItemBean

class BaseBottomPopup(context: Context) : BottomPopupView(context) {

    private var mCallBack: (Int) -> Unit = {}
    private var mContentList: MutableList<ItemBean> = mutableListOf()
    /**
     * Nullable, but onCreate unwraps it with !!, so passing null gravity throws once the popup is
     * created.
     */
    private var mGravity: Int? = Gravity.CENTER_VERTICAL

    constructor(context: Context,
                data: MutableList<ItemBean>,
                gravity: Int?,
                callBack: (Int) -> Unit) :
            this(context) {
        mCallBack = callBack
        mContentList = data
        mGravity = gravity
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_base_bottom_popup
    }

    override fun onCreate() {
        super.onCreate()
        // One params object is shared by every row: full width and a fixed height of 50dp.
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50F))
        for ((index, bean) in mContentList.withIndex()) {
            // Inflated with a null parent, so the XML root's layout params are dropped and the
            // shared params are supplied on addView. The layout root must be a TextView or the
            // cast fails.
            val view: TextView = LayoutInflater.from(context).inflate(R.layout.layout_item_popup, null) as TextView
            view.text = bean.content
            view.setCompoundDrawablesWithIntrinsicBounds(bean.res, 0, 0, 0)
            view.gravity = mGravity!!
            findViewById<LinearLayout>(R.id.ll_common_container).addView(view, params)
            view.setOnClickListener {
                // Each listener captures its own index, so tapping the third item passes 2.
                mCallBack.invoke(index)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_bottom_cancel).setOnClickListener {
            dismiss()
        }
    }
}
