/*
 * Shows this popup attached to the given view, using an XPopup builder.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import com.lxj.xpopup.XPopup

/**
 * 展示弹窗
 */
fun GiftNumPopup.showPopup(context: Context, v: View){
    XPopup.Builder(context)
            .atView(v)
            .asCustom(this)
            .toggle()
}
