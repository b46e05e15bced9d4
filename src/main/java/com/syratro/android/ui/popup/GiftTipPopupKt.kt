/*
 * Shows this popup above the anchor view, with a light theme and no shaded background, shifted
 * horizontally by offsetX pixels. Calling toggle shows the popup when it is hidden and dismisses
 * it when it is shown.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

/**
 * offsetX 右边是正数，左边是负数
 */
fun GiftTipPopup.showPopup(context: Context, view: View, offsetX: Int){
    XPopup.Builder(context)
            .atView(view)
            .popupPosition(PopupPosition.Top) //手动指定弹窗的位置
            .isDarkTheme(false)    //true:深色主题
            .hasShadowBg(false) // 去掉半透明背景
            .offsetX(offsetX)//与目标的左偏移量 ，单位：px,
            .asCustom(this)
            .toggle()
}
