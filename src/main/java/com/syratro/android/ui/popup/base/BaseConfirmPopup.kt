/*
 * Shows a centered dialog with an optional message, and its confirm view runs the callback and
 * then closes it. The content and callback come from the secondary constructor and are applied in
 * onCreate.
 */
package com.syratro.android.ui.popup.base

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

class BaseConfirmPopup(context: Context) : CenterPopupView(context) {

    private var mCallBack : () -> Unit = {}

    private var mContent : String? = null

    override fun getImplLayoutId(): Int {
        return R.layout.layout_base_confirm_popup
    }

    override fun onCreate() {
        super.onCreate()
        // A null message leaves the layout's own text in place.
        mContent?.let {
            findViewById<TextView>(R.id.tv_content).text = it
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The callback runs before dismiss.
            mCallBack.invoke()
            dismiss()
        }
    }

    constructor(context: Context, content : String?, callBack: () -> Unit) : this(context) {
        mCallBack = callBack
        mContent = content
    }
}
