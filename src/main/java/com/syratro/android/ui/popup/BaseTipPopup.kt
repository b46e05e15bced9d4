/*
 * Shows a centered tip dialog whose title and button text come from a BaseTipInfo. Tapping the
 * button runs the callback and then dismisses the dialog.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.entity.BaseTipInfo

class BaseTipPopup(context: Context) : CenterPopupView(context) {

    private var mCallBack: () -> Unit = {}
    /**
     * Assigned only in the secondary constructor and read in onCreate, so the popup must be built
     * with that constructor.
     */
    private lateinit var mTipInfo: BaseTipInfo
    constructor(context: Context, data: BaseTipInfo, callBack: () -> Unit) : this(context) {
        mCallBack = callBack
        mTipInfo = data
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_tip_title).text = mTipInfo.title
        findViewById<TextView>(R.id.tv_tip_confirm).text = mTipInfo.confirmStr

        findViewById<TextView>(R.id.tv_tip_confirm).setOnClickListener {
            mCallBack()
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_base_tip_popup
    }
}
