/*
 * Extension that shows a DeleteDynamicDialog below the tapped view, shifted 50 along x; toggle
 * hides it instead if it is already showing.
 */
@file:JvmName("DeleteDynamicDialogKt")

package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

fun DeleteDynamicDialog.showPopup(context: Context, view: View) {
    XPopup.Builder(context)
        .atView(view)  // 依附于所点击的View，内部会自动判断在上方或者下方显示
        .popupPosition(PopupPosition.Bottom) //手动指定显示在点击View的 下方，不设置会自动判断
        .offsetX(50)
        .asCustom(this)
        .toggle()
}
